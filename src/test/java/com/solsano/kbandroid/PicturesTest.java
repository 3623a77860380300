/*
 * Checks ShowPicsActivity when it is opened from an article, from the picture tab, from the
 * picture list and from the waterfall view, along with how those lists page. viewer builds the
 * picture viewer from an intent and waits until its pager has pictures. pictureNews counts the
 * stored picture-type news, which is the total a fully loaded list must reach. The list tests load
 * their next page with a footer click or with flings and then follow a tap into the viewer. The
 * server's lastParams shows which id or page index each request asked for.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.fragmentitem.FragmentPicsItem;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.PicturesListActivity;
import com.solsano.kbandroid.ui.PicturesListActivityFall;
import com.solsano.kbandroid.ui.ShowPicsActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.CustomTools;

import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** The picture viewer in its two modes; the picture lists that open it. */
@RunWith(AppTestRunner.class)
public class PicturesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The number of stored news of the picture type (newstypeid {$}2{$}). */
    private int pictureNews() throws Exception {
        JSONArray all = server.data().getJSONArray("news");
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            // optString gives an empty string when newstypeid is missing, so such news are not
            // counted. An id that carries the {$}2{$} marker among others is counted.
            if (all.getJSONObject(i).optString("newstypeid").contains("{$}2{$}")) n++;
        }
        return n;
    }

    /** ShowPicsActivity opened by intent, once its pictures are there. */
    private static ShowPicsActivity viewer(Intent intent) throws Exception {
        ShowPicsActivity pics = Robolectric.buildActivity(ShowPicsActivity.class, intent).setup().get();
        ViewPager pager = pics.findViewById(R.id.picsViewpager);
        // The pictures load after start, so the viewer is only returned once its pager adapter
        // reports at least one page.
        AppHarness.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return pics;
    }

    @Test
    public void theArticlesPicturesSwipeWithTheirCaptions() throws Exception {
        NewsDetailActivity article = ArticleTest.open(100);
        LinearLayout body = article.findViewById(R.id.llnewsContent);
        // The picture view is taken from the second child of the article's content layout.
        body.getChildAt(1).findViewById(R.id.ivNewsPic).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        // The INTENT_ACTIVITY extra tells the viewer that it was opened from an article.
        assertEquals(CommonData.INTENT_NEWDETAIL, intent.getStringExtra(CommonData.INTENT_ACTIVITY));
        ShowPicsActivity pics = viewer(intent);
        // The counter reads position + 1 over the total, so page 0 of 3 shows 1/3.
        assertEquals("1/3", text(pics, R.id.tvNum));
        assertEquals("图书馆外景", text(pics, R.id.tvPicTitle));
        assertEquals("新馆外观", text(pics, R.id.tvPicSummary));
        ((ViewPager) pics.findViewById(R.id.picsViewpager)).setCurrentItem(2);
        assertEquals("3/3", text(pics, R.id.tvNum));
        assertEquals("自习区", text(pics, R.id.tvPicTitle));
        assertEquals("三百个座位的自习区", text(pics, R.id.tvPicSummary));

        // a start index given with the list
        intent.putExtra(CommonData.INTENT_PICSSELECT, Integer.valueOf(1));
        // The same intent is reused with INTENT_PICSSELECT set to 1. The viewer then starts at
        // index 1, shown as 2/3.
        assertEquals("2/3", text(viewer(intent), R.id.tvNum));
    }

    @Test
    public void thePictureTabOpensTheViewerWhichFetchesTheNews() throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(4);
        // The always-true condition only gives AppHarness.idleUntil one pass before the tab's
        // fragment is looked up.
        AppHarness.idleUntil(() -> true);
        FragmentPicsItem page = (FragmentPicsItem) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 4);
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 8);
        View row = NewsListTest.news(list).getView(0, null, list);
        assertEquals("航拍古城日落", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), intent.getComponent().getClassName());

        ShowPicsActivity pics = viewer(intent);
        // The row passes the news id to the viewer. lastParams shows that the viewer itself
        // fetched news 30 from GetNewsService.
        assertEquals("30", server.lastParams("GetNewsService").getString("id"));
        assertEquals("1/3", text(pics, R.id.tvNum));
        assertEquals("航拍古城日落", text(pics, R.id.tvPicTitle));
        assertEquals("航拍古城日落（1）", text(pics, R.id.tvPicSummary));

        // two flings while page 2 loads ask for it once; at the end a fling asks nothing (a request
        // would turn the footer to its loading state at once)
        NewsListTest.flingToEnd(list);
        // The second fling comes while page 2 is still loading. The last request still asks for
        // page index 2, so it was not asked for again.
        NewsListTest.flingToEnd(list);
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() > 8);
        assertEquals(2, server.lastParams("GetNewsListService").getInt("pageindex"));
        NewsListTest.flingToEnd(list);
        // Once all pages are in, a fling leaves the footer in its loadingOut state, which shows
        // that no request started.
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadingOut).getVisibility());
    }

    @Test
    public void thePictureListPagesAndOpensTheViewer() throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        // The intent for PicturesListActivity comes from CustomTools.jumpTo.
        Intent open = CustomTools.jumpTo(main, 2, 7);
        PicturesListActivity list = Robolectric.buildActivity(PicturesListActivity.class, open).setup().get();
        assertEquals("图闻", text(list, R.id.tvCenterTitle));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == 8);
        ListAdapter news = NewsListTest.news(rows);
        View first = news.getView(0, null, rows);
        assertEquals("航拍古城日落", ((TextView) first.findViewById(R.id.newsTitle)).getText().toString());
        // The comment line shows news 30's commentnum followed by a suffix, with 0 when the field
        // is missing.
        assertEquals(ArticleTest.news(server, 30).optInt("commentnum") + " 跟帖", ((TextView) first.findViewById(R.id.newsCommentTotal)).getText().toString());

        View footer = (View) rows.findViewById(R.id.loadingNormal).getParent();
        footer.performClick();
        // The footer click loads the next page, and the list must then hold every picture-type
        // news in the store.
        int all = pictureNews();
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == all);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadingOut).getVisibility());

        // the list's position counts its pull header
        rows.performItemClick(first, 1, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped news title travels to the viewer as an extra.
        assertEquals("航拍古城日落", intent.getStringExtra(CommonData.INTENT_NEWS_TITLE));
        assertEquals("1/3", text(viewer(intent), R.id.tvNum));

        // The search button's target is compared by class name as a string.
        list.findViewById(R.id.btnRightSearch2).performClick();
        assertEquals("com.solsano.kbandroid.ui.SearchActivity",
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flingsToThePictureListsEndAskForEachPageOnce() throws Exception {
        Intent open = CustomTools.jumpTo(MainScreenTest.open(), 2, 7);
        PicturesListActivity list = Robolectric.buildActivity(PicturesListActivity.class, open).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == 8);
        NewsListTest.flingToEnd(rows);
        NewsListTest.flingToEnd(rows);
        // The total is read after the flings and before the wait, and the wait ends only when the
        // list holds all picture-type news.
        int all = pictureNews();
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == all);
        // Two flings during loading still leave page index 2 as the last page asked for.
        assertEquals(2, server.lastParams("GetNewsListService").getInt("pageindex"));
        // a request would turn the footer to its loading state at once
        NewsListTest.flingToEnd(rows);
        assertEquals(View.VISIBLE, rows.findViewById(R.id.loadingOut).getVisibility());
    }

    @Test
    public void theWaterfallPagesAndOpensTheViewer() throws Exception {
        PicturesListActivityFall fall = Robolectric.buildActivity(PicturesListActivityFall.class).setup().get();
        XListView waterfall = fall.findViewById(R.id.waterfall_1);
        AppHarness.idleUntil(() -> waterfall.getAdapter().getCount() == 8);
        // The waterfall keeps its cell views in the private field itemViews, which the test reads
        // by reflection to reach the cells directly.
        List<View> cells = ReflectionHelpers.getField(waterfall, "itemViews");
        // The waterfall cell shows its title with a prefix in front of it.
        assertEquals("标题：航拍古城日落", ((TextView) cells.get(0).findViewById(R.id.newsTitle)).getText().toString());

        // The load-more footer is the waterfall's private footer field, and a click on it fetches
        // the next page.
        View more = ReflectionHelpers.getField(waterfall, "footer");
        more.performClick();
        int all = pictureNews();
        AppHarness.idleUntil(() -> waterfall.getAdapter().getCount() == all);

        cells.get(1).performClick();
        Intent intent = shadowOf(fall).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), intent.getComponent().getClassName());
        // The second cell belongs to news 31. The viewer opened from it then shows that news's
        // first picture title.
        assertEquals("31", intent.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
        assertEquals("秦岭深处的云海", text(viewer(intent), R.id.tvPicTitle));
    }
}
