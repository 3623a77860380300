/*
 * Logs in as the test user, opens the user centre from the settings list, edits and saves the
 * profile, then logs out. setUp takes an independent copy of the server's first user before
 * logging in, and tearDown writes it back and clears the application's login, so the saved edits
 * do not reach other tests. Inside the test the steps depend on order: edit mode must be on before
 * submitting, the rejected bad email leaves the typed nickname in place for the valid submit, and
 * afterwards the screen, the server record and the shared preferences must all hold the new
 * values. Confirming logout empties those preferences.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.ui.SettingsActivity;
import com.solsano.kbandroid.ui.UserInfoActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The user centre from the settings: the user's data and points, edit and save, logout. */
@RunWith(AppTestRunner.class)
public class UserInfoTest {
    private StandInServer server;
    /**
     * Snapshot of the first server user as it was before the test.
     */
    private JSONObject saved;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
        // Round-tripping through toString gives a separate object, so the save later in the test
        // cannot change this snapshot.
        saved = new JSONObject(server.data().getJSONArray("users").getJSONObject(0).toString());
        LoginTest.loginAsTester();
    }

    @After
    public void tearDown() throws Exception {
        // Putting at index 0 replaces the edited record with the snapshot.
        server.data().getJSONArray("users").put(0, saved);
        // An empty bean leaves the application logged out for the next test.
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theUserCentreShowsSavesAndLogsOut() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView items = settings.findViewById(R.id.lvSettings);
        // The first settings row shows the logged-in user's name as its description.
        assertEquals("tester", text(items.getAdapter().getView(0, null, items), R.id.tvSettingDescription));
        items.performItemClick(null, 0, 0);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        View screen = info.getWindow().getDecorView();
        assertEquals("tester", text(screen, R.id.tvUserName));
        assertEquals("测试用户", text(screen, R.id.tvNickName));
        assertEquals("100", text(screen, R.id.tvKbPea));
        assertEquals("男", text(screen, R.id.tvSex));

        // The first click only switches to edit mode: the button becomes the save button and the
        // nickname field appears, filled with the current nickname.
        info.findViewById(R.id.btnUsercenterEdit).performClick();
        assertEquals("保存", text(screen, R.id.btnUsercenterEdit));
        assertEquals(View.VISIBLE, info.findViewById(R.id.etNickName).getVisibility());
        assertEquals("测试用户", text(screen, R.id.etNickName));
        LoginTest.submit(info, R.id.btnUsercenterEdit, LoginTest.id(R.id.etNickName), "新昵称",
                LoginTest.id(R.id.etEmail), "tester-at-example");
        // The malformed email blocks the save; the nickname typed with it stays in its field,
        // which is why the next submit sets only the email.
        assertEquals("邮箱地址格式不正确", ShadowToast.getTextOfLatestToast());
        // Choosing female shows as "女" and is stored as sex 0 below, where "男" was shown before.
        info.findViewById(R.id.rbFemale).performClick();
        LoginTest.submit(info, R.id.btnUsercenterEdit, LoginTest.id(R.id.etEmail), "new@example.com");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", text(screen, R.id.btnUsercenterEdit));
        assertEquals("新昵称", text(screen, R.id.tvNickName));
        assertEquals("女", text(screen, R.id.tvSex));
        // The save must have reached the server's user record itself, not only the screen.
        JSONObject stored = server.data().getJSONArray("users").getJSONObject(0);
        assertEquals("新昵称", stored.getString("nickname"));
        assertEquals("new@example.com", stored.getString("email"));
        assertEquals(0, stored.getInt("sex"));
        // Points are not part of the edit and stay at 100.
        assertEquals(100, stored.getInt("point"));
        assertEquals("新昵称", RuntimeEnvironment.getApplication()
                .getSharedPreferences(CommonData.SP_USERINFO, Context.MODE_PRIVATE).getString("nickname", null));

        info.findViewById(R.id.btnLogout).performClick();
        // Logout first asks for confirmation; only the positive button logs out and finishes the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(info::isFinishing);
        assertFalse(UtilTools.isLogin());
        // "{}" is the printed empty map: every user-info preference was removed, not just the
        // nickname.
        assertEquals("{}", RuntimeEnvironment.getApplication()
                .getSharedPreferences(CommonData.SP_USERINFO, Context.MODE_PRIVATE).getAll().toString());
    }
}
