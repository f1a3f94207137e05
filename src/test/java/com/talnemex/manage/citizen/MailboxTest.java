/*
 * Exercises the leader mailbox flow against the stub server: registering the device, opening the
 * mailbox, writing to a leader, and reading a message before and after it gets a reply. Most tests
 * first wait for registration, because the cached "id" is what the mailbox tile and the message
 * posts depend on. Server-side changes such as seed letters and admin replies go through
 * Stub.post. The UI is then checked as each screen loads its data asynchronously. Reply
 * notifications are driven by broadcasting push payloads and reading back what NotificationManager
 * holds.
 */
package com.talnemex.manage.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.talnemex.manage.citizen.activity.HomeActivity;
import com.talnemex.manage.citizen.activity.LeaderList;
import com.talnemex.manage.citizen.activity.MsgDetailActivity;
import com.talnemex.manage.citizen.activity.MsgListActivity;
import com.talnemex.manage.citizen.activity.WriteMsgActivity;
import com.talnemex.manage.citizen.bean.MsgBean;
import com.talnemex.manage.citizen.util.ACache;
import com.talnemex.manage.citizen.util.LecoUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Device registration, the leader mailbox, writing to a leader, the reply notification. */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
    /**
     * Shared application context; ACache is keyed on it, so every test here reads and writes the
     * same cache.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        Stub.ensureServer();
    }

    /** The home screen once the push service's client id has registered the device. */
    private HomeActivity registeredHome() throws Exception {
        // Registration runs asynchronously after setup, so the activity is returned only once the
        // "id" entry shows up in the cache.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Stub.waitFor(() -> ACache.get(app).getAsObject("id") != null);
        return home;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void registrationCachesTheServersIdForThisDevice() throws Exception {
        registeredHome();
        Object id = ACache.get(app).getAsObject("id");
        // Posting addUser again with the same MD5 of the device MAC must answer with the record
        // the app already created, so its id should match the cached one.
        JSONObject user = new JSONObject(Stub.post("mobile/api/open/addUser.htm", "md5", LecoUtils.md5(LecoUtils.getMac()),
                "phone_type", "android", "push_id", "x")).getJSONObject("data");
        assertEquals(user.getInt("id"), id);
        // A second launch must keep the cached id, not replace it with a new registration.
        registeredHome();
        assertEquals(id, ACache.get(app).getAsObject("id"));
    }

    @Test
    public void mailboxTileOpensOnlyOnceRegistered() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        // Dropping the cached id makes the device look unregistered, whatever an earlier test left
        // behind.
        ACache.get(app).remove("id"); // not registered (yet)
        // Position 5 is the tile that starts MsgListActivity, as the last assertion shows; while
        // unregistered it must start nothing.
        grid.performItemClick(null, 5, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Re-initialising the push service registers the device again and restores the cached id.
        PushManager.getInstance().initialize(app);
        Stub.waitFor(() -> ACache.get(app).getAsObject("id") != null);
        grid.performItemClick(null, 5, 0);
        assertEquals(MsgListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writeToLeaderThenReadTheMessageAndItsReply() throws Exception {
        HomeActivity home = registeredHome();
        // Eleven earlier letters make the list longer than the ten rows the test expects on the
        // first page, so there is a second page to load.
        for (int i = 0; i < 11; i++) {
            Stub.post("mobile/api/open/sendMsgToLeader.htm", "msg_from_id", ACache.get(app).getAsObject("id").toString(),
                    "msg_to_id", "1", "title", "早先的来信" + i, "content", "内容");
        }
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 5, 0);
        ActivityController<MsgListActivity> mailbox = Robolectric.buildActivity(MsgListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        final PullToRefreshListView messages = (PullToRefreshListView) mailbox.get().findViewById(R.id.list);
        Stub.waitFor(() -> messages.getRefreshableView().getAdapter() != null);
        // Scrolling to row 9 gives a non-zero first visible position, which the next page must
        // leave unchanged.
        messages.getRefreshableView().setSelection(9);
        Stub.waitFor(() -> messages.getRefreshableView().getFirstVisiblePosition() > 0);
        int shown = messages.getRefreshableView().getFirstVisiblePosition();
        // The pull with true loads the next page, which is confirmed by the row count rising above
        // 10.
        Stub.pull(messages, true);
        Stub.waitFor(() -> Stub.rows(messages).getCount() > 10);
        assertEquals(shown, messages.getRefreshableView().getFirstVisiblePosition()); // the next page keeps the place

        mailbox.get().findViewById(R.id.write_msg).performClick();
        WriteMsgActivity write = Stub.next(mailbox.get());
        write.findViewById(R.id.designate).performClick();
        // The designate button asks LeaderList for a result; the recorded intent is reused so the
        // result can be delivered to the same request.
        Intent asked = shadowOf(write).getNextStartedActivityForResult().intent;
        LeaderList leaders = Robolectric.buildActivity(LeaderList.class, asked).setup().get();
        final PullToRefreshListView rows = (PullToRefreshListView) leaders.findViewById(R.id.list);
        Stub.waitFor(() -> rows.getRefreshableView().getAdapter() != null);
        // Row 1 of the seeded leader list is the leader whose name the heading must show
        // afterwards.
        Stub.tapRow(rows, 1);
        leaders.findViewById(R.id.write_msg).performClick();
        assertTrue(leaders.isFinishing());
        // Activities built separately by Robolectric are not linked, so LeaderList's result is
        // handed back to the writer by hand.
        shadowOf(write).receiveResult(asked, shadowOf(leaders).getResultCode(), shadowOf(leaders).getResultIntent());
        assertEquals("发送给：李副市长", text(write, R.id.to_who));

        // A nanoTime suffix keeps the title unique across runs, so the new letter can be told
        // apart from older ones on the shared server.
        final String title = "路灯维修建议" + System.nanoTime();
        ((EditText) write.findViewById(R.id.name)).setText(title);
        ((EditText) write.findViewById(R.id.content)).setText("建议夜间加强巡查。");
        write.findViewById(R.id.btn_ok).performClick();
        Stub.waitFor(write::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the mailbox load again; the new letter is expected as row 0.
        mailbox.pause().resume();
        Stub.waitFor(() -> Stub.rows(messages).getCount() > 0 && ((MsgBean) Stub.rows(messages).getItem(0)).getTitle().equals(title));
        MsgBean sent = (MsgBean) Stub.rows(messages).getItem(0);
        Stub.tapRow(messages, 0);
        final MsgDetailActivity detail = Stub.next(mailbox.get());
        Stub.waitFor(() -> text(detail, R.id.name).equals(title));
        assertEquals("建议夜间加强巡查。", text(detail, R.id.content));
        // Before any reply the reply text is "暂无" and the reply date view is hidden.
        assertEquals("暂无", text(detail, R.id.reply_content));
        assertEquals(View.GONE, detail.findViewById(R.id.date2).getVisibility());

        // The reply is written through the admin endpoint, then a fresh detail screen is opened
        // with the same msgid so it loads the updated message.
        Stub.post("admin/replyMsg.htm", "id", String.valueOf(sent.getId()), "reply_content", "已安排维修。");
        Intent again = new Intent(app, MsgDetailActivity.class).putExtra("msgid", sent.getId());
        final MsgDetailActivity replied = Robolectric.buildActivity(MsgDetailActivity.class, again).setup().get();
        Stub.waitFor(() -> text(replied, R.id.reply_content).equals("已安排维修。"));
        assertTrue(text(replied, R.id.date2).length() > 0);
    }

    @Test
    public void writeChecksTitleContentLeaderInOrderAndLeaderListNeedsAPick() throws Exception {
        registeredHome();
        WriteMsgActivity write = Robolectric.buildActivity(WriteMsgActivity.class).setup().get();
        // The loop fills one more field on each pass. Pass 0 fills nothing and expects the title
        // warning. Pass 1 fills the title and expects the content warning. Pass 2 fills the
        // content and expects the leader warning, which shows the checks run in that order.
        String[] messages = {"请输入邮件标题", "请输入邮件内容", "请选择领导"};
        int[] ids = {0, R.id.name, R.id.content};
        for (int i = 0; i < 3; i++) {
            if (ids[i] != 0) {
                ((EditText) write.findViewById(ids[i])).setText("有内容");
            }
            write.findViewById(R.id.btn_ok).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        // Built with no intent and no row tapped, the confirm button must warn and leave the list
        // open.
        LeaderList leaders = Robolectric.buildActivity(LeaderList.class).setup().get();
        leaders.findViewById(R.id.write_msg).performClick();
        assertEquals("请选择一个领导", ShadowToast.getTextOfLatestToast());
        assertTrue(!leaders.isFinishing());
    }

    /**
     * Broadcasts a payload to the push receiver with the same action code on each call, then runs
     * the main looper so the receiver has handled it. It returns every notification posted so far,
     * not just the new one.
     */
    private List<Notification> push(String payload) {
        app.sendBroadcast(new Intent(PushManager.ACTION).setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void eachReplyNotificationOpensItsOwnMessage() throws Exception {
        // Notifications add up across calls: the first payload gives one and the second gives two,
        // so the second does not replace the first.
        List<Notification> posted = push("{\"messageType\":3001,\"object_id\":1}");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        posted = push("{\"messageType\":3001,\"object_id\":2}");
        assertEquals(2, posted.size());
        Set<Integer> opens = new HashSet<>();
        for (Notification each : posted) {
            // Each content intent must carry its own object_id as "msgid"; otherwise the set would
            // hold fewer than two values.
            opens.add(shadowOf(each.contentIntent).getSavedIntent().getIntExtra("msgid", 0));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), opens);
        assertEquals("邮件回复", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的邮件已回复", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Opening the first notification's intent must load seeded message 1, whose title and
        // reply are checked below.
        final MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, opened).setup().get();
        Stub.waitFor(() -> text(detail, R.id.name).equals("关于小区停车难的建议"));
        assertEquals("已转交交通部门研究，近期将增设停车位。", text(detail, R.id.reply_content));
    }

    @Test
    public void otherPushesPostNothing() throws Exception {
        // A different message type, and a 3001 payload with no object_id, must each post no
        // notification.
        assertEquals(0, push("{\"messageType\":3002,\"object_id\":1}").size());
        assertEquals(0, push("{\"messageType\":3001}").size());
    }
}
