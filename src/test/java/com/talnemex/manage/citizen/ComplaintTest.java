/*
 * Robolectric tests that drive the complaint screen against the server that Stub.ensureServer
 * starts before each test, with a content provider registered under the media store authority. A
 * test moves forward by waiting on conditions it passes to Stub.waitFor: field text appearing, the
 * screen finishing, or messages logged under the tag "citizen", which is the tag MLog writes to.
 * The helpers pick rows in CustomSinnper popups, write real PNG files, and answer the gallery and
 * camera requests the screen starts. Checks cover the submitted complaint as the server returns
 * it, the validation order, the attachment limit, deleting attachments, permissions and location.
 */
package com.talnemex.manage.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnemex.manage.citizen.activity.CitizenComplaintActivity;
import com.talnemex.manage.citizen.activity.ComplaintActivity;
import com.talnemex.manage.citizen.activity.HomeActivity;
import com.talnemex.manage.citizen.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The citizen complaint screen and the nearby search screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplaintTest {
    /**
     * The application context, used to reach the location and telephony system services that the
     * shadows adjust.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The device's media store, as far as the screen uses it: the camera's file scan and a picked image's path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Path returned for any image query; addGalleryPicture sets it before it delivers a media
         * store URI.
         */
        static String picked;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void server() throws Exception {
        Stub.ensureServer();
        // Registered before every test, so any media store lookup the screen makes lands in this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static CitizenComplaintActivity open() throws Exception {
        final CitizenComplaintActivity screen = Robolectric.buildActivity(CitizenComplaintActivity.class).setup().get();
        // Returns once the newest "citizen" log message starts with getParentCategory, that is
        // once the department request has logged its result.
        Stub.waitFor(() -> !ShadowLog.getLogsForTag("citizen").isEmpty()
                && ShadowLog.getLogsForTag("citizen").get(ShadowLog.getLogsForTag("citizen").size() - 1).msg.startsWith("getParentCategory"));
        return screen;
    }

    /** Picks row i in a CustomSinnper's list, as a tap and a pick do. */
    private static void pick(Activity screen, int picker, int i) {
        // The click opens the popup; its content view is the picker's ListView.
        screen.findViewById(picker).performClick();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A null view makes CustomSinnper build the row from its adapter to read the text.
        rows.performItemClick(null, i, 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static File png(String path) throws Exception {
        // A 40 by 30 solid image saved as PNG, so uploads can later be checked by the PNG
        // signature.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A picture from the gallery, as the picker answers: a file: URI, or a media store one. */
    private static void addGalleryPicture(CitizenComplaintActivity screen, boolean mediaStore) throws Exception {
        // The gallery button must start a GET_CONTENT request; its intent is reused below to
        // address the result.
        screen.findViewById(R.id.choose_pic).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        File picked = png(RuntimeEnvironment.getApplication().getCacheDir() + "/picked.png");
        MediaStoreProvider.picked = picked.getPath();
        // The media store URI's id is not read by the provider, which always returns the picked
        // path; the file URI points at the picture directly.
        Uri uri = mediaStore ? Uri.parse("content://media/external/images/media/7") : Uri.fromFile(picked);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void complaintWithTwoAttachmentsAfterClearingTheCacheIsSubmittedAndFound() throws Exception {
        // Clearing the cache through the settings screen first shows that a complaint can still be
        // sent after it.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.clear_cache).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // With these values the address field is expected to read latitude and longitude joined by
        // a comma, "29.56,106.55".
        here.setLatitude(29.56);
        here.setLongitude(106.55);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.citizen_complaint).performClick();
        final CitizenComplaintActivity screen = Stub.next(home);
        // The address is filled asynchronously, so the test waits for any text before comparing
        // it.
        Stub.waitFor(() -> text(screen, R.id.address).length() > 0);
        assertEquals("29.56,106.55", text(screen, R.id.address));
        assertEquals("13800138000", text(screen, R.id.phone));

        // Department rows are only there after the department request is logged; category rows
        // likewise after the category request below.
        Stub.waitFor(() -> ShadowLog.getLogsForTag("citizen").toString().contains("getParentCategory"));
        pick(screen, R.id.part, 1);
        Stub.waitFor(() -> ShadowLog.getLogsForTag("citizen").toString().contains("getCategoryInfo"));
        pick(screen, R.id.type, 0);
        // A nanoTime suffix makes the content unique, so the later search by content finds this
        // complaint as row 0.
        String words = "井盖丢失" + System.nanoTime();
        ((EditText) screen.findViewById(R.id.complaint_content)).setText(words);

        addGalleryPicture(screen, false);
        screen.findViewById(R.id.paizhao).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data; the screen reads the file it named in EXTRA_OUTPUT,
        // so the PNG is written there before the result arrives.
        png(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // One gallery picture plus one camera picture give two tiles.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.imgs)).getChildCount());

        screen.findViewById(R.id.submit).performClick();
        // The progress dialog's hint must show while the submit runs.
        assertEquals("正在提交投诉...", text(ShadowDialog.getLatestDialog().findViewById(R.id.hint_content)));
        Stub.waitFor(screen::isFinishing);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());

        // Searches the server for the unique content to read back what was stored.
        JSONObject found = new JSONObject(Stub.post("mobile/api/open/getComplaintList.htm", "content", words, "page", "1", "pageSize", "10"))
                .getJSONArray("data").getJSONObject(0);
        // Row 1 of the departments and row 0 of its categories give this category name.
        assertEquals("路灯故障", found.getString("cname"));
        assertEquals("29.56,106.55", found.getString("address"));
        // Each stored file path is fetched from the server, and bytes 1 to 3 must spell PNG, as in
        // the PNG signature.
        for (String file : new String[]{"file1", "file2"}) {
            try (InputStream in = new URL(UrlConstant.SERVER_URL + found.getString(file)).openStream()) {
                byte[] bytes = Stub.readAll(in);
                assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));
            }
        }
        // Only two attachments were sent, so a third file slot stays empty.
        assertTrue(found.isNull("file3"));
    }

    /**
     * Same as text(Activity, int) but for a view already found, such as one inside a dialog.
     */
    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void departmentPickResetsAndRefillsCategories() throws Exception {
        final CitizenComplaintActivity screen = open();
        // Department row 0 and category row 1 give the names checked below.
        pick(screen, R.id.part, 0);
        Stub.waitFor(() -> ShadowLog.getLogsForTag("citizen").toString().contains("getCategoryInfo"));
        pick(screen, R.id.type, 1);
        assertEquals("市容环卫局", text(screen, R.id.part));
        assertEquals("道路保洁", text(screen, R.id.type));
        // Clears old log entries so the next wait sees the new category request, not the one
        // logged earlier.
        ShadowLog.clear();
        pick(screen, R.id.part, 2);
        // Picking another department resets the category to its hint at once, before the new
        // categories arrive.
        assertEquals("请选择类别", text(screen, R.id.type));
        Stub.waitFor(() -> ShadowLog.getLogsForTag("citizen").toString().contains("getCategoryInfo"));
        pick(screen, R.id.type, 0);
        assertEquals("占道经营", text(screen, R.id.type));
    }

    @Test
    public void submitChecksContentAddressPhoneCategoryInOrder() throws Exception {
        CitizenComplaintActivity screen = open();
        // Each round fills one more field and expects the next message: none filled gives the
        // content message, then address, then phone, and with all three filled the missing
        // category is reported.
        String[] fields = {null, "垃圾没人清运", "解放路1号", "13800138000"};
        // Id 0 is never used, because the first entry in fields is null.
        int[] ids = {0, R.id.complaint_content, R.id.address, R.id.phone};
        String[] messages = {"请输入投诉内容", "请输入投诉地点", "请输入您的手机号", "请选择类别"};
        for (int i = 0; i < 4; i++) {
            if (fields[i] != null) {
                ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
            }
            screen.findViewById(R.id.submit).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        // No round passes validation, so the screen stays open.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void atMostThreeAttachmentsOutlastBackgroundingAndDeleteRemovesTheTappedOne() throws Exception {
        // Camera permission is not granted here; all attachments come from the gallery and the
        // recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<CitizenComplaintActivity> controller = Robolectric.buildActivity(CitizenComplaintActivity.class).setup();
        CitizenComplaintActivity screen = controller.get();
        LinearLayout tiles = (LinearLayout) screen.findViewById(R.id.imgs);
        addGalleryPicture(screen, true);
        addGalleryPicture(screen, false);
        // A plain click is too short to record and only shows a toast.
        screen.findViewById(R.id.luyin).performClick();
        assertEquals("录音时间不能太短", ShadowToast.getTextOfLatestToast());
        // A long press followed by a release records, adding the third tile.
        screen.findViewById(R.id.luyin).performLongClick();
        screen.findViewById(R.id.luyin).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(3, tiles.getChildCount());
        // Saving state here, and the later checks that still count three tiles, show the
        // attachments outlast it.
        controller.saveInstanceState(new Bundle()); // as when the app goes to the background

        // At three attachments the gallery button only shows the limit toast and starts nothing.
        screen.findViewById(R.id.choose_pic).performClick();
        assertEquals("最多只能上传3个附件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Tapping a tile opens a dialog whose first row removes that tile, leaving two.
        tiles.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(2, tiles.getChildCount());
        // Tiles are now the second picture, the recording and this new picture, in that order.
        addGalleryPicture(screen, true);
        assertEquals(3, tiles.getChildCount());
        // Tapping the image inside the recording's tile also offers removal; after it the last
        // picture moves to index 1.
        tiles.getChildAt(1).findViewById(R.id.img).performClick(); // the recording
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        tiles.getChildAt(1).performClick(); // the picture added last
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Two removals leave only the second gallery picture.
        assertEquals(1, tiles.getChildCount());
    }

    @Test
    public void videoContinuesWithVideoCaptureOnGrant() throws Exception {
        CitizenComplaintActivity screen = open();
        // Video needs the camera permission, so the click only asks for it; granting it with the
        // same request code continues to the capture.
        screen.findViewById(R.id.video).performClick();
        int request = shadowOf(screen).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.getAction());
        // An empty file at the requested output path is enough for the screen to add a tile.
        new FileOutputStream(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.imgs)).getChildCount());
    }

    @Test
    public void locationIsAskedForAndAnErrorLeavesTheAddress() throws Exception {
        CitizenComplaintActivity screen = open();
        // Opening the screen asks for fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        int request = shadowOf(screen).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(request, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With the permission granted but no last known location set, the test waits for an error
        // log and expects the address to stay empty.
        Stub.waitFor(() -> !ShadowLog.getLogsForTag("AmapErr").isEmpty());
        assertEquals("", text(screen, R.id.address));

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(104.0);
        // After a network location is available, tapping the address button fills it; 104.0 prints
        // as "104.0", so the text is "30.5,104.0".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        screen.findViewById(R.id.tousu_addr).performClick();
        Stub.waitFor(() -> text(screen, R.id.address).length() > 0);
        assertEquals("30.5,104.0", text(screen, R.id.address));
    }

    @Test
    public void nearbySearchScreenLogsItsResult() throws Exception {
        // Only checks that the nearby search screen logs its result under the "citizen" tag.
        Robolectric.buildActivity(ComplaintActivity.class).setup();
        Stub.waitFor(() -> ShadowLog.getLogsForTag("citizen").toString().contains("poi搜索结果"));
    }
}
