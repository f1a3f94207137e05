/*
 * Exercises complaint search and a complaint's detail screen against the stub server. The search
 * helper types text, presses search and returns the result list, which fills in asynchronously.
 * Tests wait for the adapter, tap a row and follow the started intent into SearchDetailActivity.
 * Attachments are checked by the intent each one starts. For audio, the test looks for in-app
 * playback through the screen's private player, whose MediaPlayer state is read via Robolectric
 * shadows.
 */
package com.talnemex.manage.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnemex.manage.citizen.activity.HomeActivity;
import com.talnemex.manage.citizen.activity.SearchActivity;
import com.talnemex.manage.citizen.activity.SearchDetailActivity;
import com.talnemex.manage.citizen.bean.SearchBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Complaint search and a complaint's detail with its attachments. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void server() throws Exception {
        Stub.ensureServer();
    }

    /**
     * Only starts the search; the returned list is filled later, so callers wait for its adapter
     * or row count.
     */
    private static PullToRefreshListView search(SearchActivity screen, String words) {
        ((EditText) screen.findViewById(R.id.search_text)).setText(words);
        screen.findViewById(R.id.search).performClick();
        return (PullToRefreshListView) screen.findViewById(R.id.list);
    }

    private static String text(SearchDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Searches, taps the first result and returns the detail activity started from it; callers
     * pick words that match a single seeded complaint.
     */
    private static SearchDetailActivity detailOf(String words) throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final PullToRefreshListView list = search(screen, words);
        Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        Stub.tapRow(list, 0);
        return Stub.next(screen);
    }

    @Test
    public void searchFindsComplaintAndOpensItsDetail() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.search_text).performClick();
        SearchActivity screen = Stub.next(home);
        final PullToRefreshListView list = search(screen, "垃圾桶");
        Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        assertEquals(1, Stub.rows(list).getCount());
        // getView inflates row 0 so its visible text, including the status, can be checked.
        assertTrue(Stub.texts(Stub.rows(list).getView(0, null, list)).contains("完成"));
        Stub.tapRow(list, 0);
        SearchDetailActivity detail = Stub.next(screen);
        assertTrue(text(detail, R.id.content).contains("人民路与解放街交叉口垃圾桶满溢"));
        assertEquals("完成", text(detail, R.id.status));
        assertTrue(text(detail, R.id.replay_content).contains("已安排环卫工人清运"));
        // A handled complaint shows its reply time, and with no attachments the files container
        // has no children.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.replay_time).getVisibility());
        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.files)).getChildCount());
        // Cancel closes the search screen.
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachAttachmentKindOpensAsItShould() throws Exception {
        // The seeded "滨河公园" complaint is unhandled and has three attachments: image, video and
        // audio, in that order.
        SearchDetailActivity detail = detailOf("滨河公园");
        assertEquals("未处理", text(detail, R.id.status));
        assertEquals(View.GONE, detail.findViewById(R.id.replay_time).getVisibility());
        LinearLayout files = (LinearLayout) detail.findViewById(R.id.files);
        assertEquals(3, files.getChildCount());
        SearchBean bean = (SearchBean) detail.getIntent().getSerializableExtra("bean");

        files.getChildAt(0).performClick();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/*", image.getType());
        // Attachment links are built by prefixing the bean's relative file path with
        // UrlConstant.SERVER_URL.
        assertEquals(UrlConstant.SERVER_URL + bean.getFile1(), image.getDataString());
        files.getChildAt(1).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals(UrlConstant.SERVER_URL + bean.getFile2(), video.getDataString());

        // ShadowMediaPlayer needs media info for a data source before it can prepare it, so it is
        // registered before the tap: 4000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlConstant.SERVER_URL + bean.getFile3()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        files.getChildAt(2).performClick();
        // Audio plays inside the screen, so tapping it starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The player is read through private fields, "player" and then its "mediaPlayer", to reach
        // the MediaPlayer being driven.
        Object player = ReflectionHelpers.getField(detail, "player");
        final MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        Stub.waitFor(media::isPlaying);
        assertEquals(DataSource.toDataSource(UrlConstant.SERVER_URL + bean.getFile3()), shadowOf(media).getDataSource());
    }

    @Test
    public void audioPausesWithTheScreenAndStopsWhenItCloses() throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final PullToRefreshListView list = search(screen, "滨河公园");
        Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        Stub.tapRow(list, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // A controller is kept so the screen's lifecycle can be driven step by step.
        ActivityController<SearchDetailActivity> controller = Robolectric.buildActivity(SearchDetailActivity.class, intent).setup();
        SearchBean bean = (SearchBean) intent.getSerializableExtra("bean");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlConstant.SERVER_URL + bean.getFile3()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        ((LinearLayout) controller.get().findViewById(R.id.files)).getChildAt(2).performClick();
        final MediaPlayer media = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "player"), "mediaPlayer");
        Stub.waitFor(media::isPlaying);
        // Pausing the screen must pause playback, and stopping then destroying it must leave the
        // player in END, meaning released.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(media).getState());
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    @Test
    public void emptyTextWarnsNoMatchSaysSoAndANewSearchStartsAtPageOne() throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Empty search text only warns, so no request is made.
        search(screen, "");
        assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());

        // The nanoTime tag keeps the search terms unique across runs on the shared server.
        String tag = String.valueOf(System.nanoTime());
        // Eleven matching complaints give a first page of ten, and pulling up loads the eleventh.
        for (int i = 0; i < 11; i++) {
            Stub.post("mobile/api/open/saveComplaint.htm", "content", "批量投诉" + tag, "phone", "13800000000",
                    "address", "东湖路", "category_id", "11", "latitude", "30.5", "longitude", "114.3");
        }
        Stub.post("mobile/api/open/saveComplaint.htm", "content", "东湖路积水" + tag, "phone", "13800000000",
                "address", "东湖路", "category_id", "11", "latitude", "30.5", "longitude", "114.3");
        final PullToRefreshListView list = search(screen, "批量投诉" + tag);
        Stub.waitFor(() -> list.getRefreshableView().getAdapter() != null && Stub.rows(list).getCount() == 10);
        Stub.pull(list, true);
        Stub.waitFor(() -> Stub.rows(list).getCount() == 11);
        // A new search must start again at page one: one matching row, not one appended to the
        // eleven.
        search(screen, "东湖路积水" + tag);
        Stub.waitFor(() -> Stub.rows(list).getCount() == 1);
        assertEquals("东湖路积水" + tag, ((SearchBean) Stub.rows(list).getItem(0)).getContent());

        search(screen, "没有这样的投诉" + tag);
        Stub.waitFor(() -> "没有查询到数据".equals(ShadowToast.getTextOfLatestToast()));
        Stub.waitFor(() -> list.getRefreshableView().getChildCount() <= 2); // no rows shown beside the refresh header and footer
    }
}
