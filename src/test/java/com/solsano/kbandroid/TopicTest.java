/*
 * Opens HotActivity with the three extras a push for topic 1 carries, then waits for its
 * pull-to-refresh list to fill from the server. It checks the request's topicid, the header title
 * and the five news rows. It also checks a refresh-time entry keyed to the topic, and that
 * clicking a row opens NewsDetailActivity with that news id.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.ui.HotActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** A topic page opened as a pushed topic opens it, listing the topic's news from the server. */
@RunWith(AppTestRunner.class)
public class TopicTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void aTopicListsItsNewsAndOpensThem() throws Exception {
        // as NotifyTools starts it for a push that names topic 1
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HotActivity.class)
                .putExtra(CommonData.INTENT_HOT_ID, "{$}1{$}")
                .putExtra(CommonData.INTENT_HOT_PICURL, "")
                .putExtra(CommonData.INTENT_HOT_HOTTIELE, "城市专题");
        // The id extra arrives wrapped as {$}1{$}, while the assertion on topicid below expects a
        // plain 1 in the request.
        HotActivity hot = Robolectric.buildActivity(HotActivity.class, push).setup().get();
        ListView list = ((PullToRefreshListView) hot.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Rows are counted through NewsListTest.news(list) rather than the list's own adapter. The
        // wait ends as soon as any row has arrived.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() > 0);

        assertEquals("1", server.lastParams("GetNewsListService").getString("topicid"));
        assertEquals("聚焦城市新变化", ((TextView) list.findViewById(R.id.hot_titleimage_title)).getText().toString());
        assertEquals(5, NewsListTest.news(list).getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadingOut).getVisibility());
        // the refresh time is the topic's own
        String refreshed = CommonData.SPREFRESHTIME + "topic1";
        // SPREFRESHTIME followed by topic1 is used both as the preferences file name and as the
        // key inside it.
        assertTrue(hot.getSharedPreferences(refreshed, 0).contains(refreshed));
        View row = NewsListTest.news(list).getView(1, null, list);
        assertEquals("城墙灯会下月开幕 预计接待游客百万", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        Intent article = shadowOf(hot).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // Row 1 is the second news item, and its intent carries id 2 as a Serializable extra.
        // Comparing through toString keeps the check independent of the extra's exact type.
        assertEquals("2", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
    }
}
