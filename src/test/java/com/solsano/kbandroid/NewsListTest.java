/*
 * Drives the main screen's first news category. The fragment's PullToRefreshListView loads 8 rows,
 * a footer tap and a fling page on to 16 and then 20, and a pull-down goes back to the first page
 * before a row tap opens the article. The helpers are shared with other tests: pullDown and
 * flingToEnd play the gestures, and news unwraps the header adapter so that counts cover only the
 * rows.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.fragmentitem.FragmentNewsItem;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** A category's news list with its carousel, refresh, paging to the end, and the tap to the article. */
@RunWith(AppTestRunner.class)
public class NewsListTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void theFirstCategoryPagesRefreshesAndOpensAnArticle() throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        ViewPager pager = main.findViewById(R.id.pager);
        FragmentNewsItem page = (FragmentNewsItem) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        PullToRefreshListView pull = page.getView().findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // news() leaves out the header and footer views, so 8 is one full page of rows.
        AppHarness.idleUntil(() -> news(list).getCount() == 8);

        ViewPager carousel = list.findViewById(R.id.toppicPager);
        AppHarness.idleUntil(() -> carousel.getVisibility() == View.VISIBLE);
        assertEquals(3 * 9999, carousel.getAdapter().getCount());

        View footer = (View) list.findViewById(R.id.loadingNormal).getParent();
        footer.performClick();
        AppHarness.idleUntil(() -> news(list).getCount() == 16);
        // After two pages a fling reaches the end; the third page adds only 4 rows, 20 in all, and
        // the footer switches to loadingOut.
        flingToEnd(list);
        AppHarness.idleUntil(() -> news(list).getCount() == 20);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadingOut).getVisibility());

        pullDown(pull);
        AppHarness.idleUntil(() -> news(list).getCount() == 8);
        // pageindex 1 in the last request shows that the pull-down went back to the first page
        // rather than asking for page 3.
        assertEquals(1, server.lastParams("GetNewsListService").getInt("pageindex"));

        View row = news(list).getView(0, null, list);
        assertEquals("地铁四号线全线开通试运营", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The first row's article id, sent as a Serializable extra, is 1.
        assertEquals("1", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
    }

    /** A finger pulling the list down from its top, step by step, and letting go. */
    static void pullDown(View view) {
        // Each event is timed at the start plus y, so the events move forward in time. y runs from
        // 60 to 590 in steps of 10 (54 moves), and the finger lifts at 600, a 540-pixel drag
        // straight down at x 100.
        long t = SystemClock.uptimeMillis();
        int y = 60;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (; y < 600; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** A fling to the end of the list, as the list reports it to its scroll listener. */
    static void flingToEnd(ListView list) {
        // Read by reflection from AbsListView's mOnScrollListener field; a list with no listener
        // gives null, and the next call then throws.
        AbsListView.OnScrollListener scrolling = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Reports the last 3 rows as visible (for 20 rows: first 17, 3 visible, 20 in total), so
        // the listener sees the bottom, then reports the idle state that ends a fling.
        scrolling.onScroll(list, list.getCount() - 3, 3, list.getCount());
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static ListAdapter news(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter; any
        // other adapter is returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
