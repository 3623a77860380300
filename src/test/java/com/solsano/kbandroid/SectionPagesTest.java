/*
 * Opens each section screen directly and checks its tabs, pages and taps. The screens are: the
 * tabs of menu type 6 and of type 99, which has none; the news tabs chosen by title; 团·折, where
 * each tab has its own fragment class; the 快报帮 hub with its food and hotline links; and the food
 * list. The helpers read tab labels from the ScrollingTabsView and switch the pager, running the
 * main looper so the page's fragment and view exist. They also look up a story's id in the
 * server's stored news to compare with the id an article intent carries.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.fragmentitem.FragmentGroupBigItem;
import com.solsano.kbandroid.fragmentitem.FragmentGroupItem;
import com.solsano.kbandroid.fragmentitem.FragmentGroupKBItem;
import com.solsano.kbandroid.ui.BangFoodActivity;
import com.solsano.kbandroid.ui.BangMainActivity;
import com.solsano.kbandroid.ui.BangPublicNavigationActivity;
import com.solsano.kbandroid.ui.BianMActivity;
import com.solsano.kbandroid.ui.GroupNavigationActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.NewsNavigationActivity;
import com.solsano.own.common.CommonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The section pages: tabs of a menu type, the news tabs, 团·折 with its three kinds of page, 快报帮, 美食, 便民. */
@RunWith(AppTestRunner.class)
public class SectionPagesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    private static List<String> tabNames(Activity screen) {
        // The first child of ScrollingTabsView is the row of tab buttons; each label is a Button's
        // text.
        LinearLayout tabs = (LinearLayout) ((ScrollingTabsView) screen.findViewById(R.id.scrolling_tabs)).getChildAt(0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) names.add(((Button) tabs.getChildAt(i)).getText().toString());
        return names;
    }

    private static Fragment page(ViewPager pager, int i) {
        // Switching without a smooth scroll, then idling the main looper, lets the pager attach
        // the fragment, so instantiateItem returns it with its view made.
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
    }

    /** The id of the stored news item with that title. */
    private String idOf(String title) throws Exception {
        JSONArray news = server.data().getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            if (news.getJSONObject(i).getString("newstitle").equals(title)) return news.getJSONObject(i).getString("id");
        }
        // A missing title fails the test with the title named, instead of comparing against a null
        // id.
        throw new AssertionError("no story " + title);
    }

    /** The news id an article intent opens. */
    private static String opened(Intent article) {
        // The target is checked first, so the returned id always comes from an article intent.
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        return article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aMenuCellOpensTheTabsOfItsType() throws Exception {
        // Menu cell 6 leads to the tabbed screen of type 6.
        Intent next = KBQuanTest.tapMenuCell(MainScreenTest.open(), "6");
        assertEquals(BangPublicNavigationActivity.class.getName(), next.getComponent().getClassName());
        BangPublicNavigationActivity food = Robolectric.buildActivity(BangPublicNavigationActivity.class, next).setup().get();
        ViewPager pager = food.findViewById(R.id.pager);
        // The pager is shown only after the type's classes have loaded.
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("美食推荐", "餐厅优惠"), tabNames(food));
        // Page 1 is the second tab, 餐厅优惠, which holds two stories.
        ListView list = ((PullToRefreshListView) page(pager, 1).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 2);
        View row = NewsListTest.news(list).getView(1, null, list);
        assertEquals("西餐厅双人套餐", text(row, R.id.tvTitle));
        row.performClick();
        Intent article = shadowOf(food).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(idOf("西餐厅双人套餐"), opened(article));

        // a type without classes offers a reload
        Intent none = new Intent(food, BangPublicNavigationActivity.class).putExtra(CommonData.INTENT_NAV_TYPEID, "99");
        BangPublicNavigationActivity empty = Robolectric.buildActivity(BangPublicNavigationActivity.class, none).setup().get();
        AppHarness.idleUntil(() -> empty.findViewById(R.id.ibReloading).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theNewsTabsOpenOnTheTabNamed() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewsNavigationActivity.class)
                .putExtra(CommonData.PTABSELECTTITLE, "新闻连环画");
        NewsNavigationActivity news = Robolectric.buildActivity(NewsNavigationActivity.class, start).setup().get();
        ViewPager pager = news.findViewById(R.id.pager);
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals("快报讯", text(news.getWindow().getDecorView(), R.id.tvCenterTitle));
        // 新闻连环画 sits at index 4 among the six tabs, so naming it opens the pager there.
        assertEquals(6, tabNames(news).size());
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void theGroupTabsShowListsBigPicturesAndDeals() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupNavigationActivity.class)
                .putExtra(CommonData.PTABSELECT, 2);
        GroupNavigationActivity group = Robolectric.buildActivity(GroupNavigationActivity.class, start).setup().get();
        ViewPager pager = group.findViewById(R.id.pager);
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals("团·折", text(group.getWindow().getDecorView(), R.id.tvCenterTitle));
        assertEquals(Arrays.asList("团购", "大图团购", "特惠"), tabNames(group));
        assertEquals(2, pager.getCurrentItem());

        // 特惠: the deals with their two prices
        Fragment deals = page(pager, 2);
        assertTrue(deals instanceof FragmentGroupKBItem);
        Gallery gallery = deals.getView().findViewById(R.id.glFuli);
        AppHarness.idleUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
        View deal = gallery.getAdapter().getView(0, null, gallery);
        assertEquals("智能手环特惠", text(deal, R.id.tvQAclassName));
        // Both prices carry a label, a full-width yen sign and a space before the number.
        assertEquals("市场价:￥ 299", text(deal, R.id.tvMarketPrice));
        assertEquals("快报特惠:￥ 159", text(deal, R.id.tvTehuiPrice));

        // 大图团购: the big pictures
        Fragment big = page(pager, 1);
        assertTrue(big instanceof FragmentGroupBigItem);
        ListView bigList = ((PullToRefreshListView) big.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> NewsListTest.news(bigList).getCount() == 2);
        assertEquals("海鲜自助大图团购", text(NewsListTest.news(bigList).getView(0, null, bigList), R.id.newsTitle));

        // 团购: the carousel row, then the list; a tap opens the story tapped
        Fragment first = page(pager, 0);
        assertTrue(first instanceof FragmentGroupItem);
        ListView list = ((PullToRefreshListView) first.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The count is one carousel row at adapter index 0 followed by three stories, so the
        // stories start at index 1.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 1 + 3);
        ListAdapter rows = NewsListTest.news(list);
        assertEquals("火锅团购98元双人餐", text(rows.getView(1, null, list), R.id.newstitle));
        assertEquals("洗车十次卡团购", text(rows.getView(3, null, list), R.id.newstitle));
        // Position is the adapter index plus one for the pull-to-refresh header, and id is the
        // adapter index: row 1 is clicked as position 2, id 1.
        list.performItemClick(rows.getView(1, null, list), 2, 1);
        assertEquals(idOf("火锅团购98元双人餐"), opened(shadowOf(group).getNextStartedActivity()));
        list.performItemClick(rows.getView(3, null, list), 4, 3);
        assertEquals(idOf("洗车十次卡团购"), opened(shadowOf(group).getNextStartedActivity()));

        // only Back leaves
        group.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(group.isFinishing());
        group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(group.isFinishing());
    }

    @Test
    public void theHelpHubLeadsToFoodAndToTheHotlines() throws Exception {
        BangMainActivity hub = Robolectric.buildActivity(BangMainActivity.class).setup().get();
        ViewPager carousel = hub.findViewById(R.id.toppicPager);
        AppHarness.idleUntil(() -> carousel.getVisibility() == View.VISIBLE);
        // The carousel's indicator holds two children.
        assertEquals(2, ((LinearLayout) hub.findViewById(R.id.llIndicator)).getChildCount());
        hub.findViewById(R.id.imageViewMet).performClick();
        Intent food = shadowOf(hub).getNextStartedActivity();
        assertEquals(BangPublicNavigationActivity.class.getName(), food.getComponent().getClassName());
        // The food link opens the same tabbed screen as menu cell 6, with type id 6.
        assertEquals("6", food.getStringExtra(CommonData.INTENT_NAV_TYPEID));
        hub.findViewById(R.id.imageViewBianM).performClick();
        Intent hotlines = shadowOf(hub).getNextStartedActivity();
        assertEquals(BianMActivity.class.getName(), hotlines.getComponent().getClassName());

        BianMActivity bianm = Robolectric.buildActivity(BianMActivity.class, hotlines).setup().get();
        ListView numbers = bianm.findViewById(R.id.lvBianMing);
        // The hotline list is built in the app with nine entries, none fetched.
        assertEquals(9, numbers.getAdapter().getCount());
        View fire = numbers.getAdapter().getView(1, null, numbers);
        assertEquals("火警电话", text(fire, R.id.tvTelTitle));
        numbers.performItemClick(fire, 1, 1);
        // Tapping a number first asks for confirmation, with the number as the message.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("119", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper after the positive click lets the call start before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(bianm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:119", call.getDataString());
    }

    @Test
    public void theFoodListOpensTheStoryTapped() throws Exception {
        BangFoodActivity food = Robolectric.buildActivity(BangFoodActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) food.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The count is one header row at index 0 followed by four stories.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 1 + 4);
        ListAdapter rows = NewsListTest.news(list);
        assertEquals("老城区十大特色小吃", text(rows.getView(1, null, list), R.id.newsTitle));
        // Row 2 is clicked as position 3 and id 2, following the same header offset as the group
        // list.
        list.performItemClick(rows.getView(2, null, list), 3, 2);
        assertEquals(idOf("夏季凉皮哪家强"), opened(shadowOf(food).getNextStartedActivity()));
        // Volume Down does not finish the food screen.
        food.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(food.isFinishing());
    }
}
