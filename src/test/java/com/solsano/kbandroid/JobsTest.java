/*
 * Robolectric tests for the jobs section, which the main screen's menu cell of type "14" opens,
 * with offers and seekers on two tabs, each paged from the StandInServer's store. The static
 * helpers drive screens the way a user would: they tap menu cells, read tab buttons and find rows
 * by the text a view shows. count works out expected list lengths from the store itself, so the
 * assertions follow the seeded data and earlier submissions. setUp clears static class and
 * customisation state before each test. The submit tests also reset UploadData's job fields
 * through seekersForm, and they restore an empty LoginUserBean in finally.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.bean.NKuaiCellBean;
import com.solsano.kbandroid.fragmentitem.FragmentGetJobsItem;
import com.solsano.kbandroid.fragmentitem.FragmentJobsItem;
import com.solsano.kbandroid.ui.JobsNavigationActivity;
import com.solsano.kbandroid.ui.UserCustomActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.NewsBrokenActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.SearchActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonStaticData;

import android.content.Context;
import android.widget.GridView;

import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.ui.SubmitJobActivity;
import com.solsano.own.common.UploadData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.StandInServer;

/** The job classes as tabs, offers and seekers paged and opened; submissions; the class order. */
@RunWith(AppTestRunner.class)
public class JobsTest {

