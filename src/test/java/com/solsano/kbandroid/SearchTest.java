/*
 * Drives SearchActivity, opened from the picture list's search button, through four searches. A
 * blank keyword is refused with a toast. A keyword with many matches shows a first page of 8, and
 * the footer loads the next page. A second keyword lists only its matches and opens one as an
 * article. A keyword with no match empties the list and shows a toast. Expected counts come from
 * matching() over the server's stored news, not from the app.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.PicturesListActivity;
import com.solsano.kbandroid.ui.SearchActivity;
import com.solsano.own.common.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** A keyword search over the news, its pages, and a result opening the article. */
@RunWith(AppTestRunner.class)
public class SearchTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    /**
     * Counts stored news whose newstitle joined with its summary contains the keyword, giving the
     * total the server should find.
     */
    private int matching(String keyword) throws Exception {
        JSONArray all = server.data().getJSONArray("news");
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject news = all.getJSONObject(i);
            if ((news.optString("newstitle") + news.optString("summary")).contains(keyword)) n++;
        }
        return n;
    }

    @Test
    public void aKeywordFindsTheNewsPagesAndOpensOne() throws Exception {
        PicturesListActivity pictures = Robolectric.buildActivity(PicturesListActivity.class).setup().get();
        pictures.findViewById(R.id.btnRightSearch2).performClick();
        Intent open = shadowOf(pictures).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        EditText keyword = search.findViewById(R.id.etSearchContent);
        ListView list = search.findViewById(R.id.newmainlist);

        // an empty keyword is refused before any request
        keyword.setText("  ");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // A null adapter shows that no results were ever loaded.
        assertEquals(null, NewsListTest.news(list));

        keyword.setText("记者从相关部门获悉");
        search.findViewById(R.id.btnSearch).performClick();
        // The first page holds 8 results.
        AppHarness.idleUntil(() -> NewsListTest.news(list) != null && NewsListTest.news(list).getCount() == 8);
        assertEquals("记者从相关部门获悉", server.lastParams("GetNewsListService").getString("keyword"));
        // The footer is the parent of loadingNormal; clicking it asks for the next page.
        View footer = (View) list.findViewById(R.id.loadingNormal).getParent();
        int all = matching("记者从相关部门获悉");
        // More than 8 matches means a second page exists. With 11 matches the list grows to 11;
        // with 20 it stops at 16, two pages of 8.
        assertTrue(all > 8);
        footer.performClick();
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == Math.min(16, all));

        keyword.setText("图书馆");
        search.findViewById(R.id.btnSearch).performClick();
        int libraries = matching("图书馆");
        // A new keyword replaces the list rather than appending to it: the count equals this
        // keyword's matches alone.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == libraries);
        ListAdapter found = NewsListTest.news(list);
        View row = null;
        for (int i = 0; i < found.getCount(); i++) {
            View r = found.getView(i, null, list);
            assertTrue(((TextView) r.findViewById(R.id.tvTitle)).getText().toString().contains("图书馆"));
            if (((TextView) r.findViewById(R.id.tvTitle)).getText().toString().equals("城南新区图书馆今日开馆")) row = r;
        }
        row.performClick();
        Intent article = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // 城南新区图书馆今日开馆 is stored under id 100.
        assertEquals("100", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        keyword.setText("火星");
        search.findViewById(R.id.btnSearch).performClick();
        // A keyword with no match leaves an empty adapter, not a null one, and a toast says
        // nothing was found.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 0);
        assertEquals("没有找到相关新闻", ShadowToast.getTextOfLatestToast());
    }
}
