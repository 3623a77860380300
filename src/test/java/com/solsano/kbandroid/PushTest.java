/*
 * Drives push notices end to end under Robolectric. The welcome screen makes the server create the
 * device's push account. The 30 s polling alarm then starts PushService, which connects and logs
 * in over XMPP and on its next start sends a heartbeat on that same connection. A JSON notice
 * pushed to the account becomes a notification whose tap opens the topic. The remaining tests call
 * NotifyTools.showPushNotify directly to pin down its rules on news ids, repeats, expired uptimes
 * and the feed switch. The static connection and listener are cleared around every test, so no
 * test inherits another's login or Context.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.solsano.kbandroid.service.NotifyTools;
import com.solsano.kbandroid.service.PushService;
import com.solsano.kbandroid.ui.HotActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.WelcomeActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.push.listener.MessageListener;
import com.solsano.own.push.manager.XmppConnection;
import com.solsano.own.tools.UtilTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** Push notices over XMPP, and the rules NotifyTools rests on. */
@RunWith(AppTestRunner.class)
public class PushTest {
    /**
     * Server returned by the harness; its data() store is read to check what the app sent and what
     * the server recorded.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
        app = RuntimeEnvironment.getApplication();
        // Cleared on entry as well as in tearDown, so each test starts with a null connection and
        // listener whatever ran before it in the same JVM.
        resetPush();
    }

    @After
    public void tearDown() {
        resetPush();
    }

    /** The connection and the listener (which keeps its first Context) are statics. */
    private static void resetPush() {
        XMPPConnection old = connection();
        // Null until a test has connected. Otherwise the old connection is disconnected before the
        // reference is dropped, so nothing stays logged in under the device's account.
        if (old != null) {
            try {
                old.disconnect();
            } catch (Exception e) {
                // already gone
            }
        }
        ReflectionHelpers.setStaticField(XmppConnection.class, "connection", null);
        // The listener singleton is nulled too; left in place, it would keep the Application of
        // the test that first created it.
        ReflectionHelpers.setStaticField(MessageListener.class, "messageListener", null);
    }

