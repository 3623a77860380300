/*
 * Exercises the exchange section: ExchangeActivity's waterfall list, SubmitExchangeActivity's form
 * with gallery and camera pictures, the refusal of an untitled offer, and GetExchangeService
 * paging. Pictures go through NewsTipTest's helpers. A MediaStoreProvider registers photo files
 * written under mounted external storage, receiveResult feeds the gallery or camera result back,
 * and confirmEditor accepts the editor step before the grid grows. setUp resets the static
 * UploadData lists and texts and the CommonData uploading flag, which would otherwise carry one
 * test's pictures and texts into the next.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.request.GetExchangeService;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.ui.ExchangeActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.SubmitExchangeActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.common.UploadData;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The exchange list, a logged-in user's offer with two pictures, and the offer in the list afterwards. */
@RunWith(AppTestRunner.class)
public class ExchangeTest {
    private StandInServer server;
    /**
     * Provider the photos are registered with, so that a pick result can carry a content Uri
     * instead of a file path.
     */
    private NewsTipTest.MediaStoreProvider media;

    @Before
    public void setUp() throws Exception {
        media = NewsTipTest.media();
        server = AppHarness.server();
        AppHarness.device();
        // External storage must report as mounted before files can be written under the DCIM
        // directory and picked from there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UploadData.imageList_exchange.clear();
        UploadData.submit_exchange_introduction = UploadData.submit_exchange_summary = "";
        CommonData.isUploading_exchange = false;
    }

    @After
    public void tearDown() {
        // Replaces the login with an empty LoginUserBean so the next test starts logged out.
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    /** The gallery app answering the form's pick intent with a photo it holds. */
    static void answerGallery(Activity form, NewsTipTest.MediaStoreProvider media, int color) throws Exception {
        // Takes the request the form just started. Asserting ACTION_PICK checks that the previous
        // tap opened the gallery and not the camera.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        // The colour in hex names the file, so pictures of different colours land in different
        // files. For example, Color.GREEN gives IMG_ff00ff00.jpg.
        File photo = new File(dir, "IMG_" + Integer.toHexString(color) + ".jpg");
        NewsTipTest.writePhoto(new FileOutputStream(photo), color);
        // The result carries the content Uri the provider assigned to the file, as a gallery's
        // answer would.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(photo)));
    }

    /** The row (cell) of a list that shows the text, or null. */
    static View rowWith(View root, String text) {
        // Matches the whole text exactly and returns the matching TextView's parent, so the result
        // is the row or cell that holds the label. The search is depth first in child order, and
        // the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (View) root.getParent();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowWith(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the grid's add cell and the popup's button. */
    static void addPicture(GridView grid, int button) {
        // The add cell is the last adapter position. With no pictures the count is 1, so the add
        // cell is position 0; after one picture it is position 1.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        // The choice between gallery and camera appears in the application's most recent popup
        // window, which is reached through the application shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void aGalleryPictureNamedInCapitalsGoesToTheEditor() throws Exception {
        SubmitExchangeActivity form = Robolectric.buildActivity(SubmitExchangeActivity.class).setup().get();
        addPicture(form.findViewById(R.id.gv_submit_exchange), R.id.bt_addSDCard);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // An upper-case name with a .JPG extension must still reach the editor. After confirming,
        // the grid holds that picture plus the add cell, which makes 2.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0001.JPG");
        photo.getParentFile().mkdirs();
        NewsTipTest.writePhoto(new FileOutputStream(photo), Color.GREEN);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(photo)));
        NewsTipTest.confirmEditor(form);
        assertEquals(2, ((GridView) form.findViewById(R.id.gv_submit_exchange)).getAdapter().getCount());
    }

