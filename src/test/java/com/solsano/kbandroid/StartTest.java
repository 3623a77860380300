/*
 * Checks the first-launch path. The first time, AppGuideActivity shows three pages and records the
 * version; on a second launch it forwards straight to WelcomeActivity. WelcomeActivity stores the
 * splash URL from the server and posts a token. After two seconds of looper time it opens
 * MainNavigationActivity and finishes. The server is kept in a field so the second test can
 * compare its token list before and after.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsano.kbandroid.ui.AppGuideActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.WelcomeActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The guide once per version, the splash image from the server, the push token, the main screen. */
@RunWith(AppTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    /**
     * Builds the intent a launcher would send, using the package manager's launch entry for this
     * package. StartApp reuses it.
     */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void theGuideShowsOncePerVersion() throws Exception {
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class, launcher()).setup().get();
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The first show stores 2.0.0 under SPVERSION. With that value present, the second launch
        // below finishes at once.
        assertEquals("2.0.0", UtilTools.getStringSharedPreferences(guide, CommonData.SPVERSION, CommonData.SPVERSION, null));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The go button is taken from the pager's last child and must be visible on the third
        // page.
        View go = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.goBtn);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The same launcher intent is used within the same test, so the stored version is still
        // present. The guide must finish during setup and start WelcomeActivity.
        Activity again = Robolectric.buildActivity(AppGuideActivity.class, launcher()).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSplashShowsTheServersImageSendsTheTokenAndOpensTheMainScreen() throws Exception {
        // Counting first lets the wait spot a new token even when the list is not empty at the
        // start.
        int tokens = server.tokens().size();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        String splash = server.baseUrl() + "/img/splash.png";
        AppHarness.idleUntil(() -> splash.equals(UtilTools.getStringSharedPreferences(welcome,
                CommonData.SP_LOADURL, CommonData.SP_LOADURL, null)));
        AppHarness.idleUntil(() -> server.tokens().size() > tokens);
        JSONObject token = server.tokens().get(server.tokens().size() - 1);
        // Both the token and the udid field carry the harness's IMEI.
        assertEquals(AppHarness.IMEI, token.getString("token"));
        assertEquals(AppHarness.IMEI, token.getString("udid"));

        // Two seconds of main-looper time run the delayed move to the main screen without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainNavigationActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
