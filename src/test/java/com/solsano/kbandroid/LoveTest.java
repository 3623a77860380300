package com.solsano.kbandroid;

import static com.solsano.kbandroid.JobsTest.list;
import static com.solsano.kbandroid.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solsano.kbandroid.fragmentitem.FragmentLoveGuestItem;
import com.solsano.kbandroid.fragmentitem.FragmentNewsItem;
import com.solsano.kbandroid.ui.LoveNavigationActivity;
import com.solsano.kbandroid.ui.LoveRegisterActivity;
import com.solsano.kbandroid.ui.LoveSearchActivity;
import com.solsano.kbandroid.ui.LoveSearchResultActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** J29: the dating classes as tabs, their guests, the bottom bar, search by conditions. */
@RunWith(AppTestRunner.class)
public class LoveTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void datingClassesShowTheirGuestsAndTheBottomBarLeadsOn() throws Exception {
        LoveNavigationActivity love = JobsTest.start(LoveNavigationActivity.class, JobsTest.fromMenu("29"));
        ViewPager pager = love.findViewById(R.id.pager);
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals("男嘉宾,女嘉宾,快爱资讯", String.join(",", JobsTest.tabs(love)));
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(2) instanceof FragmentNewsItem);

        ListView men = list((FragmentLoveGuestItem) pages.instantiateItem(pager, 0));
        AppHarness.idleUntil(() -> NewsListTest.news(men).getCount() == 8);
        ((View) men.findViewById(R.id.loadingNormal).getParent()).performClick();
        AppHarness.idleUntil(() -> NewsListTest.news(men).getCount() == 9);
        View guest = NewsListTest.news(men).getView(1, null, men);
        assertEquals("昵称：稳重大叔", text(guest, R.id.tvGuestNickname));
        assertEquals("年龄：41", text(guest, R.id.tvGuestAge));
        assertEquals("学历：硕士", text(guest, R.id.tvGuestDegree));
        assertEquals("职业：教师", text(guest, R.id.tvGuestJob));
        assertEquals("身高：172cm", text(guest, R.id.tvGuestStature));
        assertEquals("月收入：8000", text(guest, R.id.tvGuestSalary));
        assertEquals("1", text(guest, R.id.tvSupport));
        // position 0 is the pull header
        men.performItemClick(guest, 2, 2);
        Intent detail = shadowOf(love).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("628", detail.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        love.findViewById(R.id.btnRegister).performClick();
        assertEquals(LoveRegisterActivity.class.getName(), shadowOf(love).getNextStartedActivity().getComponent().getClassName());
        love.findViewById(R.id.btnSearch).performClick();
        assertEquals(LoveSearchActivity.class.getName(), shadowOf(love).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFindsTheGuestsMeetingTheConditionsOrNone() throws Exception {
        LoveSearchActivity search = JobsTest.start(LoveSearchActivity.class, new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), LoveSearchActivity.class));
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("请选择搜索条件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        search.findViewById(R.id.btnMale).performClick();
        ((RadioButton) search.findViewById(R.id.rbtnAge2530)).setChecked(true);
        ((RadioButton) search.findViewById(R.id.rbtnEduben)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        LoveSearchResultActivity result = JobsTest.start(LoveSearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        ListView found = ((com.handmark.pulltorefresh.library.PullToRefreshListView) result.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> NewsListTest.news(found).getCount() == 2);
        assertEquals("昵称：阳光男孩", text(NewsListTest.news(found).getView(0, null, found), R.id.tvGuestNickname));
        assertEquals("昵称：文艺青年", text(NewsListTest.news(found).getView(1, null, found), R.id.tvGuestNickname));
        assertEquals("66", server.lastParams("GetNewsListService").getString("newsclassid"));

        search.findViewById(R.id.btnFemale).performClick();
        ((RadioButton) search.findViewById(R.id.rbtnAge40up)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        LoveSearchResultActivity none = JobsTest.start(LoveSearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        ListView empty = ((com.handmark.pulltorefresh.library.PullToRefreshListView) none.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        View footer = (View) empty.findViewById(R.id.loadingOut).getParent();
        AppHarness.idleUntil(() -> footer.findViewById(R.id.loadingOut).getVisibility() == View.VISIBLE);
        assertEquals(0, NewsListTest.news(empty).getCount());
        assertEquals("67", server.lastParams("GetNewsListService").getString("newsclassid"));
    }
}
