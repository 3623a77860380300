/*
 * Checks the film section opened from menu entry 7. Its three tabs are pages of one ViewPager, and
 * the test asks that pager's FragmentStatePagerAdapter for each fragment. Each fragment's list
 * fills from the server's news lists. The films tab pages through its footer, and its rows show
 * director, cast, date and score or only a summary; a tap opens the article. The cinemas tab opens
 * MovieQuanDetailActivity, whose call button and showtimes are checked, and the test ends by
 * showing that a fling on the fully loaded cinema list asks for nothing more.
 */
package com.solsano.kbandroid;

import static com.solsano.kbandroid.JobsTest.list;
import static com.solsano.kbandroid.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.solsano.kbandroid.fragmentitem.FragmentMovieItem;
import com.solsano.kbandroid.fragmentitem.FragmentMovieNewsItem;
import com.solsano.kbandroid.fragmentitem.FragmentMovieQuanItem;
import com.solsano.kbandroid.ui.MovieNavigationActivity;
import com.solsano.kbandroid.ui.MovieQuanDetailActivity;
import com.solsano.kbandroid.ui.MovieWebActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.SearchActivity;
import com.solsano.own.common.CommonData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** Films, cinemas and film news tabs; a cinema's showtimes. */
@RunWith(AppTestRunner.class)
public class MovieTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void filmsCinemasAndFilmNewsFromTheMenu() throws Exception {
        // JobsTest.start with fromMenu("7") opens the activity as menu entry 7 would; tabs returns
        // the tab titles in order.
        MovieNavigationActivity movies = JobsTest.start(MovieNavigationActivity.class, JobsTest.fromMenu("7"));
        assertEquals("电影,电影院,微影", String.join(",", JobsTest.tabs(movies)));
        ViewPager pager = movies.findViewById(R.id.pager);
        // instantiateItem on this adapter returns the fragment at a position, which is how each
        // tab's list is reached below.
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();

