/*
 * Starts the two older home activities through Robolectric's full lifecycle and checks what they
 * show from the server data and where their taps lead. setUp resets the server and the device, and
 * it fixes the location held in CommonData's static fields, so the weather lookups always use the
 * same city. Each test waits with AppHarness.idleUntil until the background loads have filled the
 * views. After each tap, it reads the next started activity from the shadow of the home activity,
 * which also takes that intent off the queue. Each test ends by pausing, stopping and destroying
 * the activity.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solsano.kbandroid.ui.BangPublicNavigationActivity;
import com.solsano.kbandroid.ui.FavoriteActivity;
import com.solsano.kbandroid.ui.MainActivity;
import com.solsano.kbandroid.ui.MainActivityOld;
import com.solsano.kbandroid.ui.NewsBrokenActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.SettingsActivity;
import com.solsano.kbandroid.ui.WeatherActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The two older home screens, started as Android would, with their carousel, lists, weather and buttons. */
@RunWith(AppTestRunner.class)
public class OldHomeTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.device();
        // These static fields outlive a single test, so they are set again before every test, and
        // the PM value is cleared each time.
        CommonData.LOCATION_PROVINCE = "陕西省";
        CommonData.LOCATION_CITY = "西安市";
        CommonData.LOCATION_DISTRICT = "雁塔区";
        CommonData.LOCATION_PM = null;
    }

    @Test
    public void theOldestHomeShowsWeatherAndAirQualityInTurnHeadlinesAndOpensItsSquares() throws Exception {
        ActivityController<MainActivityOld> controller = Robolectric.buildActivity(MainActivityOld.class).setup();
        MainActivityOld home = controller.get();
        TextView temperature = home.findViewById(R.id.tvLitTemperature);
        TextView place = home.findViewById(R.id.tvLitLocation);
        // The small weather view shows two readings in turn: first the temperature range with the
        // city name, then the air-quality index with its label. The two waits follow that order,
        // and the second one depends on the view actually switching.
        AppHarness.idleUntil(() -> "32℃-21℃".equals(temperature.getText().toString()));
        assertEquals("西安市", place.getText().toString());
        // getCreatedFromResId tells which drawable resource the background came from, here the
        // cloudy-weather icon.
        assertEquals(R.drawable.wt_duoyun_s, shadowOf(home.findViewById(R.id.ivLitImage).getBackground()).getCreatedFromResId());
        AppHarness.idleUntil(() -> "85".equals(temperature.getText().toString()));
        assertEquals("空气质量", place.getText().toString());
        // Besides being shown, the index is also saved to shared preferences under
        // SPPMINFO/SPPMAQI, which is read back here.
        assertEquals("85", UtilTools.getStringSharedPreferences(home, CommonData.SPPMINFO, CommonData.SPPMAQI, ""));

        ViewPager carousel = home.findViewById(R.id.toppicPager);
        // The carousel is filled asynchronously, so the wait needs both the adapter and at least
        // one child page.
        AppHarness.idleUntil(() -> carousel.getAdapter() != null && carousel.getChildCount() > 0);
        // The adapter's count is checked as the product 3 * 9999 = 29997.
        assertEquals(3 * 9999, carousel.getAdapter().getCount());
        // the headlines of type 4 come in turn; a tap opens the one shown
        TextSwitcher switcher = home.findViewById(R.id.textMySwitcher);
        // The headline text arrives after a load, so the test waits until the current switcher
        // view is no longer empty.
        AppHarness.idleUntil(() -> ((TextView) switcher.getCurrentView()).getText().length() > 0);
        String shown = ((TextView) switcher.getCurrentView()).getText().toString();
        switcher.performClick();
        Intent headline = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), headline.getComponent().getClassName());
        JSONObject news = null;
        // Looks up the stored news whose title equals the shown headline. If titles repeat, the
        // last match wins. If none matches, news stays null and the next assertion throws.
        JSONArray all = AppHarness.server().data().getJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("newstitle").equals(shown)) news = all.getJSONObject(i);
        }
        assertEquals(news.getString("id"), headline.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
        // The stored type id keeps the type wrapped in {$} markers, so type 4 reads as {$}4{$}.
        assertEquals("{$}4{$}", news.getString("newstypeid"));
        // Only the target activity of the carousel tap is checked, not which article it opens.
        carousel.getChildAt(0).findViewById(R.id.ivToppic).performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());

        // Each pair holds a view id and the activity class that a click on that view must start.
        Object[][] buttons = {{R.id.LlViewLeft, WeatherActivity.class}, {R.id.btSetting, SettingsActivity.class},
                {R.id.btnRightBroken, NewsBrokenActivity.class}, {R.id.squareLove, FavoriteActivity.class},
                {R.id.squareMet, BangPublicNavigationActivity.class}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theOlderHomeListsTypeFourNewsPagesOnPullUpAndShowsTheMenuCells() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        ListView list = home.findViewById(R.id.listViewInScroll1);
        // The list of type-4 news shows its first page of 8 once loaded.
        AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        assertEquals("城市快报四大板块改版上线",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle)).getText().toString());
        ViewPager carousel = home.findViewById(R.id.toppicPager);
        AppHarness.idleUntil(() -> carousel.getAdapter() != null);
        assertEquals(3 * 9999, carousel.getAdapter().getCount());

        // The listener is read from the private field mOnRefreshListener2 of the pull-to-refresh
        // scroll view and called directly, instead of dragging. Passing null is enough for the
        // listener to ask for the next page, which brings the list to 10.
        PullToRefreshBase.OnRefreshListener2<?> pull = ReflectionHelpers.getField(
                home.findViewById(R.id.pull_refresh_scrollview), "mOnRefreshListener2");
        pull.onPullUpToRefresh(null);
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 10);
        list.getAdapter().getView(9, null, list).performClick();
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ViewPager cells = home.findViewById(R.id.gridViewPager);
        AppHarness.idleUntil(() -> cells.getAdapter().getCount() > 0 && cells.getChildCount() > 0);
        // 13 menu cells: three full pages of four and the 13th on a fourth page
        assertEquals(4, cells.getAdapter().getCount());
        // instantiateItem builds page index 3 without swiping to it. That page holds 13 - 3 * 4 =
        // 1 cell.
        View last = (View) cells.getAdapter().instantiateItem(cells, 3);
        assertEquals(1, ((GridView) last.findViewById(R.id.gridViewInScroll)).getAdapter().getCount());
        GridView first = cells.getChildAt(0).findViewById(R.id.gridViewInScroll);
        // The first cell of the first page leads to BangPublicNavigationActivity.
        first.getAdapter().getView(0, null, first).performClick();
        assertEquals(BangPublicNavigationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ivLeft).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ivRight).performClick();
        assertEquals(NewsBrokenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