    /**
     * The harness server whose stored data and last request parameters the assertions read;
     * fetched again in every setUp.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
        // These statics outlive a single test, so the cached class list and both customisation
        // flags are cleared here before each one; otherwise a class order saved by one test could
        // change the tabs another test sees.
        CommonStaticData.jobsClasslist = null;
        CommonStaticData.isCustomed_1 = false;
        CommonStaticData.isCustomed_2 = false;
        CommonData.JSON_REQUEST_CUSTOM = null;
    }

    /** Taps the main screen's menu cell of the type and returns the intent it starts. */
    static Intent fromMenu(String type) throws Exception {
        // Scans every pager page, every GridView child and every cell for the first cell whose
        // newstypeid equals type, clicks it and returns the intent it started, or null if the
        // click started nothing.
        MainNavigationActivity main = MainScreenTest.open();
        ViewPager menu = main.findViewById(R.id.gridViewPager);
        // Waits for the adapter and at least one page view; with no children yet, the scan below
        // would find no cell.
        AppHarness.idleUntil(() -> menu.getAdapter() != null && menu.getChildCount() > 0);
        for (int page = 0; page < menu.getAdapter().getCount(); page++) {
            menu.setCurrentItem(page, false);
            // Gives the pager a pass of pending work after switching pages, so the new page's grid
            // exists before the children are read.
            AppHarness.idleUntil(() -> true);
            // The pager can hold neighbouring pages as children as well, so each child grid is
            // searched, not only the current page.
            for (int c = 0; c < menu.getChildCount(); c++) {
                GridView cells = (GridView) menu.getChildAt(c);
                for (int i = 0; i < cells.getAdapter().getCount(); i++) {
                    // type is on the left of equals, so a cell whose newstypeid is null is just
                    // skipped.
                    if (type.equals(((NKuaiCellBean) cells.getAdapter().getItem(i)).getNewstypeid())) {
                        // The click goes through a view freshly built by the adapter, so it only
                        // works if getView attaches the cell's click handling.
                        cells.getAdapter().getView(i, null, cells).performClick();
                        return shadowOf(main).getNextStartedActivity();
                    }
                }
            }
        }
        throw new AssertionError("no menu cell of type " + type);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early, showing both class names, when the intent targets some other screen,
        // instead of failing later on a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String[] tabs(Activity screen) {
        // The ScrollingTabsView's first child is the strip holding one Button per tab, in tab
        // order; the texts are read in that order, so the jobs screen gives {"招聘","求职"}.
        LinearLayout strip = (LinearLayout) ((ScrollingTabsView) screen.findViewById(R.id.scrolling_tabs)).getChildAt(0);
        String[] names = new String[strip.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Button) strip.getChildAt(i)).getText().toString();
        }
        return names;
    }

    static ListView list(Object page) {
        // page is what instantiateItem returns; its fragment view must already exist, which is why
        // the seekers page is first committed with finishUpdate.
        return ((PullToRefreshListView) ((android.support.v4.app.Fragment) page).getView()
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** How many items the store holds for a list of the type (and class, unless null), submissions included. */
    static int count(StandInServer server, String type, String cls) throws Exception {
        int n = 0;
        JSONArray news = server.data().getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            // newstypeid can hold several types, each wrapped in {$}, so a containment test for
            // "{$}14{$}" matches type 14 among others; a null cls counts every class.
            if (item.optString("newstypeid").contains("{$}" + type + "{$}")
                    && (cls == null || cls.equals(item.optString("newsclassid")))) {
                n++;
            }
        }
        // The store may have no uploads array; optJSONArray then gives null and the loop condition
        // stops before indexing it.
        JSONArray uploads = server.data().optJSONArray("uploads");
        for (int i = 0; uploads != null && i < uploads.length(); i++) {
            JSONObject u = uploads.getJSONObject(i);
            // && binds tighter than ||, so there are two separate cases: an upload of type 2
            // counts for type "14" only when cls is "42", and an upload of type 5 counts for type
            // "29" when its classid equals cls. So one seeker submission raises
            // count(server,"14","42") by one and leaves count(server,"14","41") unchanged.
            if (type.equals("14") && u.optInt("uploadtype") == 2 && "42".equals(cls)
                    || type.equals("29") && u.optInt("uploadtype") == 5 && u.optString("classid").equals(cls)) {
                n++;
            }
        }
        return n;
    }

    /** The position in the adapter of the row whose view id shows the text. */
    static int row(ListView list, int id, String shown) {
        // Returns the adapter position, not the ListView position; callers add 1 for the pull
        // header. Rows without the view id, such as the carousel row, are skipped by the null
        // check.
        ListAdapter rows = NewsListTest.news(list);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if (row.findViewById(id) != null && shown.equals(text(row, id))) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    static String text(View row, int id) {
        // Throws if the row has no view of that id or the view is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void jobClassesShowOffersAndSeekersPagedAndOpen() throws Exception {
        JobsNavigationActivity jobs = start(JobsNavigationActivity.class, fromMenu("14"));
        ViewPager pager = jobs.findViewById(R.id.pager);
        // The pager stays hidden until the job classes have loaded, so tabs and pages are read
        // only after it shows.
        AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals("招聘,求职", String.join(",", tabs(jobs)));

        // Each title-bar button starts exactly one screen, checked through the next started
        // activity.
        jobs.findViewById(R.id.btnRightBroken).performClick();
        assertEquals(NewsBrokenActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
        jobs.findViewById(R.id.btnRightSearch).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());

        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        FragmentJobsItem offers = (FragmentJobsItem) pages.instantiateItem(pager, 0);
        ListView list = list(offers);
        // Offers of class "41"; uploads never count toward this class, so this is the number of
        // stored news items alone.
        int all = count(server, "14", "41");
        // the adapter's row 0 is the carousel row, then one row per offer
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 1 + 8);
        // the carousel row shows the class's top item
        ViewPager carousel = list.findViewById(R.id.toppicPager);
        AppHarness.idleUntil(() -> carousel.getVisibility() == View.VISIBLE);
        assertEquals(9999, carousel.getAdapter().getCount());
        assertEquals("本周六人才市场举办大型招聘会", text((View) carousel.getAdapter().instantiateItem(carousel, 0), R.id.tvTopnews));
        // The footer is the parent of the loadingNormal view; clicking it asks for the next page.
        View footer = (View) list.findViewById(R.id.loadingNormal).getParent();
        footer.performClick();
        // Pages are 8 rows, so after page 2 the list holds the carousel row plus min(16, all)
        // offers: with all = 11 that is 12 rows, and with all of 16 or more it is 17.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 1 + Math.min(16, all));
        // The row is found by its title rather than by position, so a change in the store's order
        // does not break the lookups below.
        int at = row(list, R.id.newsTitle, "西安某公司招聘会计");
        View row = NewsListTest.news(list).getView(at, null, list);
        assertEquals("岗位：会计", text(row, R.id.tvTitle));
        assertEquals("人数：4人", text(row, R.id.tvNum));
        assertEquals("学历：本科", text(row, R.id.tvStudy));
        assertEquals("经验：1-3年", text(row, R.id.tvExperience));
        assertEquals("时间：2015-07-04", text(row, R.id.tvTime));
        // list position 0 is the pull header, then the adapter's rows
        list.performItemClick(row, 1 + at, 1 + at);
        Intent article = shadowOf(jobs).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The detail screen gets the item's id as a serializable extra; the toString makes the
        // check work whether it arrives as a number or a string.
        assertEquals("603", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
        // pulled back to page 1: two flings while page 2 is on its way ask for it once, and a
        // fling with every offer shown asks for no page 3
        NewsListTest.pullDown(offers.getView().findViewById(R.id.pull_refresh_list));
        // The pull-down reloads page 1 only, bringing the list back to the carousel plus 8 rows.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 1 + 8);
        NewsListTest.flingToEnd(list);
        NewsListTest.flingToEnd(list);
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 1 + Math.min(16, all));
        // lastParams holds the most recent request, so pageindex 2 here shows the second fling did
        // not ask for a page of its own.
        assertEquals(2, server.lastParams("GetNewsListService").getInt("pageindex"));
        NewsListTest.flingToEnd(list);
        // The footer's loadingOut view is waited for first, so the fling has been handled before
        // the last request is checked again.
        AppHarness.idleUntil(() -> footer.findViewById(R.id.loadingOut).getVisibility() == View.VISIBLE);
        assertEquals(2, server.lastParams("GetNewsListService").getInt("pageindex"));

        FragmentGetJobsItem seekers = (FragmentGetJobsItem) pages.instantiateItem(pager, 1);
        // finishUpdate commits the pager's pending fragment work, so the seekers fragment gets the
        // view that list() reads.
        pages.finishUpdate(pager);
        ListView seekerList = list(seekers);
        // Seekers of class "42" include uploads of type 2, so an entry submitted earlier against
        // the same store shows here as well.
        int seeking = count(server, "14", "42");
        // Every seeker arrives on the first load: the row count equals the carousel row plus the
        // whole count.
        AppHarness.idleUntil(() -> NewsListTest.news(seekerList).getCount() == 1 + seeking);
        row(seekerList, R.id.newsTitle, "求职：计算机专业应届生");
        // every seeker is shown: a fling to the end asks for nothing more
        JSONObject asked = server.lastParams("GetNewsListService");
        View seekerFooter = (View) seekerList.findViewById(R.id.loadingNormal).getParent();
        NewsListTest.flingToEnd(seekerList);
        AppHarness.idleUntil(() -> seekerFooter.findViewById(R.id.loadingOut).getVisibility() == View.VISIBLE);
        assertSame(asked, server.lastParams("GetNewsListService"));
    }

    static String cells(GridView grid) {
        // Joins the tvItemText of each cell in adapter order with commas: two cells give "招聘,求职"
        // and an empty grid gives "".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(i > 0 ? "," : "").append(text(grid.getAdapter().getView(i, null, grid), R.id.tvItemText));
        }
        return names.toString();
    }

    @Test
    public void theChosenJobClassesAreKeptInTheirOrder() throws Exception {
        // the screen's button in the jobs title bar is hidden by its code: started as that button would
        org.robolectric.android.controller.ActivityController<UserCustomActivity> custom =
                Robolectric.buildActivity(UserCustomActivity.class).setup();
        GridView chosen = custom.get().findViewById(R.id.drag_grid1);
        GridView others = custom.get().findViewById(R.id.drag_grid2);
        // The chosen grid fills asynchronously; waiting for two cells means both job classes have
        // loaded.
        AppHarness.idleUntil(() -> chosen.getAdapter().getCount() == 2);
        assertEquals("招聘,求职", cells(chosen));
        assertEquals("", cells(others));
        // Tapping a chosen cell moves it to the other grid, leaving only 求职 chosen.
        chosen.performItemClick(chosen.getAdapter().getView(0, null, chosen), 0, 0);
        assertEquals("求职", cells(chosen));
        assertEquals("招聘", cells(others));
        // The choice is written when the screen pauses, as class ids each followed by a comma:
        // only class 42 chosen gives "42,".
        custom.pause();
        assertEquals("42,", custom.get().getSharedPreferences(CommonData.SP_CUSTOMNEWS, Context.MODE_PRIVATE)
                .getString(CommonData.KEY_CUSTOMNEWS_IDS, null));
        assertTrue(CommonStaticData.isCustomed_1);
        // The first screen is stopped and destroyed before a second one is built, so the second
        // reads only what the first saved.
        custom.stop().destroy();

        // a second visit shows the saved choice (from the cached reply) and gives 招聘 back in second place
        custom = Robolectric.buildActivity(UserCustomActivity.class).setup();
        GridView chosenAgain = custom.get().findViewById(R.id.drag_grid1);
        GridView othersAgain = custom.get().findViewById(R.id.drag_grid2);
        assertEquals("求职", cells(chosenAgain));
        // A class taken back from the other grid is appended after those already chosen, so the
        // saved ids become "42,41,".
        othersAgain.performItemClick(othersAgain.getAdapter().getView(0, null, othersAgain), 0, 0);
        assertEquals("求职,招聘", cells(chosenAgain));
        custom.pause();
        assertEquals("42,41,", custom.get().getSharedPreferences(CommonData.SP_CUSTOMNEWS, Context.MODE_PRIVATE)
                .getString(CommonData.KEY_CUSTOMNEWS_IDS, null));
    }

    /** The gallery answering the form's pick: a photo of one colour, as a content URI of the media store. */
    static void answerGallery(Activity form, NewsTipTest.MediaStoreProvider media, int color) throws Exception {
        // Takes the pick request the form started and writes a photo of one colour under external
        // storage. It registers the photo with the media provider and answers RESULT_OK with that
        // photo's content URI as the data.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The file name holds the colour's int value, so photos of different colours do not
        // overwrite each other.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo" + color + ".jpg");
        NewsTipTest.writePhoto(new FileOutputStream(photo), color);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(photo)));
    }

    static void choose(View button, int item) {
        // Opens the button's choice dialog and clicks the item at that 0-based index in the latest
        // AlertDialog.
        button.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void aSeekersEntryWithAPhotoReachesTheServerAndTheList() throws Exception {
        NewsTipTest.login(server);
        try {
            // nothing in the app opens the form: started as a screen of the jobs section
            SubmitJobActivity form = seekersForm();
            // An empty form is refused with a toast before any request is made.
            form.findViewById(R.id.btnRightBrokenCommit).performClick();
            assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());

            GridView grid = fillWithAPhoto(form);
            // Item 2 of the first choice shows as 建筑 on its button.
            assertEquals("建筑", ((Button) form.findViewById(R.id.btn_choose1)).getText().toString());
            // After one photo is added, the grid holds two cells.
            assertEquals(2, grid.getAdapter().getCount());

            // The new entry is appended, so its index in uploads is the length before the submit.
            int before = server.data().getJSONArray("uploads").length();
            form.findViewById(R.id.btnRightBrokenCommit).performClick();
            // The form finishes itself once the post has succeeded.
            AppHarness.idleUntil(form::isFinishing);
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            JSONObject entry = server.data().getJSONArray("uploads").getJSONObject(before);
            assertEquals("2", entry.get("uploadtype").toString());
            assertEquals("求职：建筑设计", entry.getString("uploadtitle"));
            assertEquals("三年设计院工作经验", entry.getString("uploadcontent"));
            assertEquals("1", entry.get("userid").toString());
            // Byte 1 of a JPEG is the D8 of its FF D8 start marker, so this checks that the stored
            // picture file is a JPEG.
            assertEquals((byte) 0xD8, NewsTipTest.fetch(entry.getString("uploadpicurl"))[1]);
            // The uploading flag is cleared again after a successful submit.
            assertFalse(CommonData.isUploading_job);

            JobsNavigationActivity jobs = start(JobsNavigationActivity.class, fromMenu("14"));
            ViewPager pager = jobs.findViewById(R.id.pager);
            AppHarness.idleUntil(() -> pager.getVisibility() == View.VISIBLE);
            FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
            ListView seekers = list(pages.instantiateItem(pager, 1));
            pages.finishUpdate(pager);
            // The seeker count now includes the upload just made.
            int seeking = count(server, "14", "42");
            AppHarness.idleUntil(() -> NewsListTest.news(seekers).getCount() == 1 + seeking);
            int at = row(seekers, R.id.newsTitle, "求职：建筑设计");
            seekers.performItemClick(NewsListTest.news(seekers).getView(at, null, seekers), 1 + at, 1 + at);
            Intent article = shadowOf(jobs).getNextStartedActivity();
            // The opened article is the stored upload itself: the extra carries the id the server
            // gave the entry.
            assertEquals(entry.get("id").toString(), article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
            NewsDetailActivity shown = ArticleTest.open(article);
            assertEquals("求职：建筑设计", text(shown.getWindow().getDecorView(), R.id.tvNewsTitle));
        } finally {
            // Runs even when an assertion fails, so later tests start logged out.
            BaseApplication.setLoginUserBean(new LoginUserBean());
        }
    }

    @Test
    public void aRetryAfterAFailedPostSendsNoPhotoThatWasRemoved() throws Exception {
        NewsTipTest.login(server);
        try {
            SubmitJobActivity form = seekersForm();
            GridView grid = fillWithAPhoto(form);
            // retryWithoutThePhoto returns the parameters of the retried post; a removed photo
            // must leave no uploadpicurl key in them.
            assertFalse(NewsTipTest.retryWithoutThePhoto(server, form, grid).has("uploadpicurl"));
        } finally {
            BaseApplication.setLoginUserBean(new LoginUserBean());
        }
    }

    /**
     * Resets the static UploadData job fields and the uploading flag before the form is built, so
     * no earlier test's text, choices or pictures show in it.
     */
    private static SubmitJobActivity seekersForm() {
        // The gallery photo is written under the external storage directory, so storage is
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UploadData.imageList_job = new ArrayList<>();
        UploadData.submit_job_job = UploadData.submit_job_introduction = "";
        UploadData.submit_job_spicies = UploadData.submit_job_experience = UploadData.submit_job_education = "";
        CommonData.isUploading_job = false;
        return Robolectric.buildActivity(SubmitJobActivity.class).setup().get();
    }

    /** The seeker's fields and choices, and a picture from the gallery: the form's grid. */
    private static GridView fillWithAPhoto(SubmitJobActivity form) throws Exception {
        // The media provider is set up before the gallery is answered, so the photo can be
        // registered there.
        NewsTipTest.MediaStoreProvider media = NewsTipTest.media();
        ((EditText) form.findViewById(R.id.et_submit_exchange_title)).setText("求职：建筑设计");
        ((EditText) form.findViewById(R.id.et_submit_exchange_summary)).setText("三年设计院工作经验");
        choose(form.findViewById(R.id.btn_choose1), 2);
        choose(form.findViewById(R.id.btn_choose2), 2);
        choose(form.findViewById(R.id.btn_choose3), 1);
        GridView grid = form.findViewById(R.id.gv_submit_exchange);
        // Tapping grid cell 0 opens a popup window whose bt_addSDCard button starts the gallery
        // pick.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bt_addSDCard).performClick();
        answerGallery(form, media, Color.GREEN);
        // The picked photo passes through the editor step, which has to be confirmed before it
        // reaches the grid.
        NewsTipTest.confirmEditor(form);
        return grid;
    }
}
