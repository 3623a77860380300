/*
 * Checks the dating section: its tabs and paged guest list, the register and search buttons,
 * search by sex, age and degree, and a sign-up with a photo. Screens are started through JobsTest
 * helpers from the menu entry "29". Lists fill asynchronously from the local server, so each check
 * waits with AppHarness.idleUntil before reading rows. Row positions in clicks are shifted by one
 * for the pull-to-refresh header. The sign-up test logs a user in through NewsTipTest and sets the
 * login back to an empty bean in its finally block.
 */
package com.solsano.kbandroid;

import static com.solsano.kbandroid.JobsTest.list;
import static com.solsano.kbandroid.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solsano.kbandroid.fragmentitem.FragmentLoveGuestItem;
import com.solsano.kbandroid.fragmentitem.FragmentNewsItem;
import com.solsano.kbandroid.ui.LoveNavigationActivity;
import com.solsano.kbandroid.ui.LoveRegisterActivity;
import com.solsano.kbandroid.ui.LoveSearchActivity;
import com.solsano.kbandroid.ui.LoveSearchResultActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;

import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The dating classes as tabs, their guests, the bottom bar, search by conditions. */
@RunWith(AppTestRunner.class)
public class LoveTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void datingClassesShowTheirGuestsAndTheBottomBarLeadsOn() throws Exception {
        LoveNavigationActivity love = JobsTest.start(LoveNavigationActivity.class, JobsTest.fromMenu("29"));
        ViewPager pager = love.findViewById(R.id.pager);
        // The pager stays hidden until the class list arrives, so the tabs are read only after it
        // shows.
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals("男嘉宾,女嘉宾,快爱资讯", String.join(",", JobsTest.tabs(love)));
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // The third tab is a plain news list rather than a guest list.
        assertTrue(pages.getItem(2) instanceof FragmentNewsItem);

