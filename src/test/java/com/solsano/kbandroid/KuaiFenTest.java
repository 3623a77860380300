/*
 * Robolectric tests for KuaiFen, which the menu cell of type "20" opens as a waterfall list whose
 * btnwenzi button leads to SubmitKuaiFenActivity. A logged-in user adds one gallery picture and
 * one camera picture, submits through AddUploadnewsService and then finds the entry after a
 * pull-down. Further tests cover a retry with the picture removed, a phone number that is too
 * short and the login asked for before publishing. setUp clears the static picture list and the
 * uploading flag, and tearDown restores an empty LoginUserBean.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.ui.KuaiFenActivity;
import com.solsano.kbandroid.ui.LoginActivity;
import com.solsano.kbandroid.ui.SubmitKuaiFenActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.UploadData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** KuaiFen from the main screen's menu cell; after login an entry with two pictures, then in the list. */
@RunWith(AppTestRunner.class)
public class KuaiFenTest {
    private StandInServer server;
    /**
     * The media provider the gallery answers register their pictures with; created again in each
     * setUp.
     */
    private NewsTipTest.MediaStoreProvider media;

    @Before
    public void setUp() throws Exception {
        media = NewsTipTest.media();
        server = AppHarness.server();
        AppHarness.device();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The picture list and the uploading flag are static, so they are cleared before each form
        // is built.
        UploadData.imageList_motion.clear();
        CommonData.isUploading_motion = false;
    }

    @After
    public void tearDown() {
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    @Test
    public void anEntryWithTwoPicturesShowsInTheList() throws Exception {
        NewsTipTest.login(server);
        Intent next = JobsTest.fromMenu("20");
        assertEquals(KuaiFenActivity.class.getName(), next.getComponent().getClassName());
        KuaiFenActivity list = Robolectric.buildActivity(KuaiFenActivity.class, next).setup().get();
        View waterfall = list.findViewById(R.id.waterfall_1);
        // Waits until a seeded entry shows, meaning the first load is done.
        AppHarness.idleUntil(() -> ExchangeTest.rowWith(waterfall, "大雁塔广场的鸽子") != null);
        // no publish button here: the weather icon stays at the right of the title bar, off 返回
        View bar = list.findViewById(R.id.rlTitleContent);
        // The weather icon's left edge lies beyond half the title bar's width, so it sits on the
        // right side.
        assertTrue(list.findViewById(R.id.ivWeatherShow).getLeft() > bar.getWidth() / 2);

        list.findViewById(R.id.btnwenzi).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(SubmitKuaiFenActivity.class.getName(), next.getComponent().getClassName());
        SubmitKuaiFenActivity form = Robolectric.buildActivity(SubmitKuaiFenActivity.class, next).setup().get();
        GridView grid = form.findViewById(R.id.gv_submit_motion);
        // The first picture comes from the gallery and the second from the camera; each one passes
        // through the editor and is confirmed there.
        ExchangeTest.addPicture(grid, R.id.bt_addSDCard);
        ExchangeTest.answerGallery(form, media, Color.MAGENTA);
        NewsTipTest.confirmEditor(form);
        ExchangeTest.addPicture(grid, R.id.bt_addCamera);
        NewsTipTest.answerCamera(form, Color.CYAN);
        NewsTipTest.confirmEditor(form);

        ((EditText) form.findViewById(R.id.etPhone)).setText("13900000000");
        ((EditText) form.findViewById(R.id.etContent)).setText("钟楼的夜景");
        ((EditText) form.findViewById(R.id.etAddress)).setText("钟楼");
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        AppHarness.idleUntil(form::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功"));
        JSONObject entry = server.lastParams("AddUploadnewsService");
        // A KuaiFen entry is posted with upload type 6.
        assertEquals(6, entry.getInt("uploadtype"));
        // Picture URLs are joined with {$}, escaped here as a regex, so two pictures split into
        // two parts.
        assertEquals(2, entry.getString("uploadpicurl").split("\\{\\$\\}").length);
        assertEquals(false, CommonData.isUploading_motion);

        // A pull-down reloads the list, which brings in the new entry.
        NewsListTest.pullDown(waterfall);
        AppHarness.idleUntil(() -> ExchangeTest.rowWith(waterfall, "钟楼的夜景") != null);
        // Inside the entry's row the uploader's name shows, taken from the logged-in user.
        assertNotNull(ExchangeTest.rowWith(ExchangeTest.rowWith(waterfall, "钟楼的夜景"), "测试用户"));
    }

    @Test
    public void aRetryAfterRemovingThePhotoSendsNoPicture() throws Exception {
        NewsTipTest.login(server);
        // The form is built with no intent, as if started from the list.
        SubmitKuaiFenActivity form = Robolectric.buildActivity(SubmitKuaiFenActivity.class).setup().get();
        GridView grid = form.findViewById(R.id.gv_submit_motion);
        ExchangeTest.addPicture(grid, R.id.bt_addSDCard);
        ExchangeTest.answerGallery(form, media, Color.MAGENTA);
        NewsTipTest.confirmEditor(form);
        ((EditText) form.findViewById(R.id.etPhone)).setText("13900000000");
        ((EditText) form.findViewById(R.id.etContent)).setText("钟楼的夜景");
        ((EditText) form.findViewById(R.id.etAddress)).setText("钟楼");
        assertFalse(NewsTipTest.retryWithoutThePhoto(server, form, grid).has("uploadpicurl"));
    }

    @Test
    public void aShortPhoneIsRefused() throws Exception {
        // No login is needed to see the phone check, which runs before anything is sent.
        SubmitKuaiFenActivity form = Robolectric.buildActivity(SubmitKuaiFenActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.etPhone)).setText("12345");
        ((EditText) form.findViewById(R.id.etContent)).setText("钟楼的夜景");
        ((EditText) form.findViewById(R.id.etAddress)).setText("钟楼");
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        assertEquals("电话7-12位", ShadowToast.getTextOfLatestToast());
        // rlhint stays GONE after the refusal.
        assertEquals(View.GONE, form.findViewById(R.id.rlhint).getVisibility());
    }

    @Test
    public void publishingAsksForTheLoginFirst() throws Exception {
        KuaiFenActivity list = Robolectric.buildActivity(KuaiFenActivity.class).setup().get();
        list.findViewById(R.id.btnwenzi).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("登录后才能发布快粉趣内容", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper; idling runs it so the login
        // request is started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        NewsTipTest.login(server);
        // After the login screen returns RESULT_OK with a user now logged in, the list goes on to
        // open the form.
        shadowOf(list).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(SubmitKuaiFenActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
