/*
 * Checks the main screen: the category tabs and their page types, the paged menu grid and where
 * its first cell leads, a failed class reply that shows the reload button, and leaving with two
 * Back presses. The open helper waits for either outcome of the asynchronous class request, so
 * LoginTest and the tests here can reuse it whether the request succeeds or not.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.solsano.kbandroid.fragmentitem.FragmentNewsItem;
import com.solsano.kbandroid.fragmentitem.FragmentOnlineItem;
import com.solsano.kbandroid.fragmentitem.FragmentPicsItem;
import com.solsano.kbandroid.ui.BangPublicNavigationActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.own.common.CommonData;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** The main screen's category tabs and menu cells from the server, reload, Back twice. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    static MainNavigationActivity open() throws Exception {
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The pager shows when the class list arrives and the reload button shows when it fails,
        // so the wait ends on either.
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE
                || main.findViewById(R.id.ibReloading).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void tabsAndMenuCellsComeFromTheServer() throws Exception {
        MainNavigationActivity main = open();
        ViewPager pager = main.findViewById(R.id.pager);
        LinearLayout tabs = (LinearLayout) ((ScrollingTabsView) main.findViewById(R.id.scrolling_tabs)).getChildAt(0);
        // The six tab names match the server's classes in order, one pager page each.
        String[] names = {"最热", "本地", "最乐", "最忒", "新闻连环画", "直播"};
        assertEquals(names.length, pager.getAdapter().getCount());
        assertEquals(names.length, tabs.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Button) tabs.getChildAt(i)).getText().toString());
        }
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // Pages 0, 4 and 5 are a news list, a picture list and a live list.
        assertTrue(pages.getItem(0) instanceof FragmentNewsItem);
        assertTrue(pages.getItem(4) instanceof FragmentPicsItem);
        assertTrue(pages.getItem(5) instanceof FragmentOnlineItem);
        // Clicking a tab moves the pager to that tab's page.
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());

        ViewPager menu = main.findViewById(R.id.gridViewPager);
        // The menu grid fills from its own request, so the wait needs both an adapter and a child
        // page.
        AppHarness.idleUntil(() -> menu.getAdapter() != null && menu.getChildCount() > 0);
        // The menu has 4 grid pages, and the first holds 4 cells.
        assertEquals(4, menu.getAdapter().getCount());
        GridView cells = (GridView) menu.getChildAt(0);
        assertEquals(4, cells.getAdapter().getCount());
        cells.getAdapter().getView(0, null, cells).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The first cell opens the public BangPublic screen with type id "3".
        assertEquals(BangPublicNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(CommonData.INTENT_NAV_TYPEID));
    }

    @Test
    public void aFailedReplyShowsTheServersMessageAndReloadAsksAgain() throws Exception {
        JSONArray classes = server.data().getJSONArray("newsclass");
        // An empty class list makes the server fail the reply, so the screen shows the reload
        // button and the server's message.
        server.data().put("newsclass", new JSONArray());
        MainNavigationActivity main;
        try {
            main = open();
            assertEquals(View.VISIBLE, main.findViewById(R.id.ibReloading).getVisibility());
            assertEquals("暂无分类", ShadowToast.getTextOfLatestToast());
        } finally {
            // The classes go back before the reload, whether or not the checks pass, so the second
            // request succeeds.
            server.data().put("newsclass", classes);
        }
        main.findViewById(R.id.ibReloading).performClick();
        ViewPager pager = main.findViewById(R.id.pager);
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
        // After the reload all 6 class tabs are present.
        assertEquals(6, pager.getAdapter().getCount());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        // isQuit is static and can stay true from an earlier test, so it is cleared for the first
        // Back to show the toast.
        ReflectionHelpers.setStaticField(MainNavigationActivity.class, "isQuit", false);
        MainNavigationActivity main = open();
        // The first Back only shows a toast; the second, while the flag is still set, sends the
        // exit broadcast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出示例新闻", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("com.solsano.kbandroid.intent.action.EXIT_APP",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
