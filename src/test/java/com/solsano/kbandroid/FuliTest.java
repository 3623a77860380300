/*
 * Covers the welfare screens. KBFuliActivity shows a gallery of welfare offers and KBZhuanActivity
 * a lucky wheel with its bean balance, both reached from the community screen.
 * FuliNavigationActivity, reached from the main menu, has two tabs of news lists. Before each test
 * the tester from KBQuanTest is logged in, and user keeps the server's live record for that tester
 * so balance changes can be read from it. stored derives expected titles from the server's news
 * array, so the assertions follow the seeded data.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.ui.FuliNavigationActivity;
import com.solsano.kbandroid.ui.KBFuliActivity;
import com.solsano.kbandroid.ui.KBQuanActivity;
import com.solsano.kbandroid.ui.KBZhuanActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.UserInfoActivity;
import com.solsano.own.common.CommonData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The welfare offers and the lucky wheel, both from the community screen; the welfare tabs. */
@RunWith(AppTestRunner.class)
public class FuliTest {
    private StandInServer server;
    /**
     * The server's own JSON for the tester; the wheel test reads and writes its point field
     * directly.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
        user = KBQuanTest.tester(server);
        KBQuanTest.logIn(server);
    }

    @After
    public void tearDown() {
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    /**
     * Opens the community screen and taps the named entry. It checks that the tap started the
     * expected class, then builds that activity from the started intent.
     */
    private <T extends android.app.Activity> T open(String entry, Class<T> screen) throws Exception {
        KBQuanActivity quan = KBQuanTest.openQuan();
        KBQuanTest.tapEntry(quan, entry);
        Intent next = shadowOf(quan).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The titles of the stored news of that type (and class, unless null), in the store's order. */
    private List<String> stored(String type, String cls) throws Exception {
        List<String> titles = new ArrayList<String>();
        JSONArray news = server.data().getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            // newstypeid can hold several type ids, each wrapped in {$}. Matching {$}11{$} rather
            // than 11 keeps it from matching 110 or 211.
            if (n.optString("newstypeid").contains("{$}" + type + "{$}") && (cls == null || cls.equals(n.optString("newsclassid")))) {
                titles.add(n.getString("newstitle"));
            }
        }
        return titles;
    }