    /**
     * Formats now plus offset milliseconds in the notice's uptime layout, in the default time
     * zone. For example, 3600000 gives a time one hour ahead and -60000 one minute ago; Locale.US
     * keeps the digits ASCII.
     */
    private static String fromNow(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + offset));
    }

    private Notification notification(int id) {
        // Returns what the shadowed NotificationManager holds under that id, or null when nothing
        // is posted or after cancelAll.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Whether the stand-in server holds a push account for user (it adds them on its own thread). */
    private boolean hasAccount(String user) {
        JSONArray accounts = server.data().optJSONArray("pushaccounts");
        // The match runs on the serialized text, so it finds the user in any entry without
        // parsing. It reads under the array's monitor because the server adds entries from its own
        // thread.
        synchronized (accounts) {
            return accounts.toString().contains("\"username\":\"" + user + "\"");
        }
    }

    private static XMPPConnection connection() {
        // Reads the private static directly, so it is null until PushService opens a connection
        // and again after resetPush.
        return ReflectionHelpers.getStaticField(XmppConnection.class, "connection");
    }

    /** The polling alarm set at the app's start (every 30 s) fires: Android starts PushService. */
    private void pushServiceStarts() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Takes the next scheduled alarm as the polling one; the 30000 ms interval check confirms
        // it is the right alarm.
        ShadowAlarmManager.ScheduledAlarm polling = alarms.peekNextScheduledAlarm();
        assertEquals(30000, polling.getIntervalMs());
        alarms.fireAlarm(polling);
        // Firing the alarm only records the service start, so the service is built from that
        // intent and its onStartCommand is run by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aTopicPushedToTheDevicesAccountBecomesANotificationThatOpensTheTopic() throws Exception {
        // the splash sends the token: the server makes the device's push account
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Waits for the server's thread to create the account named after the IMEI, because the
        // service logs in with that name.
        AppHarness.idleUntil(() -> hasAccount(AppHarness.IMEI));

        // the polling alarm starts the service: it asks the push server's address, connects, logs in
        pushServiceStarts();
        AppHarness.idleUntil(() -> connection() != null && connection().isAuthenticated());
        // A full JID reads user@domain/resource, so the prefix pins the username to the IMEI and
        // the domain to push.test, leaving the resource free.
        assertTrue(connection().getUser().startsWith(AppHarness.IMEI + "@push.test/"));

        // the next start sends the heartbeat on the connection it keeps
        List<String> sent = new CopyOnWriteArrayList<String>();
        // The list is written from the connection's sending thread and read by the polling lambda,
        // hence the copy-on-write list; the filter accepts every packet.
        connection().addPacketSendingListener(packet -> sent.add(packet.toXML().toString()), packet -> true);
        pushServiceStarts();
        // With the connection already up, the second start is expected to send the bare text dskb
        // on it rather than reconnect.
        AppHarness.idleUntil(() -> sent.contains("dskb"));

        // An uptime one hour ahead keeps the notice from being dropped as expired. Topicid 1
        // becomes both the notification id and the HotActivity extra.
        JSONObject notice = new JSONObject().put("result", "1").put("uptime", fromNow(3600000))
                .put("topicid", "1").put("title", "聚焦城市新变化").put("summary", "专题：城市的新面貌");
        // Sent by the push server to the IMEI account, so it reaches the app only through the
        // logged-in connection and its listener.
        AppHarness.push().send(AppHarness.IMEI, notice.toString());
        AppHarness.idleUntil(() -> notification(1) != null);

        Notification shown = notification(1);
        assertEquals("聚焦城市新变化", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("专题：城市的新面貌", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent recovers the Intent wrapped in the PendingIntent, so the tap target is
        // checked without firing it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HotActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra(CommonData.INTENT_HOT_ID));
        assertEquals("聚焦城市新变化", open.getStringExtra(CommonData.INTENT_HOT_HOTTIELE));
    }

    /**
     * Builds a news notice as JSON text; newsid selects the article path and also serves as the
     * notification id, for example 401.
     */
    private static String news(String id, String uptime) throws Exception {
        return new JSONObject().put("result", "1").put("uptime", uptime).put("newsid", id)
                .put("title", "地铁新线开通").put("summary", "今日起试运营").toString();
    }

    @Test
    public void aNewsNoticeOpensTheArticleAndARepeatedIdIsNotShownAgain() throws Exception {
        NotifyTools.showPushNotify(app, news("401", fromNow(3600000)));
        Intent open = shadowOf(notification(401).contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("401", open.getStringExtra(CommonData.INTENT_NEWS_ID));
        assertEquals("地铁新线开通", open.getStringExtra(CommonData.INTENT_NEWS_TITLE));

        // Cancelling first means a null after the second call proves the repeat id was refused,
        // not just that the first notification was still posted.
        app.getSystemService(NotificationManager.class).cancelAll();
        NotifyTools.showPushNotify(app, news("401", fromNow(3600000)));
        assertNull(notification(401));
    }

    @Test
    public void aNoticeWhoseUptimeHasPassedIsDropped() throws Exception {
        // An uptime 60000 ms in the past posts nothing under id 402.
        NotifyTools.showPushNotify(app, news("402", fromNow(-60000)));
        assertNull(notification(402));
    }

    @Test
    public void withPushSwitchedOffNothingIsShownButTheIdIsRecorded() throws Exception {
        UtilTools.switchForFeeds(app, false);
        NotifyTools.showPushNotify(app, news("403", fromNow(3600000)));
        assertNull(notification(403));

        // After switching back on, 403 stays hidden because its id was recorded while the switch
        // was off. The new id 404 does post, which shows the switch itself works again.
        UtilTools.switchForFeeds(app, true);
        NotifyTools.showPushNotify(app, news("403", fromNow(3600000)));
        assertNull(notification(403));
        NotifyTools.showPushNotify(app, news("404", fromNow(3600000)));
        assertNotNull(notification(404));
    }
}
