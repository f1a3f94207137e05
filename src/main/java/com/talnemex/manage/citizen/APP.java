/*
 * Application singleton that stores itself in a static field in onCreate, creates the app's
 * storage folders, and keeps a list of opened screens so that exit() can finish all of them.
 * Screens register through addActivity. getInstance returns null until onCreate has run.
 */
package com.talnemex.manage.citizen;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class APP extends Application {
    private static APP instance;
    // 打开过的界面，退出时逐个关闭
    private final List<Activity> activities = new ArrayList<Activity>();

    public static APP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 应用用到的目录，写文件之前先建好
        String[] folders = {LecoConstant.SDCARD_PATH_PHOTO, LecoConstant.SDCARD_PATH_SOURCE,
                LecoConstant.SDCARD_cache, LecoConstant.SDCARD_apk};
        for (String folder : folders) {
            File dir = new File(folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public void addActivity(Activity activity) {
        // contains keeps the list free of duplicates, so a screen that registers twice is finished
        // only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 关闭所有界面
     */
    public void exit() {
        // Loops over a copy of the list, so changes to the list during the loop cannot disturb the
        // iteration. Screens that are already finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
