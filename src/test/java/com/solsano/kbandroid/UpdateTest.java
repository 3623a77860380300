package com.solsano.kbandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.SettingsActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** A newer version named by the server, offered and downloaded from the settings and the main screen. */
@RunWith(AppTestRunner.class)
public class UpdateTest {
    /**
     * The server's live "update" object, not a copy, so every put changes what the server answers
     * until tearDown undoes it.
     */
    private JSONObject update;

    @Before
    public void setUp() throws Exception {
        StandInServer server = AppHarness.server();
        AppHarness.device();
        update = server.data().getJSONObject("update");
    }

    @After
    public void tearDown() throws Exception {
        // With "20" the settings check in the first test gets the already-newest toast; a leaked
        // "21" would make it show the dialog instead.
        update.put("version", "20");
    }

    /**
     * Waits until an alert is showing, checks the offer's title and message text, and returns the
     * dialog so the caller can press its positive button.
     */
    private static AlertDialog offered() throws Exception {
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
        assertEquals("安装包大小:8.6M\n1.新增新闻连环画栏目\n2.修复已知问题", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void theSettingsCheckDownloadsTheNewerPackageAndOffersToInstallIt() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView items = settings.findViewById(R.id.lvSettings);
        // Row 6 of the settings list starts the update check; the server still reports "20" here,
        // so only the toast comes.
        items.performItemClick(null, 6, 6);
        AppHarness.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // Only after this bump does the same click bring up the offer dialog.
        update.put("version", "21");
        items.performItemClick(null, 6, 6);
        offered().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The install screen is started only once the download ends, so the test peeks until an
        // intent exists and then takes it.
        AppHarness.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("com_solsano_kbandroid.apk", apk.getName());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/img/user_kbandroid.zip").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theMainScreenOffersTheNewerVersion() throws Exception {
        update.put("version", "21");
        MainNavigationActivity main = MainScreenTest.open();
        offered().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The main screen does not download; it hands the server's "updateurl" to a viewer as the
        // intent data.
        assertEquals(update.getString("updateurl"), download.getDataString());
    }
}
