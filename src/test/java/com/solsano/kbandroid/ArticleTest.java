/*
 * Exercises the article screen end to end against the server's JSON data. It covers opening from
 * the news list or by id, and title, meta and body parts. It also covers related news, comments,
 * votes, the lottery and group-order forms, a points-paid gift, film rating, and show types that
 * replace the page with a sign-up screen or a forum browser. The open helpers build
 * NewsDetailActivity and pump the main looper until either the content or the reload button is
 * visible. Assertions compare views and started intents with server.data() and
 * server.lastParams(service), and helpers such as news, option and newestComment search that data
 * by id.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.fragmentitem.FragmentNewsItem;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.bean.NewsAudioBean;
import com.solsano.kbandroid.ui.ListenNewsActivity;
import com.solsano.kbandroid.ui.MotionActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.ShowPicsActivity;
import com.solsano.kbandroid.ui.WebContentActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

import server.StandInServer;

/** An article opened from its news list, with its body parts, related news, comments, favourite and links. */
@RunWith(AppTestRunner.class)
public class ArticleTest {
    /**
     * Set in setUp. The static helpers such as news take the server as a parameter instead, so
     * they can be called without an instance.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    /** Opens the article the news list of the 本地 tab opens for that title. */
    static NewsDetailActivity openFromList(String title) throws Exception {
        // MainScreenTest.open() supplies the main screen, and pager item 1 is used as the 本地 tab.
        MainNavigationActivity main = MainScreenTest.open();
        ViewPager pager = main.findViewById(R.id.pager);
        // instantiateItem is called directly so the fragment exists and has a view without swiping
        // the pager; its list still loads asynchronously.
        FragmentNewsItem page = (FragmentNewsItem) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 1);
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits until the list's adapter has rows. AppHarness.idleUntil treats a
        // NullPointerException from a list without an adapter yet as not holding, so the lambda
        // may run before the adapter exists.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() > 0);
        ListAdapter news = NewsListTest.news(list);
        for (int i = 0; i < news.getCount(); i++) {
            // Each row view is built fresh from the adapter and compared by its tvTitle. The first
            // match is clicked, and the intent that click started is opened as the article.
            View row = news.getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                row.performClick();
                Intent intent = shadowOf(main).getNextStartedActivity();
                return open(intent);
            }
        }
        // Reached when no row's title matches after the list has loaded.
        throw new AssertionError("no row " + title);
    }

    static NewsDetailActivity open(Intent intent) throws Exception {
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // Either visibility ends the wait: scvMain for a loaded article, ibReloading for a failed
        // load. A failed load therefore shows up in the caller's later assertions rather than as a
        // timeout.
        AppHarness.idleUntil(() -> article.findViewById(R.id.scvMain).getVisibility() == View.VISIBLE
                || article.findViewById(R.id.ibReloading).getVisibility() == View.VISIBLE);
        return article;
    }

    static String html(View webViewHolder) {
        // Returns the HTML last passed to loadDataWithBaseURL on the holder's mywebView, as the
        // shadow records it; text parts are checked through this.
        return shadowOf((WebView) webViewHolder.findViewById(R.id.mywebView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theArticleShowsItsPartsRelatedNewsAndNewestComments() throws Exception {
        // Font size 4 is saved before the article opens, so the first text part's HTML must carry
        // <font size='4'.
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonData.SPSETTINGNAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonData.SPFONTSIZE, 4).commit();
        NewsDetailActivity article = openFromList("城南新区图书馆今日开馆");

        assertEquals("城南新区图书馆今日开馆", ((TextView) article.findViewById(R.id.tvNewsTitle)).getText().toString());
        assertEquals("城市快报", ((TextView) article.findViewById(R.id.tvNewsFrom)).getText().toString());
        // the share template, read in GBK, waits for the share button
        AppHarness.idleUntil(() -> ReflectionHelpers.getField(article, "sampleShare") != null);
        assertEquals("#都市快报#{$}title{$}：{$}summary{$}（{$}newsfrom{$} {$}createtime{$}）",
                ReflectionHelpers.getField(article, "sampleShare"));
        // The creation time is shown as month-day and hour:minute, without the year.
        assertEquals("06-29 09:30", ((TextView) article.findViewById(R.id.tvNewsCreateTime)).getText().toString());
        assertEquals("编辑:赵编辑", ((TextView) article.findViewById(R.id.tvNewsAuthor)).getText().toString());
        // The comment-count button must show the stored commentnum of news 100, which ties this
        // title to news id 100.
        assertEquals(String.valueOf(news(server, 100).getInt("commentnum")), ((TextView) article.findViewById(R.id.btnRightCommentNum)).getText().toString());

        // body: text, picture 0 with its caption, text with a news link, audio, video, two votes, ad, text
        LinearLayout body = article.findViewById(R.id.llnewsContent);
        // Body children are looked up by fixed index, so adding or reordering parts in news 100
        // shifts every later index here and in the vote and ad checks.
        String first = html(body.getChildAt(0));
        assertTrue(first.contains("城南新区图书馆今日正式开馆，藏书三十万册。"));
        assertTrue(first.contains("<font size='4'"));
        assertEquals("图书馆外景", ((TextView) body.getChildAt(1).findViewById(R.id.tvPicfirstDescription)).getText().toString());
        // A link to another news item is rendered as an anchor whose href is the bare target id,
        // here 10.
        assertTrue(html(body.getChildAt(2)).contains("href=\"10\">图书馆延长夜间开放时间</a>"));
        assertTrue(body.getChildAt(3).findViewById(R.id.ibPlayAudio) != null);
        assertEquals(View.VISIBLE, body.getChildAt(5).findViewById(R.id.ibPicPlayVideo).getVisibility());
        assertEquals("您最常去图书馆的哪个区域？", ((TextView) body.getChildAt(7).findViewById(R.id.voteTitle)).getText().toString());
        assertEquals("您希望增加哪些服务？（可多选）", ((TextView) body.getChildAt(9).findViewById(R.id.voteTitle)).getText().toString());
        // The closing text part is checked as the last child, whatever the child count.
        assertTrue(html(body.getChildAt(body.getChildCount() - 1)).contains("开馆首月免费办理借阅证。"));

        // related news of the same class, newest first; the 3 newest comments
        LinearLayout related = article.findViewById(R.id.LlRelatedNews);
        LinearLayout comments = article.findViewById(R.id.moreComent);
        // Related news and comments load separately from the body, so both containers are awaited
        // together.
        AppHarness.idleUntil(() -> related.getVisibility() == View.VISIBLE && comments.getVisibility() == View.VISIBLE);
        // Related rows start at child 1.
        assertEquals("福利：免费领取电影票",
                ((TextView) related.getChildAt(1).findViewById(R.id.tvRelatedNewsTitle)).getText().toString());
        // One extra child besides the three comment rows; the comments likewise start at child 1.
        assertEquals(1 + 3, comments.getChildCount());
        // newestComment picks the comment of news 100 with the largest id, which must be the first
        // comment shown.
        assertEquals(newestComment(100), ((TextView) comments.getChildAt(1).findViewById(R.id.tvComContent)).getText().toString());

        // the audio and video parts play what the reply lists; a related news opens its article
        body.getChildAt(3).findViewById(R.id.ibPlayAudio).performClick();
        Intent audio = shadowOf(article).getNextStartedActivity();
        assertEquals(ListenNewsActivity.class.getName(), audio.getComponent().getClassName());
        NewsAudioBean track = (NewsAudioBean) audio.getSerializableExtra("newsbean");
        // The audio path from the reply is resolved against the server's base URL, and the track
        // keeps the article's title.
        assertEquals(server.baseUrl() + "/img/media_audio1.wav", track.getUrl());
        assertEquals("城南新区图书馆今日开馆", track.getTitle());
        body.getChildAt(5).findViewById(R.id.ibPicPlayVideo).performClick();
        Intent video = shadowOf(article).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/img/article_video.mp4", video.getData().toString());
        // Clicking the first related row opens news 102. The id extra is compared through
        // toString, so it holds whether it was put as an Integer or a String.
        related.getChildAt(1).performClick();
        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());

        // favourite: kept in the store the favourites list reads
        CheckBox favourite = article.findViewById(R.id.cbFavorite);
        // A single favourite is stored as its id wrapped in commas, so news 100 reads ",100," in
        // the favourites store.
        favourite.performClick();
        assertEquals(",100,", article.getSharedPreferences(CommonData.SPNEWSSTORE, Context.MODE_PRIVATE)
                .getString(CommonData.SP_IDS, null));

        // the header picture opens the picture viewer with the article's pictures
        article.findViewById(R.id.ivNewsPic).performClick();
        Intent pics = shadowOf(article).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), pics.getComponent().getClassName());
        // The viewer gets all three pictures of the article as a serializable List extra.
        assertEquals(3, ((java.util.List<?>) pics.getSerializableExtra(CommonData.INTENT_PICS)).size());

        // the ad picture opens its page in WebContentActivity, which loads it
        body.getChildAt(11).findViewById(R.id.ivNewsPic).performClick();
        // Child 11 is the ad part; clicking its picture starts WebContentActivity, which is then
        // built from that intent.
        Intent ad = shadowOf(article).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), ad.getComponent().getClassName());
        WebContentActivity web = Robolectric.buildActivity(WebContentActivity.class, ad).setup().get();
        // The page is loaded with loadUrl, which the shadow records as the last loaded URL, and
        // the ad's title is shown as the screen title.
        assertEquals(server.baseUrl() + "/text/article_ad.txt", shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals("外链广告", ((TextView) web.findViewById(R.id.tvCenterTitle)).getText().toString());
    }

    /** The intent a news list row gives (JumpTools.JumpToShowView): the id and an empty title. */
    static NewsDetailActivity open(int id) throws Exception {
        // Mirrors a news list row's intent: an Integer id and an empty title, so any title shown
        // must come from the server's reply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra(CommonData.INTENT_NEWS_ID, Integer.valueOf(id));
        intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
        return open(intent);
    }

    /**
     * Searches every vote with the given id for the option with the given id, and fails the test
     * if none matches. It re-reads the server data on each call, so counts taken before and after
     * a vote can be compared.
     */
    private static JSONObject option(StandInServer server, int vote, int option) throws Exception {
        JSONArray votes = server.data().getJSONArray("votes");
        for (int i = 0; i < votes.length(); i++) {
            if (votes.getJSONObject(i).getInt("id") == vote) {
                JSONArray options = votes.getJSONObject(i).getJSONArray("list");
                for (int j = 0; j < options.length(); j++) {
                    if (options.getJSONObject(j).getInt("id") == option) return options.getJSONObject(j);
                }
            }
        }
        throw new AssertionError("no option " + option);
    }

    @Test
    public void votesOfOneAndOfSeveralOptionsAreCountedAndShowTheirResults() throws Exception {
        NewsDetailActivity article = open(100);
        LinearLayout body = article.findViewById(R.id.llnewsContent);

        ListView single = body.getChildAt(7).findViewById(R.id.contentlv);
        int before = option(server, 100, 101).getInt("votenum");
        // Clicking the first row of the single-choice vote (vote 100) sends the vote at once; this
        // vote has no submit step.
        single.performItemClick(single.getAdapter().getView(0, null, single), 0, 0);
        AppHarness.idleUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        // Option 101 is vote 100's first row, so its count must rise by exactly one.
        assertEquals(before + 1, option(server, 100, 101).getInt("votenum"));
        View result = single.getAdapter().getView(0, null, single);
        // After voting, a freshly built row shows its percentage bar.
        assertEquals(View.VISIBLE, result.findViewById(R.id.llpercent).getVisibility());
        // Voted ids are kept comma-wrapped in the SPVOTE store, the same form as favourites.
        assertEquals(",100,", article.getSharedPreferences(CommonData.SPVOTE, Context.MODE_PRIVATE)
                .getString(CommonData.SPVOTE_IDS, null));

        ListView several = body.getChildAt(9).findViewById(R.id.contentlv);
        // The multi-choice vote (vote 101) has a visible submit button, and submitting with
        // nothing chosen is refused with a toast.
        View submit = body.getChildAt(9).findViewById(R.id.btnvoteSubmit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        assertEquals("请您选择投票选项", ShadowToast.getTextOfLatestToast());
        int first = option(server, 101, 103).getInt("votenum"), third = option(server, 101, 105).getInt("votenum");
        // Rows 0 and 2 map to options 103 and 105, and the submit sends them comma-joined as
        // optionids "103,105".
        several.performItemClick(several.getAdapter().getView(0, null, several), 0, 0);
        several.performItemClick(several.getAdapter().getView(2, null, several), 2, 2);
        submit.performClick();
        // A successful submit hides the button, which is what the wait uses to know the request
        // has finished.
        AppHarness.idleUntil(() -> submit.getVisibility() == View.GONE);
        assertEquals("103,105", server.lastParams("AddVoteService").getString("optionids"));
        assertEquals(first + 1, option(server, 101, 103).getInt("votenum"));
        assertEquals(third + 1, option(server, 101, 105).getInt("votenum"));
    }

    @Test
    public void aLotteryAndAGroupOrderAreKeptOnceEach() throws Exception {
        // a lottery's article (opened from its notice) is asked for by lottery id and news id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // Here the news id is a String, unlike open(int), and the added lottery id must reach
        // GetNewsService as lotteryid.
        intent.putExtra(CommonData.INTENT_NEWS_ID, "100");
        intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
        intent.putExtra(CommonData.INTENT_LOTTERYID, "7");
        NewsDetailActivity article = open(intent);
        assertEquals("7", server.lastParams("GetNewsService").getString("lotteryid"));
        assertEquals("城南新区图书馆今日开馆", ((TextView) article.findViewById(R.id.tvNewsTitle)).getText().toString());
        article.findViewById(R.id.btnLotteryAdd).performClick();
        assertEquals(View.VISIBLE, article.findViewById(R.id.includeLottery).getVisibility());
        ((EditText) article.findViewById(R.id.realName)).setText("王小明");
        ((EditText) article.findViewById(R.id.phoneNum)).setText("13911112222");
        // Commit sends AddLotteryService with the form fields, the news id and the device IMEI,
        // then hides the form on success.
        article.findViewById(R.id.btnLotteryCommit).performClick();
        AppHarness.idleUntil(() -> article.findViewById(R.id.includeLottery).getVisibility() == View.GONE);
        assertEquals("参与抽奖成功", ShadowToast.getTextOfLatestToast());
        JSONObject kept = server.lastParams("AddLotteryService");
        assertEquals("100", kept.getString("newsid"));
        assertEquals("王小明", kept.getString("realname"));
        assertEquals(AppHarness.IMEI, kept.getString("imei"));
        // the second time the app refuses it itself, the form prefilled from the first
        article.findViewById(R.id.btnLotteryAdd).performClick();
        assertEquals("您已经参与了此次抽奖,不必重复参与", ShadowToast.getTextOfLatestToast());

        article.findViewById(R.id.ivGroupOrder).performClick();
        assertEquals(View.VISIBLE, article.findViewById(R.id.includeOrder).getVisibility());
        ((EditText) article.findViewById(R.id.orderName)).setText("王小明");
        ((EditText) article.findViewById(R.id.orderPhone)).setText("13911112222");
        ((EditText) article.findViewById(R.id.orderAddress)).setText("雁塔区小寨东路1号");
        article.findViewById(R.id.btnOrderCommit).performClick();
        AppHarness.idleUntil(() -> article.findViewById(R.id.includeOrder).getVisibility() == View.GONE);
        assertEquals("参与订购成功", ShadowToast.getTextOfLatestToast());
        // A successful order clears the form fields, so the repeat order below fills them again.
        assertEquals("", ((EditText) article.findViewById(R.id.orderName)).getText().toString());
        // the server keeps one order a phone: the same again is refused with its message
        article.findViewById(R.id.ivGroupOrder).performClick();
        ((EditText) article.findViewById(R.id.orderName)).setText("王小明");
        ((EditText) article.findViewById(R.id.orderPhone)).setText("13911112222");
        ((EditText) article.findViewById(R.id.orderAddress)).setText("雁塔区小寨东路1号");
        article.findViewById(R.id.btnOrderCommit).performClick();
        // The refusal shows the server's message and the order form stays visible.
        AppHarness.idleUntil(() -> "您已经参与了此次订购".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, article.findViewById(R.id.includeOrder).getVisibility());
    }

    @Test
    public void aWelfareGiftSpendsTheUsersPoints() throws Exception {
        // Logs in the first stored user and notes the points, so the cost can be checked and the
        // value restored in finally; news 102 is the gift.
        JSONObject user = server.data().getJSONArray("users").getJSONObject(0);
        JSONObject gift = news(server, 102);
        int point = user.getInt("point");
        try {
            UtilTools.setLoginUserBean(user);
            NewsDetailActivity article = open(102);
            // A gift article shows the join bar in place of the usual bottom bar.
            assertEquals(View.VISIBLE, article.findViewById(R.id.rlFuliJoin).getVisibility());
            assertEquals(View.GONE, article.findViewById(R.id.rlNewdetailBottom).getVisibility());
            article.findViewById(R.id.ivJoin).performClick();
            ((EditText) article.findViewById(R.id.joinName)).setText("王小明");
            ((EditText) article.findViewById(R.id.joinPhone)).setText("13911112222");
            ((EditText) article.findViewById(R.id.joinAddress)).setText("雁塔区小寨东路1号");
            article.findViewById(R.id.btnJoinCommit).performClick();
            // Joining costs 20 points: both the server's user record and the in-memory
            // LoginUserBean must drop by 20, for example from 100 to 80.
            AppHarness.idleUntil(() -> "消耗20豆".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(point - 20, user.getInt("point"));
            assertEquals(Integer.valueOf(point - 20), BaseApplication.getLoginUserBean().getPoint());
            article.findViewById(R.id.ivJoin).performClick();
            assertEquals("您已经参与了此次福利,不必重复参与", ShadowToast.getTextOfLatestToast());
        } finally {
            BaseApplication.setLoginUserBean(null);
            user.put("point", point);
            gift.put("giftcount", 3).put("newsfrom", "剩余:3");
            server.data().remove("gifts");
        }
    }

    @Test
    public void aFilmIsRatedOnce() throws Exception {
        // 612 is a film of the movie section (newstypeid {$}7{$})
        NewsDetailActivity article = open(612);
        assertEquals(View.VISIBLE, article.findViewById(R.id.rlScore).getVisibility());
        ((RatingBar) article.findViewById(R.id.ratingBar)).setRating(4f);
        // Setting the rating sends it. The toast only has to start with 评分成功, since more text may
        // follow.
        AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("评分成功"));
        // The star value sent to AddMovieStarService must be 4, compared within 0.01.
        assertEquals(4.0, server.lastParams("AddMovieStarService").getDouble("star"), 0.01);
        // Opening the same film again hides the rating row, so the app remembers that this film
        // was already rated.
        assertEquals(View.GONE, open(612).findViewById(R.id.rlScore).getVisibility());
    }

    @Test
    public void showTypesTurnThePageIntoASignUpOrAForumBrowser() throws Exception {
        // News 108's reply button starts MotionActivity with the news id as a String extra.
        NewsDetailActivity motion = open(108);
        motion.findViewById(R.id.btnReply).performClick();
        Intent signUp = shadowOf(motion).getNextStartedActivity();
        assertEquals(MotionActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("108", signUp.getStringExtra(CommonData.INTENT_NEWS_ID));

        // News 109 shows webViewShanxi loading the reply's page URL, shows the forum bar and hides
        // the normal bottom bar.
        NewsDetailActivity forum = open(109);
        WebView browser = forum.findViewById(R.id.webViewShanxi);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(server.baseUrl() + "/text/article_bbs.txt", shadowOf(browser).getLastLoadedUrl());
        assertEquals(View.VISIBLE, forum.findViewById(R.id.rldiscuz).getVisibility());
        assertEquals(View.GONE, forum.findViewById(R.id.rlNewdetailBottom).getVisibility());
    }

    /** The stored news of that id. */
    static JSONObject news(StandInServer server, int id) throws Exception {
        // Searches the server's news array by numeric id and fails the test if no entry matches.
        JSONArray all = server.data().getJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        }
        throw new AssertionError("no news " + id);
    }

    /**
     * Keeps the comment of newsid with the largest id and returns its content; the news must have
     * at least one comment.
     */
    private String newestComment(int newsid) throws Exception {
        JSONArray all = server.data().getJSONArray("comments");
        JSONObject newest = null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getInt("newsid") == newsid && (newest == null || c.getInt("id") > newest.getInt("id"))) newest = c;
        }
        return newest.getString("content");
    }
}