        // instantiateItem returns the fragment the adapter holds for tab 0, whose list is then
        // read.
        ListView men = list((FragmentLoveGuestItem) pages.instantiateItem(pager, 0));
        // The server's count of records for these arguments bounds how many rows the second page
        // can add.
        int all = JobsTest.count(server, "29", "66");
        // The first page holds 8 guests.
        AppHarness.idleUntil(() -> NewsListTest.news(men).getCount() == 8);
        ((View) men.findViewById(R.id.loadingNormal).getParent()).performClick();
        // Tapping the footer loads one more page of up to 8. With 12 records in all the list stops
        // at 12; with 20 or more it stops at 16.
        AppHarness.idleUntil(() -> NewsListTest.news(men).getCount() == Math.min(16, all));
        // all are shown: a fling to the end asks for no further page
        NewsListTest.flingToEnd(men);
        // The loadingOut view in the footer shows when there is nothing more to load.
        assertEquals(View.VISIBLE, men.findViewById(R.id.loadingOut).getVisibility());
        int at = JobsTest.row(men, R.id.tvGuestNickname, "昵称：稳重大叔");
        View guest = NewsListTest.news(men).getView(at, null, men);
        assertEquals("年龄：41", text(guest, R.id.tvGuestAge));
        assertEquals("学历：硕士", text(guest, R.id.tvGuestDegree));
        assertEquals("职业：教师", text(guest, R.id.tvGuestJob));
        assertEquals("身高：172cm", text(guest, R.id.tvGuestStature));
        assertEquals("月收入：8000", text(guest, R.id.tvGuestSalary));
        // tvSupport shows the guest's support count as a bare number.
        assertEquals("1", text(guest, R.id.tvSupport));
        // position 0 is the pull header
        men.performItemClick(guest, 1 + at, 1 + at);
        // A guest opens in the news detail screen under its news id.
        Intent detail = shadowOf(love).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("628", detail.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        // The bottom bar's register and search buttons each start their own screen.
        love.findViewById(R.id.btnRegister).performClick();
        assertEquals(LoveRegisterActivity.class.getName(), shadowOf(love).getNextStartedActivity().getComponent().getClassName());
        love.findViewById(R.id.btnSearch).performClick();
        assertEquals(LoveSearchActivity.class.getName(), shadowOf(love).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFindsTheGuestsMeetingTheConditionsOrNone() throws Exception {
        LoveSearchActivity search = JobsTest.start(LoveSearchActivity.class, new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), LoveSearchActivity.class));
        // With no conditions chosen, the search shows a toast and starts nothing.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("请选择搜索条件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Men aged 25 to 30 with 本科 are asked for; the radio buttons are set directly instead of
        // clicked.
        search.findViewById(R.id.btnMale).performClick();
        ((RadioButton) search.findViewById(R.id.rbtnAge2530)).setChecked(true);
        ((RadioButton) search.findViewById(R.id.rbtnEduben)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        LoveSearchResultActivity result = JobsTest.start(LoveSearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        ListView found = ((com.handmark.pulltorefresh.library.PullToRefreshListView) result.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // of the men, 阳光男孩 (26, 本科) and 文艺青年 (25, 本科) meet both: 程序猿 (28) is 硕士, 小李 (23) 专科
        AppHarness.idleUntil(() -> NewsListTest.news(found).getCount() == 2);
        int at = JobsTest.row(found, R.id.tvGuestNickname, "昵称：阳光男孩");
        // position 0 is the pull header
        found.performItemClick(NewsListTest.news(found).getView(at, null, found), 1 + at, 1 + at);
        Intent guest = shadowOf(result).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), guest.getComponent().getClassName());
        assertEquals("627", guest.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
        JobsTest.row(found, R.id.tvGuestNickname, "昵称：文艺青年");
        // With both matches shown, a fling to the end asks for no further page and the footer
        // shows loadingOut.
        NewsListTest.flingToEnd(found);
        assertEquals(View.VISIBLE, found.findViewById(R.id.loadingOut).getVisibility());
        // The men's search is served from class 66.
        assertEquals("66", server.lastParams("GetNewsListService").getString("newsclassid"));

        // The 本科 choice stays checked from the first search; only sex and age are changed.
        search.findViewById(R.id.btnFemale).performClick();
        ((RadioButton) search.findViewById(R.id.rbtnAge40up)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        LoveSearchResultActivity none = JobsTest.start(LoveSearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        ListView empty = ((com.handmark.pulltorefresh.library.PullToRefreshListView) none.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // An empty result has no rows to wait on, so the wait watches the footer's loadingOut
        // instead.
        View footer = (View) empty.findViewById(R.id.loadingOut).getParent();
        AppHarness.idleUntil(() -> footer.findViewById(R.id.loadingOut).getVisibility() == View.VISIBLE);
        assertEquals(0, NewsListTest.news(empty).getCount());
        // The women's search is served from class 67.
        assertEquals("67", server.lastParams("GetNewsListService").getString("newsclassid"));
    }

    static void type(android.app.Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void aSignUpWithItsPhotoJoinsItsClass() throws Exception {
        // The photo comes from a media provider, and the external storage state is set to mounted
        // for the upload path.
        NewsTipTest.MediaStoreProvider media = NewsTipTest.media();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Signing up needs a logged-in user; the finally block logs out again.
        NewsTipTest.login(server);
        try {
            LoveNavigationActivity love = JobsTest.start(LoveNavigationActivity.class, JobsTest.fromMenu("29"));
            love.findViewById(R.id.btnRegister).performClick();
            LoveRegisterActivity form = JobsTest.start(LoveRegisterActivity.class, shadowOf(love).getNextStartedActivity());
            // Submitting without a photo is refused first.
            form.findViewById(R.id.btnSubmit).performClick();
            assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());

            form.findViewById(R.id.btnUploadPortrait).performClick();
            // The gallery is answered with a magenta image, which then passes through the image
            // editor.
            JobsTest.answerGallery(form, media, Color.MAGENTA);
            NewsTipTest.confirmEditor(form);
            form.findViewById(R.id.btnFemale).performClick();
            type(form, R.id.etNickname, "小月");
            type(form, R.id.etPhone, "13900001111");
            // 19 is below the allowed 20 to 100 and is refused.
            type(form, R.id.etAge, "19");
            type(form, R.id.etHeight, "163");
            type(form, R.id.etSalary, "5000");
            type(form, R.id.etProfession, "设计师");
            type(form, R.id.etIsmarry, "未婚");
            type(form, R.id.etAddress, "西安市碑林区");
            type(form, R.id.etHeartWords, "喜欢旅行");
            form.findViewById(R.id.rbtnEduben).performClick();
            form.findViewById(R.id.btnSubmit).performClick();
            assertEquals("年龄范围20-100", ShadowToast.getTextOfLatestToast());
            // 27000000000 is past the int range and gets the same age refusal.
            type(form, R.id.etAge, "27000000000");
            form.findViewById(R.id.btnSubmit).performClick();
            assertEquals("年龄范围20-100", ShadowToast.getTextOfLatestToast());
            type(form, R.id.etAge, "27");

            // The upload count before submitting locates the new sign-up as the entry at that
            // index.
            int before = server.data().getJSONArray("uploads").length();
            form.findViewById(R.id.btnSubmit).performClick();
            AppHarness.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            JSONObject signUp = server.data().getJSONArray("uploads").getJSONObject(before);
            // The sign-up is stored with upload type 5 under class 67, the class the women's
            // search used, for user 1.
            assertEquals("5", signUp.get("uploadtype").toString());
            assertEquals("67", signUp.get("classid").toString());
            assertEquals("1", signUp.get("userid").toString());
            JSONObject info = signUp.getJSONObject("loveinfo");
            assertEquals("小月", info.getString("name"));
            assertEquals("本科", info.getString("graduate"));
            assertEquals("13900001111", info.getString("phonenum"));
            // The uploaded picture is fetched back from its URL and its second byte is checked.
            assertEquals((byte) 0xD8, NewsTipTest.fetch(signUp.getString("uploadpicurl"))[1]);

            // the women's tab lists her, newest first
            LoveNavigationActivity again = JobsTest.start(LoveNavigationActivity.class, JobsTest.fromMenu("29"));
            ViewPager pager = again.findViewById(R.id.pager);
            AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
            FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
            // The women's tab is selected before its fragment is read.
            pager.setCurrentItem(1);
            ListView women = list(pages.instantiateItem(pager, 1));
            AppHarness.idleUntil(() -> NewsListTest.news(women).getCount() > 0);
            // Row 0 is the newest entry, so her sign-up appears first.
            View first = NewsListTest.news(women).getView(0, null, women);
            assertEquals("昵称：小月", text(first, R.id.tvGuestNickname));
            assertEquals("身高：163cm", text(first, R.id.tvGuestStature));
            assertEquals("内心独白：喜欢旅行", text(first, R.id.tvGuestSaywords));
        } finally {
            // Logs out for later tests even when an assertion above fails.
            BaseApplication.setLoginUserBean(new LoginUserBean());
        }
    }
}
