/*
 * Covers the youth reporter screens. The gallery, reached from menu entry 10, lists two stories
 * and opens one in ShowPicsActivity. The list screen shows two stories and opens one as an
 * article. In ReporterBrokenActivity, the picker test adds a camera photo and a gallery video
 * through the grid's popup menu, feeding each result back by hand, then previews, plays and
 * deletes them. setUp registers the media provider and marks external storage mounted, so the test
 * can write a video file there.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.PlayVideoActivity;
import com.solsano.kbandroid.ui.ReporterBrokenActivity;
import com.solsano.kbandroid.ui.ReporterGalleryActivity;
import com.solsano.kbandroid.ui.ReporterListActivity;
import com.solsano.kbandroid.ui.ShowLocalPicsActivity;
import com.solsano.kbandroid.ui.ShowPicsActivity;
import com.solsano.own.common.CommonData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The youth reporters' gallery (menu) and list open their stories; the picker previews pictures and videos. */
@RunWith(AppTestRunner.class)
public class ReporterTest {
    /**
     * Maps a file to a content Uri with add, which is handed to the picker as a gallery result.
     */
    private NewsTipTest.MediaStoreProvider media;

    @Before
    public void setUp() throws Exception {
        media = NewsTipTest.media();
        AppHarness.server();
        AppHarness.device();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theGalleryFromTheMenuOpensAStoryInThePictureViewer() throws Exception {
        // The intent started from menu entry 10 must target the gallery screen.
        Intent next = JobsTest.fromMenu("10");
        assertEquals(ReporterGalleryActivity.class.getName(), next.getComponent().getClassName());
        ReporterGalleryActivity gallery = Robolectric.buildActivity(ReporterGalleryActivity.class, next).setup().get();
        Gallery stories = gallery.findViewById(R.id.glFuli);
        // The adapter is set only after the stories load.
        AppHarness.idleUntil(() -> stories.getAdapter() != null);
        assertEquals(2, stories.getAdapter().getCount());
        View first = stories.getAdapter().getView(0, null, stories);
        assertEquals("校园里的毕业季", ((TextView) first.findViewById(R.id.tvQAclassName)).getText().toString());
        assertEquals("青春咖记者 陈晨", ((TextView) first.findViewById(R.id.tvReportName)).getText().toString());

        stories.performItemClick(first, 0, 0);
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), viewer.getComponent().getClassName());
        // The id is read with getSerializableExtra and toString, so the check passes whether the
        // app put it as a String or a number.
        assertEquals("505", viewer.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
        assertEquals("校园里的毕业季", viewer.getStringExtra(CommonData.INTENT_NEWS_TITLE));
    }

    @Test
    public void theListOpensAStoryAsAnArticle() throws Exception {
        ReporterListActivity list = Robolectric.buildActivity(ReporterListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Two stories fill the list, so nothing remains to page in.
        AppHarness.idleUntil(() -> NewsListTest.news(rows).getCount() == 2);
        // all are shown: a fling to the end asks nothing (a request would turn the footer to its
        // loading state at once)
        NewsListTest.flingToEnd(rows);
        assertEquals(View.VISIBLE, rows.findViewById(R.id.loadingOut).getVisibility());
        // Adapter index 1 is the second story. The click passes position 2 because the
        // pull-to-refresh list puts its header at position 0.
        View row = NewsListTest.news(rows).getView(1, null, rows);
        assertEquals("社区图书角开张", ((TextView) row.findViewById(R.id.newsTitle)).getText().toString());
        rows.performItemClick(row, 2, 2);
        Intent article = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("506", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
    }

    @Test
    public void thePickerPreviewsAPhotoAndAVideo() throws Exception {
        ReporterBrokenActivity picker = Robolectric.buildActivity(ReporterBrokenActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gridviewImage);

        // a photo from the camera, which hands back its picture in "data"
        tap(grid, 0);
        // Tapping position 0 opens the popup; its camera button starts an activity for result,
        // which is answered by hand below.
        popup(R.id.addPhotoCamera);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        // A solid red 64x48 bitmap gives the picker a real picture; the test later checks that a
        // file exists at the path it passes on.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // a video from the gallery
        tap(grid, 1);
        popup(R.id.addVideoDScard);
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        // A short file is written under DCIM so the picked video exists on disk.
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/VID_1.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // add registers the file and returns the content Uri that the picker resolves back to a
        // path, as the play intent confirms.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(media.add(video)));
        // Two picks give three grid entries; deleting one below leaves two.
        assertEquals(3, grid.getAdapter().getCount());

        tap(grid, 0);
        popup(R.id.showContent);
        Intent show = shadowOf(picker).getNextStartedActivity();
        assertEquals(ShowLocalPicsActivity.class.getName(), show.getComponent().getClassName());
        // The photo was saved as a file, and the viewer is handed that file's path.
        assertEquals(true, new File(show.getStringExtra(CommonData.INTENT_PHOTOPATH)).isFile());

        tap(grid, 1);
        popup(R.id.showContent);
        Intent play = shadowOf(picker).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player is handed the original file's absolute path, so the picker resolved the
        // content Uri back to it.
        assertEquals(video.getAbsolutePath(), play.getStringExtra(CommonData.INTENT_VIDEO_URL));

        tap(grid, 1);
        popup(R.id.deleteContent);
        assertEquals(2, grid.getAdapter().getCount());
    }

    private static void tap(GridView grid, int position) {
        // Builds the row for the position and clicks it, with position and id equal.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void popup(int button) {
        // The popup is taken as the latest PopupWindow the application shadow saw, so each tap
        // must be followed by its popup click before the next tap.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }
}
