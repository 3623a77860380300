/*
 * Checks the video part of the app: the live/video tab's class list, a class's paged video list,
 * and the two players. The first test opens the first class, sees its first page of 8 rows, loads
 * the next page from the footer to reach 10, and starts the VideoPlayerActivity for one row with
 * its URL and title. The second test flings to the end twice while the second page is loading and
 * expects that page requested once and no request after the last page. The third starts the app's
 * own player on a local file and drives it by hand through Robolectric's ShadowVideoView:
 * prepared, pause and restart, then completion.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.fragmentitem.FragmentOnlineItem;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.PlayVideoActivity;
import com.solsano.kbandroid.ui.VideoListActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.view.MyVideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import org.videolan.vlc.gui.video.VideoPlayerActivity;

import server.StandInServer;

/** A video class from the live/video tab lists its videos, paged, and plays one; the app's own player. */
@RunWith(AppTestRunner.class)
public class VideoTest {
    /**
     * Kept to read the parameters of the last list request and the server's base URL.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void aVideoClassPagesItsVideosAndPlaysOne() throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        ListView classes = videoClasses(main);
        assertEquals(2, classes.getAdapter().getCount());
        View replays = classes.getAdapter().getView(0, null, classes);
        assertEquals("新闻回放", text(replays, R.id.tvVideoClassName));
        assertEquals("早高峰地铁客流实拍", text(replays, R.id.tvLatestVideo));
        // Clicking a class starts VideoListActivity, which is then built from that same intent.
        classes.performItemClick(replays, 0, 0);
        Intent videos = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());

        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, videos).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The first page holds 8 rows; the request carries the class id "200".
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == 8);
        assertEquals("200", server.lastParams("GetNewsListService").getString("newsclassid"));
        ((View) rows.findViewById(R.id.loadingNormal).getParent()).performClick();
        // The footer click loads the second page, 8 + 2 = 10 rows, after which the footer shows
        // its loadingOut view.
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == 10);
        assertEquals(View.VISIBLE, rows.findViewById(R.id.loadingOut).getVisibility());

        ListAdapter adapter = NewsListTest.news(rows);
        View second = adapter.getView(1, null, rows);
        assertEquals("新建跨河大桥合龙", text(second, R.id.tvVideoName));
        assertEquals("2015-06-27 09:00:00", text(second, R.id.tvVideoCreateTime));
        // Adapter item 1 is clicked at list position 2, the refreshable list holding one row ahead
        // of the adapter's items.
        rows.performItemClick(second, 2, 1);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the server's base URL joined with the video's path as its data.
        assertEquals(server.baseUrl() + "/video/201.mp4", play.getDataString());
        assertEquals("新建跨河大桥合龙", play.getStringExtra("itemTitle"));
    }

    /** The video classes of the main screen's live and video tab. */
    private static ListView videoClasses(MainNavigationActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.pager);
        // The page is selected first so the fragment and its view exist when instantiateItem
        // returns it.
        pager.setCurrentItem(5);
        FragmentOnlineItem tab = (FragmentOnlineItem) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 5);
        ListView classes = tab.getView().findViewById(R.id.lvLivemainVideo);
        AppHarness.idleUntil(() -> classes.getAdapter() != null);
        return classes;
    }

    @Test
    public void flingsToTheEndAskForEachPageOnce() throws Exception {
        MainNavigationActivity main = MainScreenTest.open();
        ListView classes = videoClasses(main);
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
        Intent videos = shadowOf(main).getNextStartedActivity();
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, videos).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == 8);
        // The second fling comes while the second page is still loading and must not start another
        // request for it.
        NewsListTest.flingToEnd(rows);
        NewsListTest.flingToEnd(rows);
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == 10);
        // The last request asked for page 2, so the double fling sent page 2 and nothing beyond.
        assertEquals(2, server.lastParams("GetNewsListService").getInt("pageindex"));
        // a request would turn the footer to its loading state at once
        NewsListTest.flingToEnd(rows);
        // The footer is still in its loadingOut state, so the third fling sent no request.
        assertEquals(View.VISIBLE, rows.findViewById(R.id.loadingOut).getVisibility());
    }

    @Test
    public void theAppsPlayerPlaysALocalVideoWithItsControls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        // A four-byte file is enough, since preparation and completion are triggered by hand
        // through the shadow below.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
        // as the youth reporter's page starts it for a recorded clip
        Intent open = new Intent(app, PlayVideoActivity.class)
                .putExtra(CommonData.INTENT_NEWS_TITLE, "测试")
                .putExtra(CommonData.INTENT_VIDEO_URL, clip.getAbsolutePath());
        // Built the way the youth reporter page starts it: a title and a local file path in place
        // of a URL.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, open).setup().get();
        MyVideoView video = player.findViewById(R.id.myVideoView);
        ShadowVideoView host = shadowOf(video);
        // The path from the intent is handed to the view as it is.
        assertEquals(clip.getAbsolutePath(), host.getVideoURIString());
        assertEquals("测试", text(player.getWindow().getDecorView(), R.id.tvTitle));

        // the host's player has the clip ready
        host.setDuration(95000);
        // A null media player is passed, so this relies on the app's listener not using its
        // argument.
        host.getOnPreparedListener().onPrepared(null);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rlController).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.rlWait).getVisibility());
        // 95000 ms is 95 s, that is 1 min 35 s, shown as "00:01:35".
        assertEquals("00:01:35", text(player.getWindow().getDecorView(), R.id.tvDuration));
        // Preparation alone starts playback; no click is needed.
        assertEquals(ShadowVideoView.START, host.getCurrentVideoState());

        ImageView start = player.findViewById(R.id.btnStart);
        // The start button toggles: paused shows the play icon, playing shows the stop icon.
        start.performClick();
        assertEquals(ShadowVideoView.PAUSE, host.getCurrentVideoState());
        assertEquals(R.drawable.btn_play, shadowOf(start.getDrawable()).getCreatedFromResId());
        start.performClick();
        assertEquals(ShadowVideoView.START, host.getCurrentVideoState());
        assertEquals(R.drawable.btn_stop, shadowOf(start.getDrawable()).getCreatedFromResId());

        host.getOnCompletionListener().onCompletion(null);
        // Completion of the clip finishes the player screen.
        assertTrue(player.isFinishing());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
