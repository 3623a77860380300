package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.bean.NKuaiCellBean;
import com.solsano.kbandroid.fragmentitem.FragmentGetJobsItem;
import com.solsano.kbandroid.fragmentitem.FragmentJobsItem;
import com.solsano.kbandroid.ui.JobsNavigationActivity;
import com.solsano.kbandroid.ui.UserCustomActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonStaticData;

import android.content.Context;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J28: the job classes as tabs, offers and seekers paged and opened; submissions; the class order. */
@RunWith(AppTestRunner.class)
public class JobsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.device();
        CommonStaticData.jobsClasslist = null;
        CommonStaticData.isCustomed_1 = false;
        CommonStaticData.isCustomed_2 = false;
        CommonData.JSON_REQUEST_CUSTOM = null;
    }

    /** Taps the main screen's menu cell of the type and returns the intent it starts. */
    static Intent fromMenu(String type) throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        ViewPager menu = main.findViewById(R.id.gridViewPager);
        AppHarness.idleUntil(() -> menu.getAdapter() != null && menu.getChildCount() > 0);
        for (int page = 0; page < menu.getAdapter().getCount(); page++) {
            menu.setCurrentItem(page, false);
            AppHarness.idleUntil(() -> true);
            for (int c = 0; c < menu.getChildCount(); c++) {
                GridView cells = (GridView) menu.getChildAt(c);
                for (int i = 0; i < cells.getAdapter().getCount(); i++) {
                    if (type.equals(((NKuaiCellBean) cells.getAdapter().getItem(i)).getNewstypeid())) {
                        cells.getAdapter().getView(i, null, cells).performClick();
                        return shadowOf(main).getNextStartedActivity();
                    }
                }
            }
        }
        throw new AssertionError("no menu cell of type " + type);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String[] tabs(Activity screen) {
        LinearLayout strip = (LinearLayout) ((ScrollingTabsView) screen.findViewById(R.id.scrolling_tabs)).getChildAt(0);
        String[] names = new String[strip.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Button) strip.getChildAt(i)).getText().toString();
        }
        return names;
    }

    static ListView list(Object page) {
        return ((PullToRefreshListView) ((android.support.v4.app.Fragment) page).getView()
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void jobClassesShowOffersAndSeekersPagedAndOpen() throws Exception {
        JobsNavigationActivity jobs = start(JobsNavigationActivity.class, fromMenu("14"));
        ViewPager pager = jobs.findViewById(R.id.pager);
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals("招聘,求职", String.join(",", tabs(jobs)));

        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        FragmentJobsItem offers = (FragmentJobsItem) pages.instantiateItem(pager, 0);
        ListView list = list(offers);
        // the adapter's row 0 is the carousel row, then one row per offer
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 1 + 8);
        View footer = (View) list.findViewById(R.id.loadingNormal).getParent();
        footer.performClick();
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 1 + 10);
        View row = NewsListTest.news(list).getView(1, null, list);
        assertEquals("西安某公司招聘客户经理", text(row, R.id.newsTitle));
        assertEquals("岗位：客户经理", text(row, R.id.tvTitle));
        assertEquals("人数：1人", text(row, R.id.tvNum));
        assertEquals("学历：本科", text(row, R.id.tvStudy));
        assertEquals("经验：1-3年", text(row, R.id.tvExperience));
        assertEquals("时间：2015-07-01", text(row, R.id.tvTime));
        // list position 0 is the pull header, 1 the carousel row: 3 is the second offer
        list.performItemClick(row, 3, 3);
        Intent article = shadowOf(jobs).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("601", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        FragmentGetJobsItem seekers = (FragmentGetJobsItem) pages.instantiateItem(pager, 1);
        pages.finishUpdate(pager);
        ListView seekerList = list(seekers);
        AppHarness.idleUntil(() -> NewsListTest.news(seekerList).getCount() == 1 + 2);
        assertEquals("求职：计算机专业应届生", text(NewsListTest.news(seekerList).getView(1, null, seekerList), R.id.newsTitle));
    }

    static String cells(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(i > 0 ? "," : "").append(text(grid.getAdapter().getView(i, null, grid), R.id.tvItemText));
        }
        return names.toString();
    }

    @Test
    public void theChosenJobClassesAreKeptInTheirOrder() throws Exception {
        // the screen's button in the jobs title bar is hidden by its code: started as that button would
        org.robolectric.android.controller.ActivityController<UserCustomActivity> custom =
                Robolectric.buildActivity(UserCustomActivity.class).setup();
        GridView chosen = custom.get().findViewById(R.id.drag_grid1);
        GridView others = custom.get().findViewById(R.id.drag_grid2);
        AppHarness.idleUntil(() -> chosen.getAdapter().getCount() == 2);
        assertEquals("招聘,求职", cells(chosen));
        assertEquals("", cells(others));
        chosen.performItemClick(chosen.getAdapter().getView(0, null, chosen), 0, 0);
        assertEquals("求职", cells(chosen));
        assertEquals("招聘", cells(others));
        custom.pause();
        assertEquals("42,", custom.get().getSharedPreferences(CommonData.SP_CUSTOMNEWS, Context.MODE_PRIVATE)
                .getString(CommonData.KEY_CUSTOMNEWS_IDS, null));
        assertTrue(CommonStaticData.isCustomed_1);
        custom.stop().destroy();

        // a second visit shows the saved choice (from the cached reply) and gives 招聘 back in second place
        custom = Robolectric.buildActivity(UserCustomActivity.class).setup();
        GridView chosenAgain = custom.get().findViewById(R.id.drag_grid1);
        GridView othersAgain = custom.get().findViewById(R.id.drag_grid2);
        assertEquals("求职", cells(chosenAgain));
        othersAgain.performItemClick(othersAgain.getAdapter().getView(0, null, othersAgain), 0, 0);
        assertEquals("求职,招聘", cells(chosenAgain));
        custom.pause();
        assertEquals("42,41,", custom.get().getSharedPreferences(CommonData.SP_CUSTOMNEWS, Context.MODE_PRIVATE)
                .getString(CommonData.KEY_CUSTOMNEWS_IDS, null));
    }
}
