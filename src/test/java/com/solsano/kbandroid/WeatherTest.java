/*
 * Checks how a location is found or chosen and how the weather for it is shown. The location
 * screen writes the static province, city and district in CommonData, starts WeatherActivity and
 * finishes itself. openWeather takes that started intent, builds the weather screen and waits
 * until its week list has loaded. The weather code comes from the district when the district has
 * one of its own, otherwise from the city. Tests also check the places list with weather pictures
 * and the main screen's weather icon, which follows the static WeatherTools.description once the
 * city's weather has arrived.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.ui.ActualSceneryActivity;
import com.solsano.kbandroid.ui.LocationActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.WeatherActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.WeatherTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Locating or choosing a city, the week's weather of its code, the places with weather pictures. */
@RunWith(AppTestRunner.class)
public class WeatherTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.device();
        // The location is static, shared state; clearing it keeps one test's city from showing up
        // in the next.
        CommonData.LOCATION_PROVINCE = CommonData.LOCATION_CITY = CommonData.LOCATION_DISTRICT = null;
    }

    @Test
    public void aNewFixShowsTheWeekOfTheLocatedCity() throws Exception {
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // Asking for a new fix ends with the location screen finishing after it has started the
        // weather screen.
        location.findViewById(R.id.btnReLocation).performClick();
        AppHarness.idleUntil(location::isFinishing);
        assertEquals("西安市", CommonData.LOCATION_CITY);
        // 雁塔区 has no weather code of its own: the city's is used
        WeatherActivity weather = openWeather(location);
        assertEquals("西安市", text(weather, R.id.tvCenterTitle));
        assertEquals("32℃~21℃", text(weather, R.id.tvTodayTemperature));
        assertEquals("多云转晴", text(weather, R.id.tvTodayDescription));
        assertEquals("东北风3-4级", text(weather, R.id.tvTodayWindpower));
        ListView days = weather.findViewById(R.id.lvWeatherWeek);
        // Five rows for the coming days, separate from today's fields above; row 0 is tomorrow.
        assertEquals(5, days.getAdapter().getCount());
        View tomorrow = days.getAdapter().getView(0, null, days);
        assertEquals("33℃~22℃", ((TextView) tomorrow.findViewById(R.id.tvWeatherTemperature)).getText().toString());
        assertEquals("雷阵雨", ((TextView) days.getAdapter().getView(1, null, days)
                .findViewById(R.id.tvWeatherDescription)).getText().toString());
        // The day's weather picture is the view's background, compared by the resource it was made
        // from.
        assertEquals(R.drawable.wt_qing_l, shadowOf(tomorrow.findViewById(R.id.ivWeatherPic).getBackground())
                .getCreatedFromResId());

        // The right-hand button leads back to choosing a location.
        weather.findViewById(R.id.btnRightText).performClick();
        assertEquals(LocationActivity.class.getName(), shadowOf(weather).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenDistrictWithACodeBeatsItsCityAndACityWithoutDistrictsIsTakenAtOnce() throws Exception {
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // The city dialog lists 3 cities; choosing item 0, 西安市, opens its 4 districts, and item 3,
        // 长安区, has its own code.
        location.findViewById(R.id.btnSetCity).performClick();
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, cities.getListView().getCount());
        assertEquals("西安市", cities.getListView().getItemAtPosition(0));
        shadowOf(cities).clickOnItem(0);
        AlertDialog districts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, districts.getListView().getCount());
        assertEquals("长安区", districts.getListView().getItemAtPosition(3));
        shadowOf(districts).clickOnItem(3);
        // The province is set from the chosen city without a dialog of its own.
        assertEquals("陕西省", CommonData.LOCATION_PROVINCE);
        WeatherActivity weather = openWeather(location);
        // The title is the district, and its 31℃~20℃ differs from the city's 32℃~21℃, so the
        // district's code was used.
        assertEquals("长安区", text(weather, R.id.tvCenterTitle));
        assertEquals("31℃~20℃", text(weather, R.id.tvTodayTemperature));

        location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // A new location screen shows the remembered province, city and district joined as its
        // relocation text.
        assertEquals("陕西省西安市长安区", text(location, R.id.btnReLocation));
        location.findViewById(R.id.btnSetCity).performClick();
        // City 2 has no districts, so no district dialog follows: the district becomes "" and the
        // weather opens at once.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("", CommonData.LOCATION_DISTRICT);
        weather = openWeather(location);
        assertEquals("延安市", text(weather, R.id.tvCenterTitle));
        assertEquals("27℃~14℃", text(weather, R.id.tvTodayTemperature));
    }

    @Test
    public void thePlacesWithWeatherPicturesOpenTheirWeather() throws Exception {
        ActualSceneryActivity scenery = Robolectric.buildActivity(ActualSceneryActivity.class).setup().get();
        ListView places = scenery.findViewById(R.id.lvActualScenery);
        AppHarness.idleUntil(() -> places.getAdapter() != null);
        // The places are listed in this order.
        String[] names = {"西安", "长安", "延安", "宝鸡"};
        assertEquals(names.length, places.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) places.getAdapter().getView(i, null, places)
                    .findViewById(R.id.tvRegionName)).getText().toString());
        }
        // Row 3 passes its name, 宝鸡, to the weather screen under "name".
        shadowOf(places).performItemClick(3);
        Intent next = shadowOf(scenery).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("宝鸡", next.getStringExtra("name"));
        // The right button opens location picking for a result.
        scenery.findViewById(R.id.btnRight).performClick();
        assertEquals(LocationActivity.class.getName(),
                shadowOf(scenery).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theMainScreensWeatherIconFollowsTheCitysWeatherOnceItHasCome() throws Exception {
        // Without a known description the main screen falls back to the default sunny icon.
        WeatherTools.description = null;
        CommonData.LOCATION_CITY = "宝鸡市";
        MainNavigationActivity main = MainScreenTest.open();
        // nothing known yet: the default icon, and the city's weather is asked
        assertEquals(R.drawable.wt_qing_s, shadowOf(((ImageView) main.findViewById(R.id.ivWeatherShow)).getDrawable())
                .getCreatedFromResId());
        // The city's weather request sets the static description when its answer arrives.
        AppHarness.idleUntil(() -> WeatherTools.description != null);
        assertEquals("小雨", WeatherTools.description);
        // A fresh main screen reads the now-known description and shows the small icon for 小雨.
        main = MainScreenTest.open();
        assertEquals(R.drawable.wt_xiaoyu_s, shadowOf(((ImageView) main.findViewById(R.id.ivWeatherShow)).getDrawable())
                .getCreatedFromResId());
        // The description is static, so it is cleared for the tests that follow.
        WeatherTools.description = null;
    }

    /** The WeatherActivity that the finished screen started, once its week has come. */
    static WeatherActivity openWeather(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, next).setup().get();
        ListView days = weather.findViewById(R.id.lvWeatherWeek);
        // The week list gets its adapter only once the weather answer has arrived.
        AppHarness.idleUntil(() -> days.getAdapter() != null);
        // The calling screen finishes after it has started the weather screen.
        assertTrue(from.isFinishing());
        return weather;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
