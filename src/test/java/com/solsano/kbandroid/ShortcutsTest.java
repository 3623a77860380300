/*
 * Checks FavoriteActivity's shortcut pager, which is built from the SP_CUSTOM preferences, and
 * CustomActivity, which edits that choice. setUp clears SP_CUSTOM, so every test starts from the
 * default shortcuts. The first test follows the full loop: the default buttons, a click that opens
 * news, and the add button starting CustomActivity for a result. It then toggles two checkboxes
 * and feeds the result back so the pager rebuilds. The other tests cover recreating the activity
 * and a server whose news class data cannot be read.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.ui.BusActivity;
import com.solsano.kbandroid.ui.CustomActivity;
import com.solsano.kbandroid.ui.FavoriteActivity;
import com.solsano.kbandroid.ui.NewsNavigationActivity;
import com.solsano.own.common.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** The shortcut pages from the saved choice, each shortcut's screen, choosing them anew. */
@RunWith(AppTestRunner.class)
public class ShortcutsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.device();
        // commit writes synchronously before any activity is built, so the shortcuts come from the
        // defaults and not from a choice saved by an earlier test.
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonData.SP_CUSTOM, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void theDefaultShortcutsOpenTheirScreensAndAChosenOneIsAdded() throws Exception {
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ViewPager pager = favorite.findViewById(R.id.pager);
        // The buttons appear asynchronously, so the test idles until ibtn1 exists before counting
        // pages.
        AppHarness.idleUntil(() -> pager.findViewById(R.id.ibtn1) != null);
        assertEquals(1, pager.getAdapter().getCount());
        // 本地, then the tools 美食, 电影, 图闻, then the add button
        int[] art = {R.drawable.slt_love_location, R.drawable.slt_love_food, R.drawable.slt_love_film,
                R.drawable.slt_love_pictrue, R.drawable.slt_love_add};
        // Button ids pair with the art array in order. Four shortcuts plus the add button fill
        // five slots of the single page, so the sixth slot exists but is invisible.
        int[] buttons = {R.id.ibtn1, R.id.ibtn2, R.id.ibtn3, R.id.ibtn4, R.id.ibtn5};
        for (int i = 0; i < art.length; i++) {
            assertEquals(art[i], shadowOf(pager.findViewById(buttons[i]).getBackground()).getCreatedFromResId());
        }
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.ibtn6).getVisibility());
        // The 本地 shortcut starts NewsNavigationActivity and passes its title as the
        // PTABSELECTTITLE extra.
        pager.findViewById(R.id.ibtn1).performClick();
        Intent news = shadowOf(favorite).getNextStartedActivity();
        assertEquals(NewsNavigationActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("本地", news.getStringExtra(CommonData.PTABSELECTTITLE));

        pager.findViewById(R.id.ibtn5).performClick();
        // The same intent is kept so that receiveResult below can answer this exact request.
        Intent choose = shadowOf(favorite).getNextStartedActivityForResult().intent;
        CustomActivity custom = JobsTest.start(CustomActivity.class, choose);
        ListView choices = custom.findViewById(R.id.lvCustomList);
        AppHarness.idleUntil(() -> choices.getAdapter() != null);
        String[] names = {"本地", "查电影", "美食", "图闻", "最热", "最乐", "最忒", "新闻连环画", "查天气", "查公交"};
        for (int i = 0; i < names.length; i++) {
            View row = choices.getAdapter().getView(i, null, choices);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tvCustomName)).getText().toString());
            // Each row's checkbox is looked up using the row position as its view id. Only the
            // first four entries, which are the defaults, start checked.
            assertEquals(i < 4, ((CheckBox) row.findViewById(i)).isChecked());
        }
        CheckBox bus = choices.getAdapter().getView(9, null, choices).findViewById(9);
        // Checking 查公交 at position 9 and unchecking 美食 at position 2 must leave CustomActivity
        // with result code 1.
        bus.performClick();
        CheckBox food = choices.getAdapter().getView(2, null, choices).findViewById(2);
        food.performClick();
        assertEquals(1, shadowOf(custom).getResultCode());

        // The result is handed back with null data, so FavoriteActivity has to rebuild from the
        // saved choice alone.
        shadowOf(favorite).receiveResult(choose, shadowOf(custom).getResultCode(), null);
        // 美食 is gone, 公交 comes after 图闻
        AppHarness.idleUntil(() -> pager.findViewById(R.id.ibtn4) != null
                && shadowOf(pager.findViewById(R.id.ibtn4).getBackground()).getCreatedFromResId() == R.drawable.slt_love_bus);
        // Before the change the slots read 本地, 美食, 电影, 图闻, add. Afterwards they read 本地, 电影, 图闻,
        // 公交, so film moves to ibtn2 and bus lands on ibtn4.
        assertEquals(R.drawable.slt_love_film, shadowOf(pager.findViewById(R.id.ibtn2).getBackground()).getCreatedFromResId());
        pager.findViewById(R.id.ibtn4).performClick();
        assertEquals(BusActivity.class.getName(), shadowOf(favorite).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theShortcutsTurnedWithTheScreenStillOpenTheirScreens() throws Exception {
        ActivityController<FavoriteActivity> turned = Robolectric.buildActivity(FavoriteActivity.class).setup();
        AppHarness.idleUntil(() -> turned.get().findViewById(R.id.ibtn1) != null);
        // recreate destroys the activity and builds a new instance through the same controller.
        // The wait is repeated because the new instance builds its pager again.
        turned.recreate();
        FavoriteActivity favorite = turned.get();
        AppHarness.idleUntil(() -> favorite.findViewById(R.id.ibtn1) != null);
        favorite.findViewById(R.id.ibtn1).performClick();
        assertEquals(NewsNavigationActivity.class.getName(), shadowOf(favorite).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheNewsClassesTheToolsAreStillOffered() throws Exception {
        // The server's data map is edited in place. The original newsclass value is therefore
        // saved and put back in finally, even when an assertion fails, so later tests still see
        // it.
        StandInServer server = AppHarness.server();
        Object classes = server.data().get("newsclass");
        server.data().put("newsclass", "unreadable");
        try {
            CustomActivity custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
            ListView choices = custom.findViewById(R.id.lvCustomList);
            AppHarness.idleUntil(() -> choices.getAdapter() != null);
            // Even with the news classes unreadable, the list keeps all ten entries. It now starts
            // with 查天气, which comes ninth in the default order.
            assertEquals(10, choices.getAdapter().getCount());
            assertEquals("查天气", ((TextView) choices.getAdapter().getView(0, null, choices)
                    .findViewById(R.id.tvCustomName)).getText().toString());
        } finally {
            server.data().put("newsclass", classes);
        }
    }
}
