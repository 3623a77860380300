/*
 * Covers the live tab, a channel's programme guide, reminders and their alarm. The first test
 * replaces the server's programme list with three programmes for today and opens tab 5 of the main
 * screen. It checks the channel rows, opens a guide and starts live playback. It then reserves a
 * coming programme, checks that the reservation is stored through YGDbHelper and that a repeating
 * alarm aimed at AlarmReceiver exists, checks that another channel is unaffected, and cancels the
 * reservation. The second test stores two reminders, broadcasts to AlarmReceiver, and follows the
 * single resulting notification to its dialog. Shared server data and the default time zone are
 * restored in finally.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.db.YGDbHelper;
import com.solsano.kbandroid.fragmentitem.FragmentOnlineItem;
import com.solsano.kbandroid.receiver.AlarmReceiver;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.NotifyDialogActivity;
import com.solsano.kbandroid.ui.OnlineActivity;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

import server.StandInServer;

/** Live channels on the live/video tab, a channel's programme guide, reminders and their alarm. */
@RunWith(AppTestRunner.class)
public class OnlineTest {
    /**
     * Times use the same HH:mm form as the programmes' playtime and the stored notifytime, so the
     * strings compare directly.
     */
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void aChannelsGuideRemindsOfAComingProgrammeOfThatChannelOnly() throws Exception {
        // today's guide around the clock's minute, with room for the minute to turn meanwhile; the
        // local clock is moved to midday so that a coming programme is still today at any hour
        TimeZone zone = TimeZone.getDefault();
        // Counts the seconds since midnight UTC.
        int utc = LocalTime.now(ZoneOffset.UTC).toSecondOfDay();
        // The offset is 12 hours minus the UTC time rounded down to whole minutes, so local time
        // becomes 12:00 plus the leftover seconds. For example, at 18:30:45 UTC, utc = 66645 and
        // utc / 60 * 60 = 66600. That gives an offset of 43200 - 66600 = -23400 s (-06:30), and
        // local time 12:00:45. The offset always stays between -12 and +12 hours.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(12 * 3600 - utc / 60 * 60)));
        LocalTime now = LocalTime.now();
        // The coming programme starts two minutes after the one on air. Near midday, both times
        // fall on the same day.
        String onAir = now.format(HHMM), coming = now.plusMinutes(2).format(HHMM);
        // The ISO day number (1 = Monday to 7 = Sunday) is stored as the programmes' weekday.
        int day = LocalDate.now().getDayOfWeek().getValue();
        // The original list is kept so that finally can put it back, because the server data is
        // shared across tests.
        JSONArray programs = server.data().getJSONArray("programs");
        // Station 201 gets one programme on air and one coming. Station 202 gets a programme at
        // the same coming time, which is used to show that reservations are kept per station.
        server.data().put("programs", new JSONArray()
                .put(program(29901, 201, "午间快报", onAir, day))
                .put(program(29902, 201, "都市快报", coming, day))
                .put(program(29903, 202, "新闻联播", coming, day)));
        try {
            MainNavigationActivity main = MainScreenTest.open();
            ViewPager pager = main.findViewById(R.id.pager);
            pager.setCurrentItem(5);
            // After setCurrentItem, instantiateItem hands back the fragment the adapter holds for
            // position 5, so its view can be searched.
            FragmentOnlineItem tab = (FragmentOnlineItem) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 5);
            ListView channels = tab.getView().findViewById(R.id.lvLivemainLive);
            AppHarness.idleUntil(() -> channels.getAdapter() != null);
            assertEquals(2, channels.getAdapter().getCount());
            View city = channels.getAdapter().getView(0, null, channels);
            assertEquals("都市频道", text(city, R.id.tvOnlineName));
            // Both the on-air and the next labels come from the programmes of station 201.
            assertEquals("正在播放：午间快报", text(city, R.id.tvOnlineNow));
            assertEquals("即将播放：都市快报", text(city, R.id.tvOnlineNext));

            channels.performItemClick(city, 0, 0);
            // Station 201 has two programmes, so the guide is ready once its list holds 2 rows.
            OnlineActivity guide = open(shadowOf(main).getNextStartedActivity(), 2);
            // lastParams confirms that the guide asked the server for the tapped channel's
            // station.
            assertEquals("201", server.lastParams("GetProgramListService").getString("stationid"));
            AppHarness.idleUntil(() -> ((ImageView) guide.findViewById(R.id.ivOnlineBg)).getDrawable() != null);
            guide.findViewById(R.id.RlLiveEntrence).performClick();
            Intent watch = shadowOf(guide).getNextStartedActivity();
            assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
            // The live address is the server's base URL followed by /live/ and the station id.
            assertEquals(server.baseUrl() + "/live/201", watch.getDataString());
            assertEquals("都市频道", watch.getStringExtra("itemTitle"));
            ListAdapter rows = programmes(guide);
            // The programme on air shows the live label in place of a reserve button.
            assertEquals("直播中", text(rows.getView(0, null, null), R.id.tvReserve));
            View next = rows.getView(1, null, null);
            assertEquals("都市快报", text(next, R.id.tvProgramName));
            assertEquals("预约", text(next, R.id.tvReserve));
            // The first click reserves: it shows a toast, changes the label and stores a row in
            // the reminder table.
            next.findViewById(R.id.RlReserve).performClick();
            assertEquals("已设置预约提醒", ShadowToast.getTextOfLatestToast());
            assertEquals("已预约", text(rows.getView(1, null, null), R.id.tvReserve));
            // The cursor is closed by try-with-resources.
            try (Cursor kept = BaseApplication.getSelf().getYGDbHelper().select()) {
                assertEquals(1, kept.getCount());
                kept.moveToFirst();
                assertEquals("都市快报", kept.getString(kept.getColumnIndex("program")));
                assertEquals("都市频道", kept.getString(kept.getColumnIndex("station")));
                assertEquals(coming, kept.getString(kept.getColumnIndex("notifytime")));
                // The stored date is today in ISO form, which is the same form the reminder helper
                // below writes.
                assertEquals(LocalDate.now().toString(), kept.getString(kept.getColumnIndex("datetime")));
            }
            // A reservation must leave a repeating alarm aimed at AlarmReceiver.
            assertTrue("an alarm for the reminders", alarmToReceiver());

            // the other channel's programme at the same time is not reserved
            View news = channels.getAdapter().getView(1, null, channels);
            channels.performItemClick(news, 1, 1);
            OnlineActivity other = open(shadowOf(main).getNextStartedActivity(), 1);
            // The only programme of station 202 shares the reserved time but still shows the
            // reserve label.
            assertEquals("预约", text(programmes(other).getView(0, null, null), R.id.tvReserve));

            // A second click on the same row of the first guide cancels the reminder and removes
            // its stored row. getCount(null, null) then counts the whole table as 0.
            rows.getView(1, null, null).findViewById(R.id.RlReserve).performClick();
            assertEquals("已取消预约提醒", ShadowToast.getTextOfLatestToast());
            assertEquals("预约", text(rows.getView(1, null, null), R.id.tvReserve));
            assertEquals(0, BaseApplication.getSelf().getYGDbHelper().getCount(null, null));
        } finally {
            // Restores the shared programme list and the default time zone even when an assertion
            // fails.
            server.data().put("programs", programs);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theAlarmShowsTheReminderOfItsMinute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalTime now = LocalTime.now();
        YGDbHelper reminders = BaseApplication.getSelf().getYGDbHelper();
        // One reminder is due this minute and the other 30 minutes later. Only the first should
        // fire.
        reminders.insert(YGDbHelper.TABLE_NAME, reminder("午间快报", now.format(HHMM), "都市频道"));
        reminders.insert(YGDbHelper.TABLE_NAME, reminder("夜线", now.plusMinutes(30).format(HHMM), "新闻综合频道"));

        // The broadcast is sent to AlarmReceiver explicitly, the same way the repeating alarm
        // would deliver it.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        // Idles the main looper so the receiver's work runs before the notifications are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        // The saved intent of the notification's content intent is used to build the dialog, just
        // as a tap on the notification would start it.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        NotifyDialogActivity dialog = Robolectric.buildActivity(NotifyDialogActivity.class, tap).setup().get();
        assertEquals("温馨提示：您预订的都市频道节目  午间快报 开始了", text(dialog.getWindow().getDecorView(), R.id.tvContent));
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertTrue(dialog.isFinishing());
    }