        movies.findViewById(R.id.btnRightSearch2).performClick();
        // The search button's started activity is read at once, before a later click queues
        // another.
        assertEquals(SearchActivity.class.getName(), shadowOf(movies).getNextStartedActivity().getComponent().getClassName());
        ListView films = list((FragmentMovieItem) pages.instantiateItem(pager, 0));
        // all is the number of films the server holds under category 7, so the second page may add
        // fewer than 8.
        int all = JobsTest.count(server, "7", null);
        AppHarness.idleUntil(() -> NewsListTest.news(films).getCount() == 8);
        ((View) films.findViewById(R.id.loadingNormal).getParent()).performClick();
        // The footer click loads page two: with 20 films the count becomes 16, and with 11 it
        // stops at 11, hence Math.min(16, all).
        AppHarness.idleUntil(() -> NewsListTest.news(films).getCount() == Math.min(16, all));
        int at = JobsTest.row(films, R.id.newsTitle, "长城");
        View film = NewsListTest.news(films).getView(at, null, films);
        assertEquals("导演：张艺谋", text(film, R.id.tvDirector));
        assertEquals("主演：马特·达蒙、景甜", text(film, R.id.tvActor));
        assertEquals("上映时间：2016-12-16", text(film, R.id.tvShowTime));
        assertEquals("评分：7.5", text(film, R.id.tvFilmScore));
        // A film without a score shows 暂无 in place of a number.
        View unrated = NewsListTest.news(films).getView(JobsTest.row(films, R.id.newsTitle, "摆渡人"), null, films);
        assertEquals("评分：暂无", text(unrated, R.id.tvFilmScore));
        // A row without film details shows its summary and hides the director line.
        View plain = NewsListTest.news(films).getView(JobsTest.row(films, R.id.newsTitle, "老电影修复版重映"), null, films);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.tvSummary).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.tvDirector).getVisibility());
        // position 0 is the pull header
        films.performItemClick(film, 1 + at, 1 + at);
        Intent article = shadowOf(movies).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The article intent carries the film's news id as a Serializable extra, compared through
        // toString.
        assertEquals("612", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        pager.setCurrentItem(1);
        ListView cinemas = list((FragmentMovieQuanItem) pages.instantiateItem(pager, 1));
        int halls = JobsTest.count(server, "13", null);
        // Unlike films, the cinema list waits for every hall counted under category 13 to show
        // after loading.
        AppHarness.idleUntil(() -> NewsListTest.news(cinemas).getCount() == halls);
        at = JobsTest.row(cinemas, R.id.tvYuanName, "曲江国际影城");
        View cinema = NewsListTest.news(cinemas).getView(at, null, cinemas);
        assertEquals("曲江新区雁塔南路9号", text(cinema, R.id.tvYuanAddress));
        // As with films, 1 + at skips the pull header.
        cinemas.performItemClick(cinema, 1 + at, 1 + at);
        Intent detail = shadowOf(movies).getNextStartedActivity();
        assertEquals(MovieQuanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("623", detail.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        MovieQuanDetailActivity quan = JobsTest.start(MovieQuanDetailActivity.class, detail);
        // rlloading being hidden marks the detail as loaded; the labels below are read from the
        // whole window.
        AppHarness.idleUntil(() -> quan.findViewById(R.id.rlloading).getVisibility() == View.GONE);
        assertEquals("曲江国际影城", JobsTest.text(quan.getWindow().getDecorView(), R.id.tvName));
        assertEquals("地址：曲江新区雁塔南路9号", JobsTest.text(quan.getWindow().getDecorView(), R.id.tvAddress));
        assertEquals("电话：029-88880002", JobsTest.text(quan.getWindow().getDecorView(), R.id.tvPhone));
        assertEquals("营业时间：09:30-23:30", JobsTest.text(quan.getWindow().getDecorView(), R.id.tvTime));
        quan.findViewById(R.id.btnPhone).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("029-88880002", shadowOf(call).getMessage().toString());
        // The positive button dials: once the looper has run, an ACTION_CALL intent with the tel:
        // URI of the number shown in the dialog has been started.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(quan).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:029-88880002", dial.getDataString());
        ListView showings = quan.findViewById(R.id.lvMovie);
        // One film shows at this cinema, with two times; the second, at index 1, is 19:30.
        assertEquals(1, showings.getAdapter().getCount());
        View showing = showings.getAdapter().getView(0, null, showings);
        assertEquals("摆渡人", JobsTest.text(showing, R.id.tvMovieName));
        assertEquals("爱情", JobsTest.text(showing, R.id.tvMovieType));
        GridView times = showing.findViewById(R.id.gvTime);
        assertEquals(2, times.getAdapter().getCount());
        assertEquals("19:30", JobsTest.text(times.getAdapter().getView(1, null, times), R.id.tvMovieTime));

        pager.setCurrentItem(2);
        ListView filmNews = list((FragmentMovieNewsItem) pages.instantiateItem(pager, 2));
        int filmNewsCount = JobsTest.count(server, "31", null);
        // The third tab loads the film-news list; the test waits for the count the server gives
        // for category 31.
        AppHarness.idleUntil(() -> NewsListTest.news(filmNews).getCount() == filmNewsCount);

        // every cinema is shown: a fling to the end of their list asks for nothing more
        JSONObject asked = server.lastParams("GetNewsListService");
        // The footer's loadingOut view turning visible is the list's end state. assertSame then
        // shows that the last recorded GetNewsListService parameters are still the ones from
        // before the fling, so the fling sent no new request.
        View hallsFooter = (View) cinemas.findViewById(R.id.loadingNormal).getParent();
        NewsListTest.flingToEnd(cinemas);
        AppHarness.idleUntil(() -> hallsFooter.findViewById(R.id.loadingOut).getVisibility() == View.VISIBLE);
        assertSame(asked, server.lastParams("GetNewsListService"));
    }

    @Test
    public void theFilmPageKeepsATappedLink() {
        // 查电影 (MovieWebActivity, started by nothing): a link tapped in the page opens in its
        // WebView, whose back and forward buttons then have pages to go to
        MovieWebActivity page = Robolectric.buildActivity(MovieWebActivity.class).setup().get();
        WebView web = page.findViewById(R.id.mWebView);
        // The page opens on the film site's mobile home page.
        assertEquals("http://m.mtime.cn/", shadowOf(web).getLastLoadedUrl());
        // A false return means the app does not take over the tapped link, so the WebView loads it
        // into its own history.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.mtime.cn/news/"));
    }
}
