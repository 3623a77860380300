/*
 * Robolectric tests for the community screen, which the menu cell of type "4" opens: its six
 * entries from the server's qaclass list, the point total, and the daily sign-in through
 * AddPointService, refused once on the device and once by the server. They also check that entries
 * and the game cell of type "30" ask for a login when nobody is logged in. logIn stores the first
 * seeded user the way the app keeps a login and rebuilds the bean from it, and tearDown puts back
 * an empty LoginUserBean.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.KQaclassBean;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.NKuaiCellBean;
import com.solsano.kbandroid.ui.KBFuliActivity;
import com.solsano.kbandroid.ui.KBQuanActivity;
import com.solsano.kbandroid.ui.KBQuestionActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The community screen from the menu: its entries, the daily sign-in, the game cell. */
@RunWith(AppTestRunner.class)
public class KBQuanTest {
    /**
     * The harness server; its users array supplies both the login and the point totals checked
     * after a sign-in.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @After
    public void tearDown() {
        // Resets the login after each test so the next one starts logged out.
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    static JSONObject tester(StandInServer server) throws Exception {
        // The first seeded user: logIn uses it, and the tests read its point after a sign-in.
        return server.data().getJSONArray("users").getJSONObject(0);
    }

    /** Logs the seeded user in as the app keeps a login: the user's keys in SP_USERINFO, then read back. */
    static void logIn(StandInServer server) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The order matters: the user's keys are written to the shared preferences first, then the
        // login bean is built from what was stored.
        UtilTools.setSPFromLoginUserJson(app, tester(server));
        UtilTools.initLoginUserBeanFromSP(app);
    }

    /** Taps the main screen's menu cell of that newstypeid and returns the intent it starts. */
    static Intent tapMenuCell(MainNavigationActivity main, String newstypeid) throws Exception {
        // Takes an already open main screen so the same cell can be tapped twice, once logged out
        // and once logged in; returns null when the tap starts no activity.
        ViewPager menu = main.findViewById(R.id.gridViewPager);
        AppHarness.idleUntil(() -> menu.getAdapter() != null && menu.getChildCount() > 0);
        for (int page = 0; page < menu.getAdapter().getCount(); page++) {
            menu.setCurrentItem(page, false);
            AppHarness.idleUntil(() -> true);
            for (int c = 0; c < menu.getChildCount(); c++) {
                GridView cells = (GridView) menu.getChildAt(c);
                for (int i = 0; i < cells.getAdapter().getCount(); i++) {
                    if (((NKuaiCellBean) cells.getAdapter().getItem(i)).getNewstypeid().equals(newstypeid)) {
                        cells.getAdapter().getView(i, null, cells).performClick();
                        return shadowOf(main).getNextStartedActivity();
                    }
                }
            }
        }
        throw new AssertionError("no menu cell " + newstypeid);
    }

    /** Opens the community screen from the main screen's menu cell 4 and waits for its list. */
    static KBQuanActivity openQuan() throws Exception {
        Intent quan = tapMenuCell(MainScreenTest.open(), "4");
        assertEquals(KBQuanActivity.class.getName(), quan.getComponent().getClassName());
        KBQuanActivity activity = Robolectric.buildActivity(KBQuanActivity.class, quan).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits for all six entries, so callers can index rows straight away.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 6);
        return activity;
    }

    /** Taps the entry of that name in the community list (the list's row 0 is the pull header). */
    static void tapEntry(KBQuanActivity activity, String name) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        ListAdapter entries = NewsListTest.news(list);
        for (int i = 0; i < entries.getCount(); i++) {
            if (((KQaclassBean) entries.getItem(i)).getName().equals(name)) {
                // ListView position i+1 skips the pull header, while the id passed is the adapter
                // index i.
                list.performItemClick(entries.getView(i, null, list), i + 1, i);
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void entriesSignInOnceADayAndTheirScreens() throws Exception {
        logIn(server);
        KBQuanActivity quan = openQuan();
        ListView list = ((PullToRefreshListView) quan.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        ListAdapter entries = NewsListTest.news(list);
        String[] names = {"快报福利", "幸运大转盘", "青春咖", "手游", "城市知识问答", "交通安全问答"};
        for (int i = 0; i < names.length; i++) {
            View row = entries.getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tvQAclassName)).getText().toString());
        }
        TextView total = quan.findViewById(R.id.tvDouTotal);
        // The total shows the seeded user's points before any sign-in.
        assertEquals("100", total.getText().toString());

        // a refresh asks again and shows the server's entries once
        server.data().getJSONArray("qaclass").getJSONObject(1).put("name", "交通安全知识");
        NewsListTest.pullDown(quan.findViewById(R.id.pull_refresh_list));
        AppHarness.idleUntil(() -> ((KQaclassBean) entries.getItem(entries.getCount() - 1)).getName().equals("交通安全知识"));
        assertEquals(6, entries.getCount());

        // the daily sign-in: the server adds 10, a second tap the same day is refused on the device
        quan.findViewById(R.id.ivDouCommit).performClick();
        // The server adds 10 points, taking the shown total from 100 to 110.
        AppHarness.idleUntil(() -> total.getText().toString().equals("110"));
        assertEquals("恭喜您，领到10个豆", ShadowToast.getTextOfLatestToast());
        // The point is stored by the server, not only shown on the device.
        assertEquals(110, tester(server).getInt("point"));
        quan.findViewById(R.id.ivDouCommit).performClick();
        AppHarness.idleUntil(() -> "您今天已经签到了哦".equals(ShadowToast.getTextOfLatestToast()));
        // ... and by the server when the device forgot it; the button still answers afterwards
        quan.getSharedPreferences(CommonData.SP_KBPOINT, Context.MODE_PRIVATE).edit().clear().commit();
        quan.findViewById(R.id.ivDouCommit).performClick();
        AppHarness.idleUntil(() -> "您今天已经签到了".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject refused = server.lastParams("AddPointService");
        quan.findViewById(R.id.ivDouCommit).performClick();
        // A new request replaces the refused one, showing the button still sends after a refusal;
        // the points stay at 110.
        AppHarness.idleUntil(() -> server.lastParams("AddPointService") != refused);
        assertEquals(110, tester(server).getInt("point"));

        tapEntry(quan, "快报福利");
        assertEquals(KBFuliActivity.class.getName(), shadowOf(quan).getNextStartedActivity().getComponent().getClassName());
        tapEntry(quan, "手游");
        assertEquals(AppActivity.class.getName(), shadowOf(quan).getNextStartedActivity().getComponent().getClassName());
        tapEntry(quan, "城市知识问答");
        Intent quiz = shadowOf(quan).getNextStartedActivity();
        assertEquals(KBQuestionActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz screen receives the entry's qaclass id as a string extra.
        assertEquals("700", quiz.getStringExtra(CommonData.INTENT_QACLASS_ID));
    }

    @Test
    public void loggedOutTheEntriesAskForALogin() throws Exception {
        KBQuanActivity quan = openQuan();
        tapEntry(quan, "快报福利");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录后才能参与！", shadowOf(dialog).getMessage().toString());
        // With no login only the dialog appears; no screen is started.
        assertEquals(null, shadowOf(quan).getNextStartedActivity());
        // signing in while logged out only says so
        quan.findViewById(R.id.ivDouCommit).performClick();
        assertEquals("您还没有登录哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGameCellOpensTheGameForAUserWhoIsLoggedIn() throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        // Logged out, the game cell starts nothing and shows a login dialog instead.
        assertEquals(null, tapMenuCell(main, "30"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录后才能参与", shadowOf(dialog).getMessage().toString());
        // The dialog is dismissed so the later tap is not answered by a stale dialog.
        dialog.dismiss();
        logIn(server);
        Intent game = tapMenuCell(main, "30");
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
    }
}