    /**
     * Asserts that the intent targets OnlineActivity, builds the activity, and waits until its
     * programme list holds the expected count.
     */
    private static OnlineActivity open(Intent channel, int programmes) throws Exception {
        assertEquals(OnlineActivity.class.getName(), channel.getComponent().getClassName());
        OnlineActivity guide = Robolectric.buildActivity(OnlineActivity.class, channel).setup().get();
        AppHarness.idleUntil(() -> programmes(guide).getCount() == programmes);
        return guide;
    }

    private static ListAdapter programmes(OnlineActivity guide) {
        // The programme rows sit in the list inside the pull-to-refresh view, and
        // NewsListTest.news gives back the adapter used to read them.
        ListView list = ((PullToRefreshListView) guide.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return NewsListTest.news(list);
    }

    /**
     * Judges only the first scheduled alarm whose saved intent names AlarmReceiver. It is true
     * when that alarm repeats every 60 * 1000 ms, that is each minute, and false when no such
     * alarm exists.
     */
    private static boolean alarmToReceiver() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            if (fires.getComponent() != null && fires.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                return alarm.interval == 60 * 1000;
            }
        }
        return false;
    }

    /**
     * Builds one programme in the JSON shape that the server's programs list holds.
     */
    private static JSONObject program(int id, int station, String name, String time, int day) throws Exception {
        return new JSONObject().put("id", id).put("stationid", station).put("programname", name)
                .put("playtime", time).put("weekday", day).put("programdetail", "");
    }

    private static ContentValues reminder(String program, String time, String station) {
        // The keys match the reminder table's columns. datetime is today's ISO date and notifytime
        // is an HH:mm string.
        ContentValues row = new ContentValues();
        row.put("program", program);
        row.put("datetime", LocalDate.now().toString());
        row.put("notifytime", time);
        row.put("station", station);
        return row;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
