/*
 * Drives the activity sign-up flow under Robolectric: an article's join button opens the
 * MotionActivity entry list, its photo button opens SubmitMotionActivity, and pictures come from
 * NewsTipTest's camera, editor and MediaStoreProvider helpers and from ExchangeTest's gallery
 * helpers. Each test starts from setUp's state: a server from AppHarness, mounted external
 * storage, an empty imageList_motion and no upload marked running. tearDown puts an empty
 * LoginUserBean back, so the next test starts logged out. Submitted forms are checked through the
 * parameters the server recorded for AddUploadnewsService.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.request.GetMotionService;
import com.solsano.kbandroid.ui.LoginActivity;
import com.solsano.kbandroid.ui.MotionActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.SubmitMotionActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.UploadData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** An activity article's join button, its sign-ups, a logged-in user's photo sign-up with two pictures. */
@RunWith(AppTestRunner.class)
public class MotionTest {
    /**
     * The server the app talks to here; after each submission the test reads the parameters it
     * recorded.
     */
    private StandInServer server;
    private NewsTipTest.MediaStoreProvider media;

    @Before
    public void setUp() throws Exception {
        // The provider registered for the media authority, kept so ExchangeTest.answerGallery can
        // add the picked pictures to it.
        media = NewsTipTest.media();
        server = AppHarness.server();
        AppHarness.device();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // imageList_motion and isUploading_motion are static fields, so they are reset before each
        // test; otherwise pictures or a running-upload flag could reach it from an earlier one.
        UploadData.imageList_motion.clear();
        CommonData.isUploading_motion = false;
    }

    @After
    public void tearDown() {
        // Replaces any user set by NewsTipTest.login with an empty bean.
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    @Test
    public void aPhotoSignUpShowsAmongTheActivitysEntries() throws Exception {
        // The user logs in first, so the photo button goes straight to the form instead of the
        // login prompt covered by the second test.
        NewsTipTest.login(server);
        NewsDetailActivity article = ArticleTest.open(510);
        article.findViewById(R.id.btnReply).performClick();
        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals(MotionActivity.class.getName(), next.getComponent().getClassName());
        MotionActivity list = Robolectric.buildActivity(MotionActivity.class, next).setup().get();
        View waterfall = list.findViewById(R.id.waterfall_1);
        // Waits for an existing entry to show in the waterfall, so the list has loaded before its
        // photo button is used.
        AppHarness.idleUntil(() -> ExchangeTest.rowWith(waterfall, "周末去秦岭徒步") != null);

        list.findViewById(R.id.ivPhoto).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(SubmitMotionActivity.class.getName(), next.getComponent().getClassName());
        SubmitMotionActivity form = Robolectric.buildActivity(SubmitMotionActivity.class, next).setup().get();
        assertEquals("活动名称：晒晒你的周末", ((TextView) form.findViewById(R.id.tvMotionTitle)).getText().toString());
        // The form opened from the photo button starts a camera capture by itself, so the first
        // picture comes from answering that request and then passing the editor.
        NewsTipTest.answerCamera(form, Color.RED);
        NewsTipTest.confirmEditor(form);
        GridView grid = form.findViewById(R.id.gv_submit_motion);
        // The second picture comes from the gallery, through the grid's add cell and its
        // bt_addSDCard choice.
        ExchangeTest.addPicture(grid, R.id.bt_addSDCard);
        ExchangeTest.answerGallery(form, media, Color.BLUE);
        NewsTipTest.confirmEditor(form);
        // Two pictures plus the grid's add cell make 3.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) form.findViewById(R.id.etContent)).setText("周末带孩子去植物园");
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        // isFinishing turns true once the form closes after the post has been accepted.
        AppHarness.idleUntil(form::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功"));
        JSONObject signUp = server.lastParams("AddUploadnewsService");
        assertEquals(4, signUp.getInt("uploadtype"));
        // The sign-up is tied to article 510 and carries both picture URLs joined by {$}; split
        // takes that separator as a regex, so it has to be escaped.
        assertEquals("510", signUp.getString("newsid"));
        assertEquals(2, signUp.getString("uploadpicurl").split("\\{\\$\\}").length);

        // Pulling the waterfall down reloads it. The new entry is found by its text, and inside
        // that row the 测试用户 text is found as well.
        NewsListTest.pullDown(waterfall);
        AppHarness.idleUntil(() -> ExchangeTest.rowWith(waterfall, "周末带孩子去植物园") != null);
        assertNotNull(ExchangeTest.rowWith(ExchangeTest.rowWith(waterfall, "周末带孩子去植物园"), "测试用户"));
    }

    @Test
    public void loggingInFromThePhotoButtonOpensThePhotoSignUp() throws Exception {
        // Not logged in here, so the photo button raises a dialog whose positive button asks for a
        // login.
        NewsDetailActivity article = ArticleTest.open(510);
        article.findViewById(R.id.btnReply).performClick();
        MotionActivity list = Robolectric.buildActivity(MotionActivity.class, shadowOf(article).getNextStartedActivity())
                .setup().get();
        list.findViewById(R.id.ivPhoto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog click posted to the main looper before the queue of started
        // activities is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login is made through the helper, and then LoginActivity's RESULT_OK goes back to
        // the list, which opens the form with INTENT_CAMERA_UPLOAD set to "1".
        NewsTipTest.login(server);
        shadowOf(list).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(SubmitMotionActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getStringExtra(CommonData.INTENT_CAMERA_UPLOAD));
    }

    @Test
    public void aRetryAfterRemovingThePhotoSendsNoPicture() throws Exception {
        NewsTipTest.login(server);
        // Here the one picture comes from the gallery. retryWithoutThePhoto makes a post that
        // fails, removes the picture and posts again.
        SubmitMotionActivity form = Robolectric.buildActivity(SubmitMotionActivity.class).setup().get();
        GridView grid = form.findViewById(R.id.gv_submit_motion);
        ExchangeTest.addPicture(grid, R.id.bt_addSDCard);
        ExchangeTest.answerGallery(form, media, Color.BLUE);
        NewsTipTest.confirmEditor(form);
        ((EditText) form.findViewById(R.id.etContent)).setText("周末带孩子去植物园");
        assertFalse(NewsTipTest.retryWithoutThePhoto(server, form, grid).has("uploadpicurl"));
    }

    @Test
    public void anEmptySignUpIsRefused() throws Exception {
        // Commit with nothing entered: a toast refuses it, and rlhint (the view the retry helper
        // waits on after a submit) stays hidden.
        SubmitMotionActivity form = Robolectric.buildActivity(SubmitMotionActivity.class).setup().get();
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.rlhint).getVisibility());
    }

    @Test
    public void getMotionServiceListsAnActivitysEntries() throws Exception {
        // Calls the service on its own through AppHarness.call, with the listener AppHarness hands
        // in, for the first page of 8 entries of category 510.
        JSONObject page = AppHarness.call(l -> new GetMotionService(RuntimeEnvironment.getApplication(), l),
                new JSONObject().put("newsclassid", "510").put("pageindex", 1).put("pagesize", 8));
        assertEquals("周末去秦岭徒步", page.getJSONArray("list").getJSONObject(0).getString("newstitle"));
        // allcount equals the list length, which shows that every entry of category 510 fits on
        // that first page.
        assertEquals(page.getJSONArray("list").length(), page.getInt("allcount"));
    }
}
