/*
 * Robolectric tests of the start and home screens and the list and detail screens they open, run
 * against the server that Stub.ensureServer starts before each test. home() builds the home screen
 * and waits until its news list holds three rows, the state most tests start from. The tests check
 * the tiles, banner paging and links, the upgrade dialog, each category list with its paging
 * modes, the hotline list, failure and offline messages, and the exit dialog. Waits go through
 * Stub.waitFor conditions or idling the main looper for a set time.
 */
package com.talnemex.manage.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnemex.manage.citizen.activity.HomeActivity;
import com.talnemex.manage.citizen.activity.RefreshListActivity;
import com.talnemex.manage.citizen.activity.SplashActivity;
import com.talnemex.manage.citizen.activity.WebActivity;
import com.talnemex.manage.citizen.bean.Bean;
import com.talnemex.manage.citizen.bean.Leader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Start, ad banner, version check, category lists, hotline, detail, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void server() throws Exception {
        Stub.ensureServer();
    }

    private static HomeActivity home() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Three news rows mean the home data request has finished.
        Stub.waitFor(() -> ((ListView) home.findViewById(R.id.list)).getCount() == 3);
        return home;
    }

    @Test
    public void splashLeadsToHomeWithTilesAndNewestNews() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After two seconds of main-looper time the splash screen must have finished and started
        // the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        final HomeActivity home = Stub.next(splash);
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        assertEquals(8, grid.getCount());
        String tiles = "";
        for (int i = 0; i < 8; i++) {
            // The first text in each tile's view is its label; the labels are joined with a
            // trailing space each.
            tiles += Stub.texts(grid.getAdapter().getView(i, null, grid)).get(0) + " ";
        }
        assertEquals("市容环卫 城市绿化 市政执法 市政设施 便民服务 领导信箱 综合整治 公告通知 ", tiles);
        final ListView list = (ListView) home.findViewById(R.id.list);
        Stub.waitFor(() -> list.getCount() == 3);
        assertEquals("综合整治第13期：城乡结合部", ((Bean) list.getItemAtPosition(0)).getTitle());
        // Row 2 of the news opens the detail screen with that item's id and type in its extras.
        list.performItemClick(null, 2, 0);
        WebActivity web = Stub.next(home);
        assertEquals(611, web.getIntent().getIntExtra("id", 0));
        assertEquals(6, web.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void bannerShowsEachAdTurnsAndOpensItsLink() throws Exception {
        HomeActivity home = home();
        ViewGroup banner = (ViewGroup) home.findViewById(R.id.convenientBanner);
        ViewPager pager = null;
        // The banner's pager is found among its direct children; if there were several, the last
        // one is kept.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) banner.getChildAt(i);
            }
        }
        final ViewPager pages = pager;
        // Waits until the first page exists and its image is loaded, so the click and count below
        // see real pages.
        Stub.waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0
                && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        assertEquals(2, pages.getAdapter().getCount());
        pages.getChildAt(0).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://example.com/ad/1", link.getDataString());
        int shown = pages.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of main-looper time turn the banner one page: from 0 to 1, or from 1 back
        // to 0.
        assertEquals((shown + 1) % 2, pages.getCurrentItem());
    }

    @Test
    public void versionDialogOnlyWhenServerHasNewerVersion() throws Exception {
        home();
        assertNull(ShadowDialog.getLatestDialog());
        // Posting version code 2 makes the server report a newer version, so the next home screen
        // shows the upgrade dialog.
        Stub.post("admin/saveVersion.htm", "type", "1", "phone_type", "1", "version_name", "2.0", "version_code", "2", "url", "files/app.apk");
        try {
            home();
            Stub.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("版本升级", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            // Posts version code 1 back even when an assertion fails, so the server's stored
            // version returns to the lower one.
            Stub.post("admin/saveVersion.htm", "type", "1", "phone_type", "1", "version_name", "1.0", "version_code", "1", "url", "files/app.apk");
        }
    }

    @Test
    public void eachTileOpensItsListWithTitleAndRows() throws Exception {
        HomeActivity home = home();
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        String[] titles = {"市容环卫", "城市绿化", "市政执法", "市政设施", "便民服务", null, "综合整治", "公告通知"};
        for (int i = 0; i < 8; i++) {
            if (i == 5) {
                continue; // 领导信箱: MailboxTest
            }
            // Each tile opens the list screen; its title and first row are checked.
            grid.performItemClick(null, i, 0);
            RefreshListActivity screen = Stub.next(home);
            final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list);
            Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null);
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.title)).getText().toString());
            assertTrue(titles[i], Stub.rows(list).getCount() > 0);
            assertTrue(((Bean) Stub.rows(list).getItem(0)).getTitle().length() > 0);
        }
        // The leaders' list, type 5, is opened directly, and its rows hold Leader items instead of
        // Bean items.
        Intent leaders = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class).putExtra("type", 5);
        RefreshListActivity screen = Robolectric.buildActivity(RefreshListActivity.class, leaders).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list);
        Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        assertEquals("王市长", ((Leader) Stub.rows(list).getItem(0)).getNick_name());
    }

    @Test
    public void hotlineListsNamesAndPhonesAndPages() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.hotline_service).performClick();
        RefreshListActivity screen = Stub.next(home);
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list);
        Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        assertEquals("服务热线", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The first page holds ten rows.
        assertEquals(10, Stub.rows(list).getCount());
        Bean first = (Bean) Stub.rows(list).getItem(0);
        // A row's view must show that row's phone number.
        assertTrue(Stub.texts(Stub.rows(list).getView(0, null, list)).contains(first.getPhone()));
        // Pulling with true loads the next page; two more rows make 12, fewer than a page, so the
        // list allows only pulling from the start afterwards.
        Stub.pull(list, true);
        Stub.waitFor(() -> Stub.rows(list).getCount() == 12);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }

    @Test
    public void listPagesOnPullUpReloadsOnPullDownAndOpensDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class).putExtra("type", 6);
        ActivityController<RefreshListActivity> controller = Robolectric.buildActivity(RefreshListActivity.class, intent).setup();
        RefreshListActivity screen = controller.get();
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list);
        Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        assertEquals(10, Stub.rows(list).getCount());
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        // Scrolls near the end so the test can check that appending a page keeps the scroll place.
        list.getRefreshableView().setSelection(9);
        Stub.waitFor(() -> list.getRefreshableView().getFirstVisiblePosition() > 0);
        int shown = list.getRefreshableView().getFirstVisiblePosition();
        Stub.pull(list, true);
        // Ten rows plus a short second page of three give 13.
        Stub.waitFor(() -> Stub.rows(list).getCount() == 13);
        assertEquals(shown, list.getRefreshableView().getFirstVisiblePosition()); // the next page keeps the place
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode()); // a short page: no more pull-up
        // Pulling with false reloads page 1, dropping the appended rows and allowing both pull
        // directions again.
        Stub.pull(list, false);
        Stub.waitFor(() -> Stub.rows(list).getCount() == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        Stub.pull(list, true);
        Stub.waitFor(() -> Stub.rows(list).getCount() == 13);
        // Row 1 of this list is item 612, so the detail screen gets that id and loads the details
        // URL with id and type.
        Stub.tapRow(list, 1);
        WebActivity web = Stub.next(screen);
        assertEquals(612, web.getIntent().getIntExtra("id", 0));
        WebView page = (WebView) web.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(UrlConstant.Details + "?id=612&type=6", url);
        try (InputStream in = new URL(url).openStream()) {
            // The detail URL must answer with the twelfth issue's page.
            assertTrue(new String(Stub.readAll(in), "UTF-8").contains("综合整治第12期"));
        }
        web.findViewById(R.id.back).performClick();
        assertTrue(web.isFinishing());
        controller.pause().resume(); // back on the list: it reloads from page 1
        Stub.waitFor(() -> Stub.rows(list).getCount() == 10);
        // Ten distinct ids after the reload show the reload replaced the rows instead of adding a
        // second copy of page 1.
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            ids.add(((Bean) Stub.rows(list).getItem(i)).getId());
        }
        assertEquals(10, ids.size());
    }

    @Test
    public void failedRequestShowsItsMessageAndKeepsRows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class).putExtra("type", 1);
        RefreshListActivity screen = Robolectric.buildActivity(RefreshListActivity.class, intent).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list);
        Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        int rows = Stub.rows(list).getCount();
        // With the server stopped, the reload fails.
        Stub.stopServer();
        try {
            Stub.pull(list, false);
            // The failure shows its message as a toast, and the rows already shown stay.
            Stub.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(rows, Stub.rows(list).getCount());
        } finally {
            // Restarts the server even when an assertion fails, so later tests can reach it.
            Stub.ensureServer();
        }
    }

    @Test
    public void withoutNetworkHomeSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the home screen report that the network is unavailable.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksAndExitFinishesEveryScreen() throws Exception {
        HomeActivity home = home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class).putExtra("type", 0);
        // A second screen is opened so the test can check that exit also closes screens other than
        // home.
        RefreshListActivity list = Robolectric.buildActivity(RefreshListActivity.class, intent).setup().get();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs work the dialog posted to the main looper before the finishing state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!home.isFinishing() && !list.isFinishing());
        home.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The exit button finishes both the home screen and the list screen.
        assertTrue(home.isFinishing() && list.isFinishing());
    }
}
