/*
 * Drives the settings list into the about and feedback screens and checks each against the
 * server's JSON data. The about text must equal the stored about.txt entry plus a trailing
 * newline. Feedback must be refused when empty and otherwise appended to the server's replies
 * array. setUp gets the shared server and gives the device its IMEI and location before any screen
 * is built. settingsItem clicks a settings row and returns the intent that click started, which
 * each test then uses to build the target activity.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.ui.AboutActivity;
import com.solsano.kbandroid.ui.FeedBackActivity;
import com.solsano.kbandroid.ui.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** About text from the server and feedback kept by the server, both from the settings. */
@RunWith(AppTestRunner.class)
public class AboutFeedbackTest {
    /**
     * Set in setUp; its data() JSON is read directly so the screens' output and what they send can
     * be compared with the stored values.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    /**
     * Builds a fully set-up SettingsActivity, clicks the row at position (passed as both position
     * and row id) and returns the next started intent recorded by the shadow, or null if the click
     * started nothing.
     */
    private static Intent settingsItem(int position) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.lvSettings)).performItemClick(null, position, position);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheServersText() throws Exception {
        // Row 9 is expected to lead to AboutActivity, and the class-name check fails first if the
        // list order changes.
        Intent next = settingsItem(9);
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        TextView text = about.findViewById(R.id.tvAbout);
        // The about text arrives from a request answered off the main thread, so the looper is
        // pumped until the view has any text at all.
        AppHarness.idleUntil(() -> text.getText().length() > 0);
        assertEquals(server.data().getJSONObject("texts").getString("about.txt") + "\n", text.getText().toString());
    }

    @Test
    public void feedbackIsRefusedEmptyAndKeptByTheServer() throws Exception {
        // Row 8 is expected to open the feedback screen.
        Intent next = settingsItem(8);
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
        JSONArray replies = server.data().getJSONArray("replies");
        // Counted before any submit, so the unchanged length after the empty submit shows that
        // nothing was added to the server's replies.
        int before = replies.length();
        LoginTest.submit(feedback, R.id.btnSubmit);
        assertEquals("请输入您要反馈的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, replies.length());

        LoginTest.submit(feedback, R.id.btnSubmit, LoginTest.id(R.id.etFeedback), "希望增加夜间模式",
                LoginTest.id(R.id.etEmail), "reader@example.com");
        assertEquals("反馈信息已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The kept reply is read as the last element of the same array fetched before the submits.
        // Its content carries a prefix built from the installed package's versionName, joined to
        // the text by a colon.
        JSONObject kept = replies.getJSONObject(replies.length() - 1);
        assertEquals("来自android-" + feedback.getPackageManager().getPackageInfo(feedback.getPackageName(), 0).versionName
                + ":希望增加夜间模式", kept.getString("content"));
        assertEquals("reader@example.com", kept.getString("email"));
        // udid must be the IMEI that AppHarness.device() gave the TelephonyManager shadow.
        assertEquals(AppHarness.IMEI, kept.getString("udid"));
    }
}
