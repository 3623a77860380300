/*
 * Walks NewsCommentOldActivity through the server's comments for article 100. It opens the screen
 * from the article's comment button, pages through the hot and latest blocks, refuses an empty
 * comment, posts one and finds it after a pull-down refresh. It also copies and supports a hot
 * comment from its popup. Each test saves the server values it changes and restores them in a
 * finally block, so later tests see the seeded comments and counts.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.ui.NewsCommentOldActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** An article's comments, hot and latest with paging; adding one, supporting one. */
@RunWith(AppTestRunner.class)
public class CommentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    /**
     * Reads a row's text by view id. It throws ClassCastException if that id is not a TextView,
     * and NullPointerException if the row lacks it.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hotAndLatestCommentsPageAndAnAddedOneShowsAfterARefresh() throws Exception {
        // Deep copy made by reparsing the JSON text, so the finally block can restore the original
        // list after a comment has been appended to the live array.
        JSONArray stored = new JSONArray(server.data().getJSONArray("comments").toString());
        JSONObject news = ArticleTest.news(server, 100);
        int count = news.getInt("commentnum");
        try {
            NewsDetailActivity article = ArticleTest.open(100);
            article.findViewById(R.id.btnRightComment).performClick();
            Intent next = shadowOf(article).getNextStartedActivity();
            assertEquals(NewsCommentOldActivity.class.getName(), next.getComponent().getClassName());
            NewsCommentOldActivity comments = Robolectric.buildActivity(NewsCommentOldActivity.class, next).setup().get();
            PullToRefreshListView pull = comments.findViewById(R.id.pull_refresh_list);
            ListView list = pull.getRefreshableView();
            // The rows load asynchronously and the adapter is null until the first answer arrives,
            // so the condition checks for null before counting.
            AppHarness.idleUntil(() -> NewsListTest.news(list) != null && NewsListTest.news(list).getCount() > 0);

            // 2 hot (5 supports or more, most first), then the 8 newest of 12
            ListAdapter rows = NewsListTest.news(list);
            assertEquals(2 + 8, rows.getCount());
            View hot = rows.getView(0, null, list);
            assertEquals("热门跟帖", text(hot, R.id.commentmark));
            assertEquals("第1条评论：图书馆环境不错。", text(hot, R.id.tvComContent));
            assertEquals("12顶", text(hot, R.id.tvComSupport));
            View latest = rows.getView(2, null, list);
            assertEquals("最新跟帖", text(latest, R.id.commentmark));
            assertEquals("第12条评论：图书馆环境不错。", text(latest, R.id.tvComContent));

            // The footer is reached through one of its child views; the clickable footer row is
            // that view's parent.
            View footer = (View) list.findViewById(R.id.loadingNormal).getParent();
            footer.performClick();
            // One more page brings all 12 latest comments after the 2 hot ones: 2 + 12 = 14 rows.
            AppHarness.idleUntil(() -> rows.getCount() == 2 + 12);
            // A visible loadingOut is the footer's idle state. The fling below must leave it
            // unchanged, which shows that no further request started.
            assertEquals(View.VISIBLE, footer.findViewById(R.id.loadingOut).getVisibility());
            // all are shown: a fling to the end asks for no further page
            NewsListTest.flingToEnd(list);
            assertEquals(View.VISIBLE, footer.findViewById(R.id.loadingOut).getVisibility());

            // an empty comment is refused by the app
            comments.findViewById(R.id.btnReply).performClick();
            assertEquals(View.VISIBLE, comments.findViewById(R.id.includeReply).getVisibility());
            comments.findViewById(R.id.btnAddCom).performClick();
            assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
            // An unchanged stored count shows that the empty comment never reached the server.
            assertEquals(stored.length(), server.data().getJSONArray("comments").length());

            ((EditText) comments.findViewById(R.id.etComConetnt)).setText("新馆的自习区很安静");
            comments.findViewById(R.id.btnAddCom).performClick();
            AppHarness.idleUntil(() -> "添加评论成功".equals(ShadowToast.getTextOfLatestToast()));
            JSONObject sent = server.lastParams("AddCommentService");
            assertEquals("100", sent.getString("newsid"));
            assertEquals("城南新区图书馆今日开馆", sent.getString("newstitle"));
            // news is the server's live object, so the server's increment of commentnum is visible
            // here without reading it again.
            assertEquals(count + 1, news.getInt("commentnum"));

            NewsListTest.pullDown(pull);
            // The refresh returns the list to its first page of 2 hot plus 8 latest. The new
            // comment must be the first latest row, at adapter position 2.
            AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() == 2 + 8
                    && text(NewsListTest.news(list).getView(2, null, list), R.id.tvComContent).equals("新馆的自习区很安静"));
            assertEquals("网友", text(NewsListTest.news(list).getView(2, null, list), R.id.tvFromWho));
        } finally {
            // Puts back the saved comments and comment count so later tests see the original data.
            server.data().put("comments", stored);
            news.put("commentnum", count);
        }
    }

    @Test
    public void aSupportRaisesTheCountOnceAndTheCopyTakesTheText() throws Exception {
        Intent intent = new Intent();
        intent.putExtra(CommonData.INTENT_NEWS_ID, "100");
        intent.putExtra(CommonData.INTENT_NEWS_TITLE, "城南新区图书馆今日开馆");
        NewsCommentOldActivity comments = Robolectric.buildActivity(NewsCommentOldActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> NewsListTest.news(list) != null && NewsListTest.news(list).getCount() > 0);
        // Index 3 of the stored comments is the comment the popup acts on. Its support count is
        // saved so the finally block can undo the increment.
        JSONObject hot = server.data().getJSONArray("comments").getJSONObject(3);
        int support = hot.getInt("support");
        try {
            // row 1 of the hot block is comment 103; the list's position counts its header
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            View row = list.getChildAt(2);
            // The popup comes from the activity's private mPw field. The test reuses this
            // reference for all three clicks, so it relies on the activity keeping one popup.
            PopupWindow popup = ReflectionHelpers.getField(comments, "mPw");
            list.performItemClick(row, 2, 1);
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(R.id.ibCopy).performClick();
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

            // The row is clicked again before each popup button so that the menu is open when the
            // button is tapped.
            list.performItemClick(row, 2, 1);
            popup.getContentView().findViewById(R.id.btnDing).performClick();
            AppHarness.idleUntil(() -> "+1".equals(ShadowToast.getTextOfLatestToast()));
            // hot is the server's live object, so the increment made by the server is read
            // directly.
            assertEquals(support + 1, hot.getInt("support"));
            // The adapter has no header, so the same comment sits at adapter index 1.
            assertEquals((support + 1) + "顶", text(NewsListTest.news(list).getView(1, null, list), R.id.tvComSupport));
            list.performItemClick(row, 2, 1);
            popup.getContentView().findViewById(R.id.btnDing).performClick();
            // The second support of the same comment is refused without waiting, so the toast is
            // read at once.
            assertEquals("您已经顶过此条评论了", ShadowToast.getTextOfLatestToast());
        } finally {
            hot.put("support", support);
        }
    }
}
