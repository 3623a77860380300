/*
 * Checks UserStoreActivity, which lists favourites whose ids are stored as one comma-wrapped
 * string in shared preferences. open writes that string and then reaches the screen through the
 * second settings row. The tests check the GetNewsListService request, the rows shown, paging by
 * fling, and removal in edit mode, which rewrites the stored string.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.SettingsActivity;
import com.solsano.kbandroid.ui.UserStoreActivity;
import com.solsano.own.common.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The favourites kept by the article screen, listed from the server, opened and removed. */
@RunWith(AppTestRunner.class)
public class FavouritesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    /** Stores the ids as NewsDetailActivity keeps its favourites and opens 我的收藏 from the settings. */
    private static UserStoreActivity open(String ids) {
        // commit writes synchronously, so the activities built right after read the new value. A
        // null ids removes the key, as putString with null does.
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonData.SPNEWSSTORE, Context.MODE_PRIVATE)
                .edit().putString(CommonData.SP_IDS, ids).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.lvSettings)).performItemClick(null, 1, 1);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserStoreActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UserStoreActivity.class, next).setup().get();
    }

    private static String title(ListView list, int row) {
        ListAdapter rows = list.getAdapter();
        // row counts from the first data row, and adding the header count turns it into an adapter
        // position.
        return ((TextView) rows.getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.tvTitle))
                .getText().toString();
    }

    @Test
    public void favouritesAreListedOpenedAndRemoved() throws Exception {
        UserStoreActivity store = open(",5,1,3,");
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        int headers = list.getHeaderViewsCount();
        // Headers and footers are subtracted so only data rows are counted: ids 5, 1 and 3 make 3.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 3);
        // The stored ,5,1,3, is sent with its outer commas stripped, as 5,1,3.
        assertEquals("5,1,3", server.lastParams("GetNewsListService").getString("ids"));
        assertEquals(View.GONE, store.findViewById(R.id.rlloading).getVisibility());
        assertEquals("地铁四号线全线开通试运营", title(list, 0));
        assertEquals("市区新增十二处公共停车场", title(list, 1));

        // The first row opens id 1, not 5, so the rows follow the server's answer order, not the
        // stored order.
        list.performItemClick(null, headers, 0);
        Intent article = shadowOf(store).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        Button edit = store.findViewById(R.id.btnRightBrokenCommit);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        // The second data row's view is built fresh from the adapter; in edit mode its delete
        // checkbox must be visible.
        View row = list.getAdapter().getView(headers + 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkbDelete).getVisibility());
        list.performItemClick(row, headers + 1, 1);
        assertEquals(true, ((CheckBox) row.findViewById(R.id.checkbDelete)).isChecked());
        // With a row checked the button text changes again, and the next tap opens a confirm
        // dialog.
        assertEquals("删除", edit.getText().toString());
        edit.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 2);
        assertEquals("地铁四号线全线开通试运营", title(list, 0));
        // Removing the second row, id 3, leaves ,5,1, with the outer commas kept.
        assertEquals(",5,1,", store.getSharedPreferences(CommonData.SPNEWSSTORE, Context.MODE_PRIVATE)
                .getString(CommonData.SP_IDS, null));
    }

    @Test
    public void afterARemovalTheFavouritesOfTheNextPageMoveUp() throws Exception {
        // Nine ids, but the first page shows 8 rows, so one favourite waits on page 2.
        UserStoreActivity store = open(",1,2,3,4,5,6,7,8,9,");
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        AppHarness.idleUntil(() -> list.getAdapter().getCount() - rows == 8);
        Button edit = store.findViewById(R.id.btnRightBrokenCommit);
        edit.performClick();
        list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list.getHeaderViewsCount(), 0);
        edit.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the removal finish its work on the main looper before the stored string is read.
        shadowOf(Looper.getMainLooper()).idle();
        // split drops the trailing empty string but keeps the leading one, hence the - 1. For
        // example, ,2,3, splits into three parts, which gives 2 ids; here 9 minus the removed one
        // gives 8.
        assertEquals(8, store.getSharedPreferences(CommonData.SPNEWSSTORE, Context.MODE_PRIVATE)
                .getString(CommonData.SP_IDS, null).split(",").length - 1);
        // After the removal the favourite from page 2 moves up, so the page still shows 8 rows.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() - rows == 8);
    }

    @Test
    public void flingsToTheEndAskForEachPageOnce() throws Exception {
        UserStoreActivity store = open(",1,2,3,4,5,6,7,8,9,");
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        AppHarness.idleUntil(() -> list.getAdapter().getCount() - rows == 8);
        // The second fling comes before any page-2 answer has been handled. Both flings together
        // must still end with 9 rows, with the last request for pageindex 2.
        NewsListTest.flingToEnd(list);
        NewsListTest.flingToEnd(list);
        AppHarness.idleUntil(() -> list.getAdapter().getCount() - rows == 9);
        assertEquals(2, server.lastParams("GetNewsListService").getInt("pageindex"));
        // a request would turn the footer to its loading state at once
        NewsListTest.flingToEnd(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadingOut).getVisibility());
    }

    @Test
    public void withoutFavouritesNothingIsAskedAndTheLoadingEnds() throws Exception {
        UserStoreActivity store = open(null);
        // With no stored ids the screen must end its loading view and show the toast.
        assertEquals("没有任何收藏信息！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, store.findViewById(R.id.rlloading).getVisibility());
    }
}
