/*
 * Exercises the traffic screens against the server. It covers TrafficAllActivity opened from menu
 * entry 28 with its train, plane and bus searches, and the separate BusActivity, TrainActivity and
 * PlaneActivity pages. It also covers the tabbed TrafficNavigationActivity with its back button,
 * BusListActivity with and without a located city and across recreation, and the two road services
 * called directly. Each search is followed by taking the started intent and building the next
 * activity from it, while AppHarness.idleUntil waits for asynchronous results. setUp sets the
 * static CommonData.LOCATION_CITY before every test, so the test that clears it leaves no trace
 * for the others.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.request.GetRoadClassService;
import com.solsano.kbandroid.request.GetRoadListService;
import com.solsano.kbandroid.ui.BangMainActivity;
import com.solsano.kbandroid.ui.BusActivity;
import com.solsano.kbandroid.ui.BusListActivity;
import com.solsano.kbandroid.ui.BusMapActivity;
import com.solsano.kbandroid.ui.PlaneActivity;
import com.solsano.kbandroid.ui.PlaneWebActivity;
import com.solsano.kbandroid.ui.TrafficAllActivity;
import com.solsano.kbandroid.ui.TrainActivity;
import com.solsano.kbandroid.ui.TrainListActivity;
import com.solsano.kbandroid.ui.TrafficNavigationActivity;
import com.solsano.own.common.CommonData;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The traffic page from the menu, the bus, train and plane pages, train list, plane page, bus lines, bus map. */
@RunWith(AppTestRunner.class)
public class TrafficTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.device();
        // LOCATION_CITY is a static field shared by every screen. Setting it here gives each
        // search a known city and replaces the null left by the test that clears it.
        CommonData.LOCATION_CITY = "西安市";
    }

    @Test
    public void theTrafficPageFromTheMenuSearchesTrainsPlanesAndBuses() throws Exception {
        TrafficAllActivity traffic = JobsTest.start(TrafficAllActivity.class, JobsTest.fromMenu("28"));
        // Empty fields are checked in order: a missing start is reported before a missing end, and
        // nothing starts until both are filled.
        traffic.findViewById(R.id.ivSearchTrain).performClick();
        assertEquals("请输入起点名", ShadowToast.getTextOfLatestToast());
        type(traffic, R.id.etStartTrain, "西安");
        traffic.findViewById(R.id.ivSearchTrain).performClick();
        assertEquals("请输入终点名", ShadowToast.getTextOfLatestToast());
        // A null next activity shows that the empty end field stopped the search before any screen
        // was started.
        assertNull(shadowOf(traffic).getNextStartedActivity());
        type(traffic, R.id.etEndTrain, "北京");
        traffic.findViewById(R.id.ivSearchTrain).performClick();
        TrainListActivity trains = JobsTest.start(TrainListActivity.class, shadowOf(traffic).getNextStartedActivity());
        ListView list = trains.findViewById(R.id.lvTrainList);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        // Two trains come back. Row 1 is Z20, whose ticket layout holds one view per fare; the
        // second view reads 软卧, four spaces, then the price.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Z20", text(row, R.id.tvTrainNumber));
        assertEquals("西安", text(row, R.id.tvDepartStation));
        assertEquals("07:10", text(row, R.id.tvArriveTime));
        LinearLayout tickets = row.findViewById(R.id.LlTicketList);
        assertEquals(2, tickets.getChildCount());
        assertEquals("软卧    417", ((TextView) tickets.getChildAt(1)).getText().toString());

        type(traffic, R.id.etStartPlane, "西安");
        type(traffic, R.id.etEndPlane, "上海");
        traffic.findViewById(R.id.ivSearchPlane).performClick();
        PlaneWebActivity plane = JobsTest.start(PlaneWebActivity.class, shadowOf(traffic).getNextStartedActivity());
        // The web view's last loaded URL is fetched again with get, so the assertion checks the
        // page itself: HU7238 is listed for 西安 to 上海, and MU2101 is not.
        String page = get(shadowOf((WebView) plane.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertTrue(page.startsWith("<html>") && page.contains("<td>HU7238</td>") && !page.contains("MU2101"));

        type(traffic, R.id.etStartBus, "钟楼");
        type(traffic, R.id.etEndBus, "小寨");
        traffic.findViewById(R.id.ivSearchBus).performClick();
        Intent bus = shadowOf(traffic).getNextStartedActivity();
        // The bus search hands its stations to BusMapActivity as extras, with the destination
        // under "end".
        assertEquals("小寨", bus.getStringExtra("end"));
        BusMapActivity map = JobsTest.start(BusMapActivity.class, bus);
        LinearLayout route = map.findViewById(R.id.LlRouteText);
        // Route lines are added asynchronously. Two children means the heading plus one transfer
        // step.
        AppHarness.idleUntil(() -> route.getChildCount() == 2);
        assertEquals("换乘信息：", ((TextView) route.getChildAt(0)).getText().toString());
        assertEquals("钟楼上车，乘坐1路(火车站--小寨)，经过4站，到达小寨", ((TextView) route.getChildAt(1)).getText().toString());
        // no line runs from 西门 to 小寨
        type(traffic, R.id.etStartBus, "西门");
        traffic.findViewById(R.id.ivSearchBus).performClick();
        map = JobsTest.start(BusMapActivity.class, shadowOf(traffic).getNextStartedActivity());
        // With no route found, the map shows the not-found toast and adds no route views, so the
        // child count stays 0.
        AppHarness.idleUntil(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((LinearLayout) map.findViewById(R.id.LlRouteText)).getChildCount());
    }

    @Test
    public void theBusTrainAndPlanePagesShowTheirNoticesSwapAndSearch() throws Exception {
        BusActivity bus = Robolectric.buildActivity(BusActivity.class).setup().get();
        // Each page loads its notice asynchronously, so the test waits until the notice text is
        // present before using the page.
        AppHarness.idleUntil(() -> !text(bus, R.id.tvNotice).isEmpty());
        assertEquals("公交线路以公交公司公布为准。\n节假日部分线路延长运营时间。\n", text(bus, R.id.tvNotice));
        type(bus, R.id.etStart, "钟楼");
        // Exchange swaps the two fields: start 钟楼 with an empty end becomes an empty start with
        // end 钟楼. That is why the search after it reports the missing start.
        bus.findViewById(R.id.ibtnExchange).performClick();
        assertEquals("钟楼", text(bus, R.id.etEnd));
        assertEquals("", text(bus, R.id.etStart));
        bus.findViewById(R.id.ibtnSearch).performClick();
        assertEquals("请输入起点名", ShadowToast.getTextOfLatestToast());

        TrainActivity train = Robolectric.buildActivity(TrainActivity.class).setup().get();
        AppHarness.idleUntil(() -> text(train, R.id.tvNotice).startsWith("列车时刻"));
        type(train, R.id.etStart, "西安");
        type(train, R.id.etEnd, "宝鸡");
        train.findViewById(R.id.ibtnSearch).performClick();
        // The train search from TrainActivity leads to the same TrainListActivity as the combined
        // page, here with D1901 first for 西安 to 宝鸡.
        TrainListActivity trains = JobsTest.start(TrainListActivity.class, shadowOf(train).getNextStartedActivity());
        ListView list = trains.findViewById(R.id.lvTrainList);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        assertEquals("D1901", text(list.getAdapter().getView(0, null, list), R.id.tvTrainNumber));

        PlaneActivity plane = Robolectric.buildActivity(PlaneActivity.class).setup().get();
        AppHarness.idleUntil(() -> text(plane, R.id.tvNotice).startsWith("航班信息"));
        type(plane, R.id.etStart, "西安");
        type(plane, R.id.etEnd, "北京");
        plane.findViewById(R.id.ibtnSearch).performClick();
        Intent next = shadowOf(plane).getNextStartedActivity();
        assertEquals(PlaneWebActivity.class.getName(), next.getComponent().getClassName());
        // The plane page passes its cities as the "start" and "end" extras, the same keys the tab
        // fragment uses below.
        assertEquals("北京", next.getStringExtra("end"));
    }

    @Test
    public void theTrafficTabsSearchPlanesAndBusesAndBackMayReturnToTheSectionPage() throws Exception {
        Intent fromSection = new Intent(RuntimeEnvironment.getApplication(), TrafficNavigationActivity.class)
                .putExtra(CommonData.PLEVEL, 1);
        TrafficNavigationActivity traffic = Robolectric.buildActivity(TrafficNavigationActivity.class, fromSection).setup().get();
        assertArrayEquals(new String[] {"查航班", "查火车", "查公交"}, JobsTest.tabs(traffic));
        ViewPager pager = traffic.findViewById(R.id.pager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for a
        // position, so the plane tab at position 0 can be read through its view.
        View plane = ((Fragment) pages.instantiateItem(pager, 0)).getView();
        AppHarness.idleUntil(() -> text(plane, R.id.tvNotice).startsWith("航班信息"));
        assertEquals("出发城市", ((EditText) plane.findViewById(R.id.etStart)).getHint().toString());
        ((EditText) plane.findViewById(R.id.etStart)).setText("西安");
        ((EditText) plane.findViewById(R.id.etEnd)).setText("北京");
        plane.findViewById(R.id.ibtnSearch).performClick();
        Intent flights = shadowOf(traffic).getNextStartedActivity();
        assertEquals(PlaneWebActivity.class.getName(), flights.getComponent().getClassName());
        assertEquals("西安", flights.getStringExtra("start"));

        pager.setCurrentItem(2);
        View bus = ((Fragment) pages.instantiateItem(pager, 2)).getView();
        AppHarness.idleUntil(() -> text(bus, R.id.tvNotice).startsWith("公交线路"));
        ((EditText) bus.findViewById(R.id.etEnd)).setText("小寨");
        bus.findViewById(R.id.ibtnSearch).performClick();
        assertEquals("请输入起点名", ShadowToast.getTextOfLatestToast());
        // On the tab, exchange moves 小寨 from end to start and leaves end empty; the test then
        // fills end with 钟楼.
        bus.findViewById(R.id.ibtnExchange).performClick();
        assertEquals("小寨", text(bus, R.id.etStart));
        ((EditText) bus.findViewById(R.id.etEnd)).setText("钟楼");
        bus.findViewById(R.id.ibtnSearch).performClick();
        assertEquals(BusMapActivity.class.getName(), shadowOf(traffic).getNextStartedActivity().getComponent().getClassName());

        // btnLeft both finishes the tabs page and starts BangMainActivity.
        traffic.findViewById(R.id.btnLeft).performClick();
        assertTrue(traffic.isFinishing());
        assertEquals(BangMainActivity.class.getName(), shadowOf(traffic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void busLinesOfAStationAreListedOncePerLineEvenWithoutALocatedCity() throws Exception {
        // Idling first lets that fix run now, so it cannot set LOCATION_CITY again after the next
        // line clears it.
        shadowOf(Looper.getMainLooper()).idle(); // the application's own fix comes first
        CommonData.LOCATION_CITY = null;
        Intent search = new Intent(RuntimeEnvironment.getApplication(), BusListActivity.class).putExtra("name", "钟楼").putExtra("type", 1);
        BusListActivity lines = Robolectric.buildActivity(BusListActivity.class, search).setup().get();
        ExpandableListView list = lines.findViewById(R.id.elvBusList);
        AppHarness.idleUntil(() -> list.getExpandableListAdapter() != null);
        // With no city, the toast warns that only lines within 西安市 can be searched, yet the lines
        // for 钟楼 are still listed.
        assertEquals("未获取到定位城市信息，只能查询西安市内公交，可在天气预报中重新定位", ShadowToast.getTextOfLatestToast());
        // Three groups are expected, one for each line through 钟楼.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("5路(城北客运站--大雁塔)", text(list.getExpandableListAdapter().getGroupView(1, false, null, list), R.id.tvBusName));
        View line = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("06:00", text(line, R.id.tvSartTime));
        assertEquals("22:30", text(line, R.id.tvEndTime));
        assertEquals("1.0元", text(line, R.id.tvPrice));
        assertEquals("是", text(line, R.id.tvIsMonthValid));
        LinearLayout stations = line.findViewById(R.id.LlBuslistChild);
        // The stations sit at the end of the child layout. With eight stations, childCount minus 8
        // is station 1 and childCount minus 1 is station 8, whatever views come before them.
        assertEquals("1．火车站", ((TextView) stations.getChildAt(stations.getChildCount() - 8)).getText().toString());
        assertEquals("8．小寨", ((TextView) stations.getChildAt(stations.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void busLinesOfAStationStayListedWhenTheScreenTurns() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), BusListActivity.class).putExtra("name", "钟楼").putExtra("type", 1);
        ActivityController<BusListActivity> turned = Robolectric.buildActivity(BusListActivity.class, search).setup();
        // recreate builds a new instance through the same controller, and the list is read from
        // that new instance.
        turned.recreate();
        ExpandableListView list = turned.get().findViewById(R.id.elvBusList);
        AppHarness.idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void roadClassesAndTheReportsOfAClassAreAnswered() throws Exception {
        // The road services are called without any screen. The first class's id in this answer
        // feeds the road list request below.
        JSONObject classes = AppHarness.call(l -> new GetRoadClassService(RuntimeEnvironment.getApplication(), l));
        assertEquals("高速公路", classes.getJSONArray("list").getJSONObject(1).getString("roadclassname"));

        // Asks for page 1 with 8 per page, for the first class's id. The extra object carries
        // index 1, which getIndex must return afterwards.
        JSONObject roads = AppHarness.call(l -> new GetRoadListService(RuntimeEnvironment.getApplication(), l),
                new JSONObject().put("roadclassid", classes.getJSONArray("list").getJSONObject(0).getInt("id"))
                        .put("pageindex", 1).put("pagesize", 8), new JSONObject().put("index", 1));
        assertEquals(2, roads.getInt("allcount"));
        assertEquals("长安路", roads.getJSONArray("list").getJSONObject(0).getString("roadname"));
        assertEquals(1, GetRoadListService.getIndex());
    }

    /**
     * Casts the view to EditText, so an id that names another kind of view fails with
     * ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView's current text on an activity. The View overload below does the same inside
     * a row or fragment view.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the URL with java.net.URL, reads the whole body and decodes it as UTF-8.
     * Try-with-resources closes the stream even when reading fails.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
