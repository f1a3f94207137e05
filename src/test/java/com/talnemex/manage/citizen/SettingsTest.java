/*
 * Exercises the settings screen against the stub server: clearing cached folders, the about page,
 * the version check and the update download. Version records are published through an admin
 * endpoint, and most version-changing tests reset the record to 1.0 in finally so later tests find
 * no update. Dialogs are read back through ShadowDialog. The download test counts ranged requests
 * in the stub server's log before and after the download.
 */
package com.talnemex.manage.citizen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.talnemex.manage.citizen.activity.AboutActivity;
import com.talnemex.manage.citizen.activity.HomeActivity;
import com.talnemex.manage.citizen.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Settings, about, the version check and the update download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void server() throws Exception {
        Stub.ensureServer();
    }

    /**
     * Reaches settings the way a user does, through the home screen's setting button.
     */
    private static SettingActivity settings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.setting).performClick();
        return Stub.next(home);
    }

    /**
     * Publishes a version record whose download url is files/app.apk on the stub server.
     */
    private static void publish(String name, String code) throws Exception {
        Stub.post("admin/saveVersion.htm", "type", "1", "phone_type", "1", "version_name", name, "version_code", code, "url", "files/app.apk");
    }

    /** Waits for the 版本升级 offer (the 检测中... box before it is a dialog too). */
    private static AlertDialog offer() throws Exception {
        // The progress box is the latest dialog until the offer replaces it; only the offer has an
        // alertTitle view.
        Stub.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void clearCacheEmptiesTheAppsFolders() throws Exception {
        SettingActivity settings = settings();
        String[] folders = {LecoConstant.SDCARD_apk, LecoConstant.SDCARD_PATH_SOURCE, LecoConstant.SDCARD_cache, LecoConstant.SDCARD_PATH_PHOTO};
        // Places a file in each of the four app folders so the clear can be checked.
        for (String folder : folders) {
            new File(folder).mkdirs();
            new FileOutputStream(folder + "a.tmp").close();
        }
        settings.findViewById(R.id.clear_cache).performClick();
        for (String folder : folders) {
            // Clearing must delete the files but keep each folder as a directory.
            assertTrue(folder, !new File(folder + "a.tmp").exists() && new File(folder).isDirectory());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("清理中...", ((TextView) dialog.findViewById(R.id.hint_content)).getText().toString());
        // After 1500 ms of main-looper time the "清理中..." progress box must have been dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.about).performClick();
        AboutActivity about = Stub.next(settings);
        assertEquals("市民服务", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains("1.0"));
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void checkForUpdateSaysLatestOrOffersTheNewVersion() throws Exception {
        // Restarting the server brings back its seed data, which has no version record, so the
        // first check finds nothing newer.
        Stub.stopServer();
        Stub.ensureServer(); // its seed has no version
        SettingActivity settings = settings();
        settings.findViewById(R.id.check_version).performClick();
        assertEquals("检测中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_content)).getText().toString());
        Stub.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // A published 1.0, code 1, counts as the latest, the same as the installed "1.0" shown on
        // the about screen.
        publish("1.0", "1");
        settings.findViewById(R.id.check_version).performClick();
        Stub.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        publish("2.0", "2");
        try {
            settings.findViewById(R.id.check_version).performClick();
            offer();
            AlertDialog offer = offer();
            assertEquals("版本升级", ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
            // Declining the offer just dismisses it.
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!offer.isShowing());

            settings.findViewById(R.id.check_version).performClick();
            final Dialog checking = ShadowDialog.getLatestDialog();
            // Leaving settings while the check is running must close the progress box and show no
            // dialog once the answer comes.
            settings.findViewById(R.id.back).performClick(); // left before the answer
            Stub.waitFor(() -> !checking.isShowing());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() == checking);
        } finally {
            // Restores 1.0 so later tests on the shared server see no update.
            publish("1.0", "1");
        }
    }

    @Test
    public void updateDownloadsTheApkInThreeRangesAndHandsItToTheInstaller() throws Exception {
        final SettingActivity settings = settings();
        // Counts ranged requests already in the server log, so only this download's requests are
        // compared below.
        long before = Files.readAllLines(Paths.get("target/stub-server.log")).stream().filter(l -> l.contains("bytes=")).count();
        publish("2.0", "2");
        try {
            settings.findViewById(R.id.check_version).performClick();
            offer();
        } finally {
            // The offer is already showing, so the version record can be restored before accepting
            // it.
            publish("1.0", "1");
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the polling lambda store the intent it finds.
        final Intent[] installer = new Intent[1];
        Stub.waitFor(() -> (installer[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The APK is saved as "djg_" plus the version name under the apk folder and passed to the
        // installer as a file Uri.
        File apk = new File(LecoConstant.SDCARD_apk + "djg_2.0.apk");
        assertEquals(Uri.fromFile(apk), installer[0].getData());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/app.apk")), Files.readAllBytes(apk.toPath()));
        long ranged = Files.readAllLines(Paths.get("target/stub-server.log")).stream()
                .filter(l -> l.contains("app.apk") && l.contains("bytes=")).count();
        // The saved file must match the served file byte for byte, and three new ranged requests
        // for app.apk must have been logged.
        assertEquals(3, ranged - before);
    }
}
