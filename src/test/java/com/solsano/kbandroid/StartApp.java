/*
 * Runs the whole launch as one walk-through. The launcher intent opens AppGuideActivity, and the
 * button on the guide's last page leads to WelcomeActivity. The welcome screen's next intent then
 * opens MainNavigationActivity; the welcome and main screens are each built from the intent the
 * previous screen started. Each screen is drawn with native graphics into a PNG under
 * target/screens at a fixed 360x640 dp mdpi size. Finally the next scheduled alarm is fired and
 * PushService is started with the service intent that follows. The test then waits until the XMPP
 * connection in XmppConnection's static field is authenticated.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsano.kbandroid.service.PushService;
import com.solsano.kbandroid.ui.AppGuideActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.WelcomeActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.push.manager.XmppConnection;
import com.solsano.own.tools.UtilTools;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README): the stand-in server with the shipped data (and the push server beside it),
 * the device's IMEI and fix, the launcher activity as Android starts it, followed to the main
 * screen; a screenshot of each screen goes to target/screens/. Then the push polling alarm fires
 * and the device logs in to the push server.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String base = AppHarness.server().baseUrl();
        System.out.println("stand-in server: " + base);
        AppHarness.device();

        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class, StartTest.launcher()).setup().get();
        shoot(guide, "1-guide");
        ViewPager pager = guide.findViewById(R.id.pager);
        // Jumping to the last page (count minus one) brings the page holding goBtn into the pager.
        // The idle then lets the pager lay that page out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's last child is taken as the page that holds goBtn.
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.goBtn).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // The wait ends once SP_LOADURL has been stored. The real-time sleep then gives work off
        // the main looper time to finish before the screenshot.
        AppHarness.idleUntil(() -> UtilTools.getStringSharedPreferences(welcome,
                CommonData.SP_LOADURL, CommonData.SP_LOADURL, null) != null);
        Thread.sleep(500);
        shoot(welcome, "2-welcome");
        // Advancing main-looper time by two seconds runs the welcome screen's delayed start of the
        // next activity without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        next = shadowOf(welcome).getNextStartedActivity();
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class, next).setup().get();
        AppHarness.idleUntil(() -> main.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        Thread.sleep(1000);
        shoot(main, "3-main");
        System.out.println("main screen reached; screenshots in target/screens/");

        // the push polling alarm set at the start fires: PushService logs the device in to the push server
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        // peekNextScheduledAlarm takes the earliest alarm. Firing it must start PushService, whose
        // intent is then read from the application's started services.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Robolectric does not run started services by itself. The service is therefore built from
        // that intent, and onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(PushService.class, shadowOf(main.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        AppHarness.idleUntil(() -> push() != null && push().isAuthenticated());
        System.out.println("push: logged in as " + push().getUser());
    }

    /**
     * Reads XmppConnection's private static field "connection" by reflection. It may be null, so
     * the wait above checks for null before calling isAuthenticated.
     */
    private static XMPPConnection push() {
        return ReflectionHelpers.getStaticField(XmppConnection.class, "connection");
    }

    /**
     * Idles the main looper so pending layout runs, then draws the decor view into an ARGB_8888
     * bitmap of its laid-out size and writes it as a PNG. If the window had not been laid out, its
     * width and height would be 0 and createBitmap would throw.
     */
    static void shoot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // mkdirs creates target/screens on first use and does nothing when the directory already
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. A false return from compress
            // fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
