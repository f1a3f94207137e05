/*
 * Settings screen with four rows: back, clear cache, about and update check; every click lands in
 * onClick. The update check posts to the version endpoint. Its callback compares the server's
 * version_code with the installed one, stores the download URL and file name in downUrl and
 * downFile, and sends a prompt through handler2. The prompt's confirm button passes those two
 * fields to doDownload, which builds the target path in the apk directory and starts a
 * three-thread DownloadTask.
 */
package com.talnemex.manage.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.LecoConstant;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.DownloadTask;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle;
    private RelativeLayout mClearCache, mAbout, mCheckVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);

        mClearCache = (RelativeLayout) findViewById(R.id.clear_cache);
        mAbout = (RelativeLayout) findViewById(R.id.about);
        mCheckVersion = (RelativeLayout) findViewById(R.id.check_version);

        mTitle.setText("设置");
        mBack.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mCheckVersion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.clear_cache:
                // The four directories are deleted synchronously on the UI thread before any
                // dialog appears, so the progress dialog that follows does not track the deletion;
                // it is shown for a fixed 1.5 seconds.
                LecoUtils.deleteDirectory(LecoConstant.SDCARD_apk);
                LecoUtils.deleteDirectory(LecoConstant.SDCARD_PATH_SOURCE);
                LecoUtils.deleteDirectory(LecoConstant.SDCARD_cache);
                LecoUtils.deleteDirectory(LecoConstant.SDCARD_PATH_PHOTO);
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.show();
                // setContentView comes after show so the custom layout replaces the content the
                // AlertDialog installs when first shown; only then can hint_content be found
                // inside it.
                alertDialog.setContentView(R.layout.progress_layout);
                TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
                hintContent.setText("清理中...");
                // The dismiss Runnable is queued on handler, which belongs to the UI thread, so it
                // runs there after 1500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();
                    }
                }, 1500);
                break;
            case R.id.about:
                Intent intent = new Intent(getBaseContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.check_version:
                // The version check runs only when a network is available; the arguments 1, 1
                // become the type and phone_type post fields.
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    getVersionInfo(1, 1);
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * This handler has no behaviour of its own; it is created while the activity is constructed,
     * so it is bound to the UI thread's looper. It is used only to schedule the delayed dismiss of
     * the cache dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * Shows the upgrade prompt; msg.obj must be a String, and it becomes the dialog text. The
     * confirm button reads downUrl and downFile at click time, so it uses the values stored by the
     * latest check that found a newer version.
     */
    Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            // A screen the user has left has no window to show the offer in.
            if (isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setTitle("版本升级");
            builder.setMessage((String) msg.obj);
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    doDownload(downUrl, downFile);
                }
            });
            // A null listener means the button only closes the dialog.
            builder.setNegativeButton("下次再说", null);
            builder.show();
        }

    };

    /**
     * 从服务器获取版本信息，并与当前程序的版本号比较
     */
    private void getVersionInfo(int type, int phone_type) {
        // The progress dialog is dismissed first thing in onComplete, whatever the response holds.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
        hintContent.setText("检测中...");
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("type", type);
        params.add("phone_type", phone_type);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getVersionInfo, params,
                new AsyncHttpTask.HttpGsonResponseListener() {
                    @Override
                    public void onComplete(String result) {
                        alertDialog.dismiss();
                        MLog.e("getVersionInfo = " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The expected reply is a code plus either a data object (code 200) or
                            // a msg; any missing key or non-JSON body ends in the catch and its
                            // failure toast.
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                int id = data.getInt("id");
                                // An id of 0 is reported as already up to date without comparing
                                // version codes.
                                if (id == 0) {
                                    Toast.makeText(getBaseContext(),
                                            "已是最新版本", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    String version_name = data.getString("version_name");
                                    int version_code = data.getInt("version_code");
                                    String url = data.getString("url");
                                    // These three values are read and discarded, but getString
                                    // throws when a key is absent, so a data object missing any of
                                    // them ends in the failure toast.
                                    data.getString("info");
                                    data.getString("create_time");
                                    data.getString("update_time");
                                    String pkName = getPackageName();
                                    // The server's url is appended to SERVER_URL; the file name
                                    // embeds version_name, so "2.1" gives "djg_2.1.apk".
                                    downUrl = UrlConstant.SERVER_URL + url;
                                    downFile = "djg_" + version_name + ".apk";
                                    String versionName = "";
                                    int versionCode = 0;
                                    // If the package lookup fails, versionCode stays 0, so any
                                    // positive server version_code triggers the upgrade prompt.
                                    try {
                                        versionName = getPackageManager().getPackageInfo(
                                                pkName, 0).versionName;
                                        System.err.println("versionName = "
                                                + versionName);
                                        versionCode = getPackageManager().getPackageInfo(
                                                pkName, 0).versionCode;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    // Example: server 12 against installed 11 shows the prompt; 11
                                    // against 11, or 10 against 11, shows the up-to-date toast.
                                    if (version_code > versionCode) {
                                        // The prompt text travels as the message's obj with what
                                        // 0; handler2 shows it as the dialog body.
                                        handler2.sendMessage(handler2.obtainMessage(
                                                0, "检测到有新版本，是否更新？"));
                                    } else {
                                        Toast.makeText(getBaseContext(),
                                                "已是最新版本", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            } else {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), "检测失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Filled in by getVersionInfo when a newer version is found and read by handler2's confirm
     * button; both stay empty until then.
     */
    private String downUrl = "";
    private String downFile = "";

    /**
     * 多线程下载安装包到本地目录
     */
    private void doDownload(String url, String filename) {
        // The name must have no directory part: "djg_2.1.apk" passes, while "a/b.apk" yields
        // getName "b.apk" and is rejected; null is rejected too. A rejected name returns silently
        // with no message.
        if (filename == null || !filename.equals(new File(filename).getName())) {
            return;
        }
        String path = LecoConstant.SDCARD_apk;
        File file = new File(path);
        if (!file.exists()) {

            // mkdirs also creates missing parent directories; its result is not checked.
            file.mkdirs();
        }
        int threadNum = 3;// 3个线程同时下载
        // The target path joins the directory string and the file name directly, adding no
        // separator.
        DownloadTask task = new DownloadTask(this, url, threadNum, path
                + filename);
        task.start();
    }
}