    @Test
    public void anOfferWithTwoPicturesShowsInTheList() throws Exception {
        NewsTipTest.login(server);
        MainNavigationActivity main = MainScreenTest.open();
        // The list is built from the intent that JumpToExchangeActivity started with id 501.
        JumpTools.JumpToExchangeActivity(main, "501");
        ExchangeActivity list = Robolectric.buildActivity(ExchangeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View waterfall = list.findViewById(R.id.waterfall_1);
        // Rows load asynchronously; the seeded offer's prefixed title shows that the first page is
        // on screen.
        AppHarness.idleUntil(() -> rowWith(waterfall, "标题：儿童绘本换玩具") != null);
        assertEquals("置换专区", ((TextView) list.findViewById(R.id.tvCenterTitle)).getText().toString());

        list.findViewById(R.id.btnRightBrokenCommit).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SubmitExchangeActivity.class.getName(), next.getComponent().getClassName());
        SubmitExchangeActivity form = Robolectric.buildActivity(SubmitExchangeActivity.class, next).setup().get();
        GridView grid = form.findViewById(R.id.gv_submit_exchange);
        addPicture(grid, R.id.bt_addSDCard);
        answerGallery(form, media, Color.GREEN);
        NewsTipTest.confirmEditor(form);
        addPicture(grid, R.id.bt_addCamera);
        NewsTipTest.answerCamera(form, Color.YELLOW);
        NewsTipTest.confirmEditor(form);
        // Two pictures plus the add cell make 3 grid cells.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) form.findViewById(R.id.et_submit_exchange_title)).setText("旧书桌换台灯");
        ((EditText) form.findViewById(R.id.et_submit_exchange_summary)).setText("实木书桌，自提。");
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        // Idling until isFinishing waits for the upload answer that ends the form.
        AppHarness.idleUntil(form::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功"));
        JSONObject offer = server.lastParams("AddUploadnewsService");
        assertEquals(3, offer.getInt("uploadtype"));
        // The two picture urls are joined by the literal separator {$}, whose characters split
        // needs escaped as a regex.
        assertEquals(2, offer.getString("uploadpicurl").split("\\{\\$\\}").length);

        // The pull-down reloads the first page, which must now include the new offer.
        NewsListTest.pullDown(waterfall);
        AppHarness.idleUntil(() -> rowWith(waterfall, "标题：旧书桌换台灯") != null);
        View row = rowWith(waterfall, "标题：旧书桌换台灯");
        // Searching inside the found row checks that this row, and not another, shows the
        // logged-in tester's nickname.
        assertNotNull(rowWith(row, "昵称：测试用户"));
        row.performClick();
        Intent article = shadowOf(list).getNextStartedActivity();
        assertTrue(article.getComponent().getClassName().endsWith("NewsDetailActivity"));
    }

    @Test
    public void aRetryAfterRemovingThePhotoSendsNoPicture() throws Exception {
        NewsTipTest.login(server);
        SubmitExchangeActivity form = Robolectric.buildActivity(SubmitExchangeActivity.class).setup().get();
        GridView grid = form.findViewById(R.id.gv_submit_exchange);
        addPicture(grid, R.id.bt_addSDCard);
        answerGallery(form, media, Color.GREEN);
        NewsTipTest.confirmEditor(form);
        ((EditText) form.findViewById(R.id.et_submit_exchange_title)).setText("旧书桌换台灯");
        // retryWithoutThePhoto returns the params of the retried request. A removed photo must
        // leave no uploadpicurl key at all, not an empty value.
        assertFalse(NewsTipTest.retryWithoutThePhoto(server, form, grid).has("uploadpicurl"));
    }

    @Test
    public void anOfferWithoutTitleIsRefused() throws Exception {
        NewsTipTest.login(server);
        SubmitExchangeActivity form = Robolectric.buildActivity(SubmitExchangeActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_submit_exchange_summary)).setText("只有描述");
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any upload, so rlhint stays GONE.
        assertEquals(View.GONE, form.findViewById(R.id.rlhint).getVisibility());
    }

    @Test
    public void getExchangeServicePagesTheOffers() throws Exception {
        // With a page size of 1, page 1 holds only the first offer in the server's order, while
        // allcount still counts every stored offer.
        JSONObject page = AppHarness.call(l -> new GetExchangeService(RuntimeEnvironment.getApplication(), l),
                new JSONObject().put("pageindex", 1).put("pagesize", 1));
        assertEquals("1", page.getString("result"));
        assertTrue(page.getInt("allcount") >= 2);
        assertEquals(1, page.getJSONArray("list").length());
        assertEquals("九成新自行车换书架", page.getJSONArray("list").getJSONObject(0).getString("newstitle"));
    }
}