    @Test
    public void theWelfareOffersOpenTheirArticle() throws Exception {
        KBFuliActivity fuli = open("快报福利", KBFuliActivity.class);
        Gallery offers = fuli.findViewById(R.id.glFuli);
        // The gallery has an adapter only once the offers have loaded.
        AppHarness.idleUntil(() -> offers.getAdapter() != null);
        // every stored news item of the welfare type 11, whatever its class
        List<String> titles = stored("11", null);
        assertEquals(titles.size(), offers.getAdapter().getCount());
        // The offer's index in store order is used as its gallery position, so the gallery is
        // expected to keep that order.
        int mine = titles.indexOf("电影票免费领");
        // The balance label shows the tester's starting 100 beans.
        assertEquals("100", ((TextView) fuli.findViewById(R.id.tvDouTotal)).getText().toString());
        View offer = offers.getAdapter().getView(mine, null, offers);
        assertEquals("电影票免费领", ((TextView) offer.findViewById(R.id.tvQAclassName)).getText().toString());
        assertEquals("剩余 20 份", ((TextView) offer.findViewById(R.id.tvQAclassNum)).getText().toString());
        offers.performItemClick(offer, mine, mine);
        Intent article = shadowOf(fuli).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // 700 is the news id of that offer in the server data.
        assertEquals("700", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
    }

    /** Draws the screen once, as the display would: a view animation moves on when drawn. */
    private static void frame(android.app.Activity activity) {
        // Idling first lets pending layout settle so the decor view has a size. createBitmap
        // throws for a zero width or height.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View screen = activity.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // Runs any work queued while the frame was drawn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWheelCostsFiftyAndPaysItsPrize() throws Exception {
        KBZhuanActivity wheel = open("幸运大转盘", KBZhuanActivity.class);
        TextView total = wheel.findViewById(R.id.tvDouTotal);
        assertEquals("100", total.getText().toString());
        // Running balance: each spin costs 50, and the prize is added when it comes.
        int expected = 100;
        // a spin that lands on "again" is followed by one without the confirmation
        for (boolean confirm = true; ; ) {
            wheel.findViewById(R.id.ibZhuan).performClick();
            if (confirm) {
                // Only the first spin asks to confirm the 50-bean cost.
                AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("启动幸运大转盘需要消耗50个豆!", shadowOf(ask).getMessage().toString());
                ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Draw, advance the looper 6 seconds, then draw again, so the wheel's animation gets
            // frames to start and to finish before the result dialog is read.
            frame(wheel);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            frame(wheel);
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            // Only a message starting with 恭喜 carries a prize; any other result makes the loop
            // spin again.
            if (shown.isShowing() && shadowOf(shown).getMessage().toString().startsWith("恭喜")) {
                Matcher prize = Pattern.compile("抽中了(\\d+)快报豆").matcher(shadowOf(shown).getMessage());
                assertTrue(prize.find());
                // For example, a prize of 30 from 100 gives 100 + 30 - 50 = 80.
                expected += Integer.parseInt(prize.group(1)) - 50;
                // Effectively final copy so the lambda can use it.
                int credited = expected;
                AppHarness.idleUntil(() -> BaseApplication.getLoginUserBean().getPoint() == credited);
                // The server's record must show the same balance as the app's login bean.
                assertEquals(expected, user.getInt("point"));
                shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The label is checked after the prize dialog is confirmed and the looper has
                // idled.
                assertEquals(String.valueOf(expected), total.getText().toString());
                break;
            }
            confirm = false;
        }
        // with fewer than 50 left the wheel does not start
        user.put("point", 40);
        // Both the server record and the app's bean are lowered, so the check inside the app sees
        // 40.
        BaseApplication.getLoginUserBean().setPoint(40);
        wheel.findViewById(R.id.ibZhuan).performClick();
        assertEquals("快报豆数量不够...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWelfareCellLogsInAgainAndShowsItsTwoTabs() throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        // The tap returns null here. The welfare screen starts only after the looper runs,
        // following a LoginService request made with the tester's name.
        assertEquals(null, KBQuanTest.tapMenuCell(main, "21"));
        AppHarness.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FuliNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tester", server.lastParams("LoginService").getString("username"));

        FuliNavigationActivity fuli = Robolectric.buildActivity(FuliNavigationActivity.class, next).setup().get();
        assertEquals("100", ((TextView) fuli.findViewById(R.id.tvDouTotal)).getText().toString());
        ViewPager pager = fuli.findViewById(R.id.pager);
        // The tab buttons are the children of the tab view's first child.
        LinearLayout tabs = (LinearLayout) ((ScrollingTabsView) fuli.findViewById(R.id.scrolling_tabs)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("活动体验", ((Button) tabs.getChildAt(0)).getText().toString());
        assertEquals("奖品兑换", ((Button) tabs.getChildAt(1)).getText().toString());
        // Expected titles per tab: type 8 with class 1 for the first tab, and type 11 with class 2
        // for the second.
        List<List<String>> titles = Arrays.asList(stored("8", "1"), stored("11", "2"));
        assertEquals(Arrays.asList("亲子采摘体验团招募", "新车试驾体验"), titles.get(0));
        assertTrue(titles.get(1).containsAll(Arrays.asList("电影票免费领", "自助餐代金券兑换", "温泉门票抽奖")));
        for (int tab = 0; tab < 2; tab++) {
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Fetches the fragment for that tab from the pager's adapter so its list can be
            // reached.
            Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, tab);
            ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
            int count = titles.get(tab).size();
            // Each tab's list loads asynchronously. The rows must then match the stored titles one
            // by one, in the same order.
            AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == count);
            for (int i = 0; i < count; i++) {
                View row = NewsListTest.news(list).getView(i, null, list);
                assertEquals(titles.get(tab).get(i), ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
            }
        }
        fuli.findViewById(R.id.btnKBDou).performClick();
        // The bean button must open UserInfoActivity.
        assertEquals(UserInfoActivity.class.getName(), shadowOf(fuli).getNextStartedActivity().getComponent().getClassName());
    }
}
