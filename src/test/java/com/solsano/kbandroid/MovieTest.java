package com.solsano.kbandroid;

import static com.solsano.kbandroid.JobsTest.list;
import static com.solsano.kbandroid.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.solsano.kbandroid.fragmentitem.FragmentMovieItem;
import com.solsano.kbandroid.fragmentitem.FragmentMovieNewsItem;
import com.solsano.kbandroid.fragmentitem.FragmentMovieQuanItem;
import com.solsano.kbandroid.ui.MovieNavigationActivity;
import com.solsano.kbandroid.ui.MovieQuanDetailActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J30: films, cinemas and film news tabs; a cinema's showtimes. */
@RunWith(AppTestRunner.class)
public class MovieTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void filmsCinemasAndFilmNewsFromTheMenu() throws Exception {
        MovieNavigationActivity movies = JobsTest.start(MovieNavigationActivity.class, JobsTest.fromMenu("7"));
        assertEquals("电影,电影院,微影", String.join(",", JobsTest.tabs(movies)));
        ViewPager pager = movies.findViewById(R.id.pager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();

        ListView films = list((FragmentMovieItem) pages.instantiateItem(pager, 0));
        AppHarness.idleUntil(() -> NewsListTest.news(films).getCount() == 8);
        ((View) films.findViewById(R.id.loadingNormal).getParent()).performClick();
        AppHarness.idleUntil(() -> NewsListTest.news(films).getCount() == 10);
        View film = NewsListTest.news(films).getView(0, null, films);
        assertEquals("长城", text(film, R.id.newsTitle));
        assertEquals("导演：张艺谋", text(film, R.id.tvDirector));
        assertEquals("主演：马特·达蒙、景甜", text(film, R.id.tvActor));
        assertEquals("上映时间：2016-12-16", text(film, R.id.tvShowTime));
        assertEquals("评分：7.5", text(film, R.id.tvFilmScore));
        assertEquals("评分：暂无", text(NewsListTest.news(films).getView(2, null, films), R.id.tvFilmScore));
        View plain = NewsListTest.news(films).getView(9, null, films);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.tvSummary).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.tvDirector).getVisibility());
        // position 0 is the pull header
        films.performItemClick(film, 1, 1);
        Intent article = shadowOf(movies).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("612", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        pager.setCurrentItem(1);
        ListView cinemas = list((FragmentMovieQuanItem) pages.instantiateItem(pager, 1));
        AppHarness.idleUntil(() -> NewsListTest.news(cinemas).getCount() == 2);
        View cinema = NewsListTest.news(cinemas).getView(1, null, cinemas);
        assertEquals("曲江国际影城", text(cinema, R.id.tvYuanName));
        assertEquals("曲江新区雁塔南路9号", text(cinema, R.id.tvYuanAddress));
        cinemas.performItemClick(cinema, 2, 2);
        Intent detail = shadowOf(movies).getNextStartedActivity();
        assertEquals(MovieQuanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("623", detail.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        pager.setCurrentItem(2);
        ListView filmNews = list((FragmentMovieNewsItem) pages.instantiateItem(pager, 2));
        AppHarness.idleUntil(() -> NewsListTest.news(filmNews).getCount() == 3);
    }
}
