/*
 * Covers the login screen reached through settings: the refusals it shows, a successful login,
 * registration and the password reset by mail. Each test starts logged out with an empty
 * LoginUserBean and leaves one behind. Any change to the server's user and mail data is undone in
 * a finally block so later tests see the seeded records. The static helpers open the login screen,
 * log the seeded user in directly, and type and submit forms; other tests reuse them.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.ui.ForgetPasswordActivity;
import com.solsano.kbandroid.ui.LoginActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.SettingsActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Login from the settings' user centre entry, register, and what the server refuses. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
        // The logged-in user lives in the application object across tests, so an empty bean here
        // makes the settings entry lead to the login screen.
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    @After
    public void tearDown() {
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    /** The main screen's left button → settings → 个人中心 while logged out: the login screen. */
    static LoginActivity openFromSettings() throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        // The main screen's left button opens settings, and item 0 of its list is the user centre
        // entry.
        main.findViewById(R.id.btnLeft).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        ListView items = settings.findViewById(R.id.lvSettings);
        // A null view is enough here because the click is handled by position.
        items.performItemClick(null, 0, 0);
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Logs in the seeded user "tester" as the app keeps a login (bean and SP_USERINFO). */
    static void loginAsTester() throws Exception {
        // Scans the server's seeded users for userid 1 and stores it both as the bean and in
        // shared preferences. The loop does not stop at the match, and if no such user exists
        // nothing is stored.
        JSONArray users = AppHarness.server().data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("userid") == 1) {
                // Rebuilding from the string gives a separate JSONObject, so whatever the two
                // calls do to it leaves the server's own record as it was.
                JSONObject user = new JSONObject(users.getJSONObject(i).toString());
                UtilTools.setLoginUserBean(user);
                UtilTools.setSPFromLoginUserJson(RuntimeEnvironment.getApplication(), user);
            }
        }
    }

    /** Types the fields and presses the button; returns when the app answered (toast or close). */
    static void submit(Activity screen, int button, String... idsAndTexts) throws Exception {
        // Arguments come in id and text pairs, so an odd count throws on the last id. Fields not
        // named keep whatever text they had from an earlier call.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById(Integer.parseInt(idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
        }
        // Clearing toasts first means the wait below ends on the toast this click produces, not on
        // one left from the previous submit.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Returns on the first toast or on finish, so a click that does neither waits until the
        // harness gives up.
        AppHarness.idleUntil(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /**
     * Resource ids are turned into strings so that they fit in the same varargs as the texts they
     * go with.
     */
    static String id(int id) {
        return String.valueOf(id);
    }

    @Test
    public void loginKeepsTheUserAfterRefusingEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivity login = openFromSettings();
        assertEquals("用户登录", ((TextView) login.findViewById(R.id.tvCenterTitle)).getText().toString());
        // The QQ button is pressed with no fields typed and is answered with 授权失败.
        submit(login, R.id.ibtnQQLogin);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        submit(login, R.id.btnLogin, id(R.id.etUserName), "tester", id(R.id.etPassword), "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // An empty password is refused on the device: no LoginService request has reached the
        // server.
        assertNull(server.lastParams("LoginService"));

        // Only the password is typed; the user name is still "tester" from the previous submit.
        submit(login, R.id.btnLogin, id(R.id.etPassword), "654321");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the screen open and leaves the bean without a userid.
        assertTrue(!login.isFinishing() && BaseApplication.getLoginUserBean().getUserid() == null);

        submit(login, R.id.btnLogin, id(R.id.etPassword), "123456");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login request also carries the device coordinate as latitude,longitude.
        assertEquals("34.2235,108.948", server.lastParams("LoginService").getString("coordinate"));
        LoginUserBean user = BaseApplication.getLoginUserBean();
        assertEquals(Integer.valueOf(1), user.getUserid());
        assertEquals("测试用户", user.getNickname());
        // The user's points are written to SP_USERINFO along with the bean.
        assertEquals(100, RuntimeEnvironment.getApplication().getSharedPreferences(CommonData.SP_USERINFO,
                Context.MODE_PRIVATE).getInt(CommonData.KEY_USERPOINT, 0));
        // The token is uploaded separately after login, so the test waits for the last upload to
        // name user 1 and then checks that it used the device IMEI.
        AppHarness.idleUntil(() -> server.tokens().size() > 0
                && server.tokens().get(server.tokens().size() - 1).optInt("userid") == 1);
        assertEquals(AppHarness.IMEI, server.tokens().get(server.tokens().size() - 1).getString("token"));
    }

    @Test
    public void registerStoresTheUserAndATakenNameIsRefused() throws Exception {
        LoginActivity login = openFromSettings();
        // The register icon switches the same activity into its register form, as the title shows.
        login.findViewById(R.id.ivRegister).performClick();
        assertEquals("用户注册", ((TextView) login.findViewById(R.id.tvCenterTitle)).getText().toString());
        // "read" has 4 characters, below the 6 to 20 the form accepts, so nothing is sent.
        submit(login, R.id.btnRegister, id(R.id.etUserName), "read", id(R.id.etPassword), "pass01",
                id(R.id.etRepeat), "pass01");
        assertEquals("用户名需要6-20位", ShadowToast.getTextOfLatestToast());
        JSONArray users = server.data().getJSONArray("users");
        // The count before registering lets the finally block remove every user added after it.
        int before = users.length();
        try {
            // The password stays "pass01" from the last submit, so the repeat "pass02" does not
            // match.
            submit(login, R.id.btnRegister, id(R.id.etUserName), "reader01", id(R.id.etRepeat), "pass02");
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            submit(login, R.id.btnRegister, id(R.id.etRepeat), "pass01", id(R.id.etNickName), "读者",
                    id(R.id.etPhonenum), "13911112222");
            assertTrue(login.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            assertEquals(before + 1, users.length());
            // The server appends the new user, so it sits at the old length.
            JSONObject stored = users.getJSONObject(before);
            assertEquals("reader01", stored.getString("username"));
            assertEquals("13911112222", stored.getString("phonenum"));
            assertEquals(stored.getInt("userid"), BaseApplication.getLoginUserBean().getUserid().intValue());
            assertEquals("读者", BaseApplication.getLoginUserBean().getNickname());

            // A fresh login screen registers the same name again; the server refuses it and the
            // user count stays one higher.
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            again.findViewById(R.id.ivRegister).performClick();
            submit(again, R.id.btnRegister, id(R.id.etUserName), "reader01", id(R.id.etPassword), "other1",
                    id(R.id.etRepeat), "other1");
            assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());
            assertEquals(before + 1, users.length());
        } finally {
            while (users.length() > before) users.remove(before);
        }
    }

    /** The login screen's 忘记密码 → user name, email, and the server mails a new password. */
    @Test
    public void aForgottenPasswordIsMailedWhenTheEmailMatches() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnFind).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The first seeded user is tester; its password is kept so the reset done by the server
        // can be undone in finally.
        JSONObject tester = server.data().getJSONArray("users").getJSONObject(0);
        String password = tester.getString("password");
        try {
            ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
            // "test" is shorter than 6 characters and is refused before the email row appears.
            submit(forget, R.id.btnNext, id(R.id.etUserName), "test");
            assertEquals("用户名至少需要6位", ShadowToast.getTextOfLatestToast());
            ((EditText) forget.findViewById(R.id.etUserName)).setText("tester");
            // A valid name reveals the LlEmail row; this press needs no server answer.
            forget.findViewById(R.id.btnNext).performClick();
            assertEquals(View.VISIBLE, forget.findViewById(R.id.LlEmail).getVisibility());
            // A bare name is not in email format and is refused on the device.
            submit(forget, R.id.btnNext, id(R.id.etEmail), "tester");
            assertEquals("邮箱地址格式不正确", ShadowToast.getTextOfLatestToast());
            ((EditText) forget.findViewById(R.id.etEmail)).setText("other@example.com");
            // A well-formed email that differs from the stored one gets the server's message, and
            // the password stays unchanged.
            forget.findViewById(R.id.btnNext).performClick();
            AppHarness.idleUntil(() -> forget.findViewById(R.id.LlMessage).getVisibility() == View.VISIBLE);
            assertEquals("邮箱与个人中心中填写的不一致", ((TextView) forget.findViewById(R.id.tvMessage)).getText().toString());
            assertEquals(password, tester.getString("password"));

            // A fresh screen from the same intent starts the flow again, since the first one is
            // now showing its message.
            ForgetPasswordActivity again = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
            ((EditText) again.findViewById(R.id.etUserName)).setText("tester");
            again.findViewById(R.id.btnNext).performClick();
            ((EditText) again.findViewById(R.id.etEmail)).setText("tester@example.com");
            again.findViewById(R.id.btnNext).performClick();
            AppHarness.idleUntil(() -> again.findViewById(R.id.LlMessage).getVisibility() == View.VISIBLE);
            assertEquals("您的新密码已经发送到个人中心中填写的邮箱中(tester@example.com)，请及时查收并修改密码。",
                    ((TextView) again.findViewById(R.id.tvMessage)).getText().toString());
            // The newest mail holds the reset, sent to the stored address.
            JSONArray mails = server.data().getJSONArray("mails");
            JSONObject mail = mails.getJSONObject(mails.length() - 1);
            assertEquals("tester@example.com", mail.getString("to"));
            // The stored password has changed, and the mail text ends with the new one.
            assertTrue(!tester.getString("password").equals(password)
                    && mail.getString("content").endsWith(tester.getString("password")));
        } finally {
            tester.put("password", password);
        }
    }
}
