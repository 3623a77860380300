/*
 * Drives the notice history from the settings screen and calls the three notice services directly,
 * checking what comes back against the server's store. Before each test, AppHarness resets the
 * server and the device. The first test taps the settings row at position 2 and builds
 * NotifyListActivity from the intent that tap started. It waits for the first page of 8 rows, taps
 * the footer to load up to 10, and then opens the first notice. The second test passes JSON
 * parameters to each service through AppHarness.call and reads the answer it gets back.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.request.GetNotifyService;
import com.solsano.kbandroid.request.GetNotifynewsService;
import com.solsano.kbandroid.request.GetNotifynewslistService;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.NotifyListActivity;
import com.solsano.kbandroid.ui.SettingsActivity;
import com.solsano.own.common.CommonData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The notice history from the settings, paged, opening a notice; the notice calls. */
@RunWith(AppTestRunner.class)
public class NoticeTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.device();
    }

    /**
     * Counts only the data rows, because the adapter's count also includes the list's header and
     * footer views. For example, with one header and one footer, an adapter count of 10 leaves 8
     * rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theNoticeHistoryPagesAndOpensANotice() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.lvSettings)).performItemClick(null, 2, 2);
        // The intent is kept and handed to buildActivity, so that its extras reach the notice list
        // exactly as a real start would deliver them.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotifyListActivity.class.getName(), next.getComponent().getClassName());
        NotifyListActivity notices = Robolectric.buildActivity(NotifyListActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> rows(list) == 8);
        // The footer is found as the parent of its loadingNormal view, and a click on it asks for
        // the next page.
        View footer = (View) list.findViewById(R.id.loadingNormal).getParent();
        footer.performClick();
        AppHarness.idleUntil(() -> rows(list) == 10);
        // Once all 10 notices are in, the footer shows its loadingOut state instead of asking for
        // more.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadingOut).getVisibility());

        // Passing getHeaderViewsCount() as the position skips the pull header and lands on the
        // first notice.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("燃气安全检查入户通知", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        Intent notice = shadowOf(notices).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), notice.getComponent().getClassName());
        // The id is compared through toString, so the boxed type used for the serializable extra
        // does not matter.
        assertEquals("309", notice.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
    }

    @Test
    public void theNoticeCallsAnswerFromTheStore() throws Exception {
        Activity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Page 2 of size 4 covers the 5th to the 8th of the 10 stored notices, so index 3 is the
        // 8th notice, while allcount still reports all 10.
        JSONObject page = AppHarness.call(l -> new GetNotifynewslistService(screen, l),
                new JSONObject().put("pageindex", 2).put("pagesize", 4));
        assertEquals(10, page.getInt("allcount"));
        assertEquals("地铁二号线周末延长运营时间", page.getJSONArray("list").getJSONObject(3).getString("newstitle"));
        JSONObject one = AppHarness.call(l -> new GetNotifynewsService(screen, l), new JSONObject().put("id", 304));
        assertEquals("市民服务热线今日起升级", one.getString("newstitle"));
        // An id with no stored notice gets a message field back instead of a notice.
        assertEquals("该通知不存在", AppHarness.call(l -> new GetNotifynewsService(screen, l), new JSONObject().put("id", 1))
                .getString("message"));
        // The pushed-notice call takes no parameters. Its list starts with id 308, and its
        // allcount of 5 is checked separately from the list.
        JSONObject pushed = AppHarness.call(l -> new GetNotifyService(screen, l), new JSONObject());
        assertEquals(5, pushed.getInt("allcount"));
        assertEquals(308, pushed.getJSONArray("list").getJSONObject(0).getInt("id"));
    }
}
