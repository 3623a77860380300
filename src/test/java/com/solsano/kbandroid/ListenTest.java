/*
 * Drives the audio path of one article from the topic list to the listening screen and checks
 * play, pause and the return through the notification. The test fetches the WAV clip from the
 * local server first so that Robolectric's media player knows its length, then follows the row
 * click, the article's audio button and the listening screen's button. The player is held in
 * static fields of AudioPlayer that every screen shares, so the same player is checked from both
 * listening screens and cleared in tearDown for later tests.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.ui.HotActivity;
import com.solsano.kbandroid.ui.ListenNewsActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.AudioPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

/** An article's audio part opens the listening screen, which plays, pauses and comes back from its notification. */
@RunWith(AppTestRunner.class)
public class ListenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The harness hands out the running local server whose URLs the clip and the list come
        // from.
        server = AppHarness.server();
        AppHarness.device();
    }

    @After
    public void tearDown() {
        // the player, its timer and the clip are process-wide
        AudioPlayer.finish();
        // These static fields outlive the activities, so they are set back to their empty values,
        // with the id at -1, before the next test starts.
        AudioPlayer.mNewsAduioBean = null;
        AudioPlayer.mAudioUrl = null;
        AudioPlayer.mCurNewsId = -1;
    }

    @Test
    public void anArticlesAudioPlaysPausesAndComesBackFromItsNotification() throws Exception {
        String clip = server.baseUrl() + "/img/media_audio1.wav";
        // This must come before the player opens the URL, because Robolectric's shadow player
        // needs media info registered for a data source before it can prepare it.
        hostPlays(clip);
        Intent topic = new Intent(RuntimeEnvironment.getApplication(), HotActivity.class).putExtra(CommonData.INTENT_HOT_ID, "1");
        HotActivity hot = Robolectric.buildActivity(HotActivity.class, topic).setup().get();
        ListView list = ((PullToRefreshListView) hot.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The list fills from an asynchronous request, so the test waits for rows before it reads
        // them.
        AppHarness.idleUntil(() -> NewsListTest.news(list).getCount() > 0);
        ListAdapter news = NewsListTest.news(list);
        // The audio article is the last row; its title is checked before the click so a change in
        // the list order fails here rather than later.
        View row = news.getView(news.getCount() - 1, null, list);
        assertEquals("音频：早间城市新闻播报", text(row, R.id.tvTitle));
        row.performClick();
        NewsDetailActivity article = ArticleTest.open(shadowOf(hot).getNextStartedActivity());

        article.findViewById(R.id.ibPlayAudio).performClick();
        Intent listen = shadowOf(article).getNextStartedActivity();
        assertEquals(ListenNewsActivity.class.getName(), listen.getComponent().getClassName());
        ListenNewsActivity screen = Robolectric.buildActivity(ListenNewsActivity.class, listen).setup().get();
        assertEquals("音频：早间城市新闻播报", text(screen, R.id.tvAudioTitle));
        // The total of 00:02 comes from the duration that hostPlays registered from the WAV
        // header.
        assertEquals("00:00/00:02", text(screen, R.id.tvTime));
        assertEquals(DataSource.toDataSource(clip), shadowOf(AudioPlayer.mediaPlayer).getDataSource());
        assertTrue(AudioPlayer.mediaPlayer.isPlaying());
        assertButton(screen, R.drawable.audioplayer_button_pause);
        Notification playing = notification();
        assertEquals("正在收听：音频：早间城市新闻播报", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        View playOrPause = screen.findViewById(R.id.btnPlayOrPause);
        // A press while playing pauses the player, swaps the button to the play drawable and
        // removes the notification; a second press resumes and posts it again.
        playOrPause.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(AudioPlayer.mediaPlayer).getState());
        assertButton(screen, R.drawable.audioplayer_button_play);
        assertNull(notification());
        playOrPause.performClick();
        assertTrue(AudioPlayer.mediaPlayer.isPlaying());
        assertButton(screen, R.drawable.audioplayer_button_pause);

        // the notification brings the screen back to the clip that is playing
        Intent back = shadowOf(notification().contentIntent).getSavedIntent();
        ListenNewsActivity again = Robolectric.buildActivity(ListenNewsActivity.class, back).setup().get();
        assertEquals("音频：早间城市新闻播报", text(again, R.id.tvAudioTitle));
        // The new screen shows the pause drawable because the shared player is still playing.
        assertButton(again, R.drawable.audioplayer_button_pause);
        assertTrue(AudioPlayer.mediaPlayer.isPlaying());

        // The left button starts the main navigation screen and also finishes the listening
        // screen.
        again.findViewById(R.id.btnLeft).performClick();
        assertEquals("com.solsano.kbandroid.ui.MainNavigationActivity",
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** The host's player knows the clip the server holds: its length from the WAV header. */
    private static void hostPlays(String url) throws Exception {
        byte[] file;
        try (InputStream in = new URL(url).openStream()) {
            file = in.readAllBytes();
        }
        ByteBuffer wav = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 28 and 40 of a plain WAV header hold the byte rate and the data size. Duration in
        // ms is size times 1000 over rate, and the long keeps the product from overflowing int.
        // For example, 32000 data bytes at 16000 bytes per second give 2000 ms, which shows as
        // 00:02.
        int duration = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static Notification notification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The app posts its notification under id 0. The shadow returns null when nothing is
        // posted, which the pause check relies on.
        return shadowOf(manager).getNotification(0);
    }

    private static void assertButton(ListenNewsActivity screen, int drawable) {
        // The background drawable records the resource it was loaded from, so the button state is
        // compared as a drawable id.
        assertEquals(drawable, shadowOf(screen.findViewById(R.id.btnPlayOrPause).getBackground()).getCreatedFromResId());
    }

    private static String text(Object where, int id) {
        // A View is searched from a list row; any other value is cast to the listening screen, so
        // other activity types would fail the cast.
        View view = where instanceof View ? (View) where : ((ListenNewsActivity) where).findViewById(id);
        return ((TextView) (where instanceof View ? view.findViewById(id) : view)).getText().toString();
    }
}
