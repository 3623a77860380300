/*
 * Covers the news-tip form (NewsBrokenActivity) and holds helpers the other form tests share:
 * login, a MediaStoreProvider for the media authority, playing the camera app, the
 * HelperEditImageActivity step, a failing post that is then retried, and reading a served URL. A
 * photo goes from the form's capture intent to answerCamera, which writes a JPEG to the path the
 * provider gives for EXTRA_OUTPUT, and then to confirmEditor, which runs the editor and hands its
 * result back. So answerCamera must follow the form's capture request, and confirmEditor must
 * follow answerCamera. Tests read what reached the server from its uploads array and from its
 * recorded AddUploadnewsService parameters.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.ui.HelperEditImageActivity;
import com.solsano.kbandroid.ui.MainNavigationActivity;
import com.solsano.kbandroid.ui.NewsBrokenActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.UploadData;
import com.solsano.own.tools.UtilTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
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

/** The news tip from the main screen's right button, two photos uploaded one by one, then the tip. */
@RunWith(AppTestRunner.class)
public class NewsTipTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Registers a new MediaStoreProvider; aVideoFirstKeepsThePicturePathsClean gets it back
        // through the content resolver.
        media();
        server = AppHarness.server();
        AppHarness.device();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The tip form's static state: a new image list, empty content, place and phone, and no
        // upload marked running.
        UploadData.imageList = new ArrayList<>();
        UploadData.newBrokenContent = UploadData.newBrokenAddress = UploadData.newBrokenTel = "";
        CommonData.isUploading = false;
    }

    @After
    public void tearDown() {
        // Logs out whatever user login set.
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    /** Logs the seeded user in as the app keeps a login (the bean and its SharedPreferences). */
    static void login(StandInServer server) throws Exception {
        // Takes user 1 from the server's seed data. If several users match, the last one stays
        // set; if none matches, the current bean is kept, and it is still written to
        // SharedPreferences.
        JSONArray users = server.data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optInt("userid") == 1) UtilTools.setLoginUserBean(users.getJSONObject(i));
        }
        UtilTools.setSPFromLoginUserBean(RuntimeEnvironment.getApplication(), BaseApplication.getLoginUserBean());
    }

    /**
     * The device's media store (authority "media"), as far as the forms use it: a file handed to
     * the camera is scanned to a content URI; such a URI answers its _data path.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The files handed out, in order; the last path segment of a URI is its 1-based index in
         * this list.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** Adds a file to the store, as the gallery or camera app would; its content URI. */
        public Uri add(File file) {
            files.add(file);
            // The first file added gets .../media/1, and file() reads it back as files.get(0).
            return Uri.parse("content://media/external/images/media/" + files.size());
        }

        private File file(Uri uri) {
            // A last segment that is not a number, or that lies past the end of the list, throws
            // rather than giving nothing.
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever the method name, arg is taken as a file path and added, and the file's new
            // URI is returned under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg))); // scan_file: the path in arg
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row per query, holding only _ID and the file's absolute path as _data;
            // projection, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {Long.parseLong(uri.getLastPathSegment()), file(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG, video ones included.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A form's final post fails (the store can't be read), its one photo is removed and it is sent
     * again: what the retry sent.
     */
    static JSONObject retryWithoutThePhoto(StandInServer server, Activity form, GridView grid) throws Exception {
        // The uploads array is set aside, and a string put in its place makes the post fail. The
        // finally block puts the array back even if the wait throws, so later steps and tests see
        // it again.
        Object uploads = server.data().get("uploads");
        server.data().put("uploads", "unreadable");
        try {
            form.findViewById(R.id.btnRightBrokenCommit).performClick();
            // After the failed post the form hides rlhint again, which is the signal to go on.
            AppHarness.idleUntil(() -> form.findViewById(R.id.rlhint).getVisibility() == View.GONE);
        } finally {
            server.data().put("uploads", uploads);
        }
        // The failed attempt did send the picture.
        assertTrue(server.lastParams("AddUploadnewsService").has("uploadpicurl"));
        // Tapping the picture in cell 0 opens a popup. Its bt_addCamera button, as the count of 1
        // afterwards shows, removes the photo and leaves only the add cell.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_addCamera).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        // The second post succeeds and the form closes; its parameters are what the caller checks.
        AppHarness.idleUntil(form::isFinishing);
        return server.lastParams("AddUploadnewsService");
    }

    static MediaStoreProvider media() {
        // Registered under MediaStore.AUTHORITY, so the app's content resolver reaches this
        // provider for media URIs.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A photo of one colour as JPEG bytes. */
    static void writePhoto(OutputStream out, int color) throws Exception {
        // A 64 by 48 bitmap filled with one colour and compressed to JPEG at quality 90. The
        // stream is closed here, so each caller hands over a fresh one.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The camera app answering the form's capture intent: it writes a photo to EXTRA_OUTPUT. */
    static void answerCamera(Activity form, int color) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The form names where the photo goes; querying that URI gives the file path from the
        // provider's _data column.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = form.getContentResolver().query(output, null, null, null, null)) {
            row.moveToFirst();
            writePhoto(new FileOutputStream(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA))), color);
        }
        // As a camera does when it is given EXTRA_OUTPUT, no data intent comes back with
        // RESULT_OK.
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** The form's editor step: HelperEditImageActivity saves the photo and its result goes back to the form. */
    static void confirmEditor(Activity form) {
        ShadowActivity.IntentForResult edit = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(HelperEditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is built from the form's own intent, so it opens the same photo.
        HelperEditImageActivity editor = Robolectric.buildActivity(HelperEditImageActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.save).performClick();
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        // The editor's result code and intent go back to the form unchanged.
        shadowOf(form).receiveResult(edit.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Reads a served URL's bytes. */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // readAllBytes holds the whole response in memory.
            return in.readAllBytes();
        }
    }

    @Test
    public void aTipWithTwoPhotosReachesTheServer() throws Exception {
        login(server);
        MainNavigationActivity main = MainScreenTest.open();
        main.findViewById(R.id.btnRight).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsBrokenActivity.class.getName(), next.getComponent().getClassName());
        NewsBrokenActivity form = Robolectric.buildActivity(NewsBrokenActivity.class, next).setup().get();
        // the published tips under the form, with the server's time
        ListView tips = form.findViewById(R.id.lvBroken);
        // Four published tips fill the list under the form; the first shows its title and the time
        // the server gave.
        AppHarness.idleUntil(() -> NewsListTest.news(tips).getCount() == 4);
        View tipRow = NewsListTest.news(tips).getView(0, null, tips);
        assertEquals("会员日积分翻倍", ((TextView) tipRow.findViewById(R.id.newstitle)).getText().toString());
        assertEquals("2015-06-28 09:00:00", ((TextView) tipRow.findViewById(R.id.newsTime)).getText().toString());

        GridView grid = form.findViewById(R.id.gridviewImage);
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            // The add cell is the last cell: 0 with no photos, then 1 after the first, so each
            // pass taps it and chooses the camera.
            int add = grid.getAdapter().getCount() - 1;
            grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addPhotoCamera).performClick();
            answerCamera(form, color);
            confirmEditor(form);
        }
        // Two photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) form.findViewById(R.id.etBrokenContent)).setText("小寨路口两车相撞");
        ((EditText) form.findViewById(R.id.etBrokenAddress)).setText("小寨十字");
        ((EditText) form.findViewById(R.id.etBrokenTel)).setText("13900000000");
        // before is the current uploads count, so the new tip lands at that index.
        int before = server.data().getJSONArray("uploads").length();
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        AppHarness.idleUntil(form::isFinishing);
        assertTrue(ShadowToast.showedToast("爆料成功"));

        JSONArray uploads = server.data().getJSONArray("uploads");
        assertEquals(before + 1, uploads.length());
        JSONObject tip = uploads.getJSONObject(before);
        // uploadtype and userid are compared as strings, so numeric and text values from the
        // server both match.
        assertEquals("1", tip.get("uploadtype").toString());
        assertEquals("小寨路口两车相撞", tip.getString("uploadcontent"));
        assertEquals("小寨十字", tip.getString("uploadplace"));
        assertEquals("1", tip.get("userid").toString());
        assertEquals("陕西省西安市雁塔区", tip.getString("location"));
        // Both photo URLs are joined by {$}. Each fetched file begins with FF D8, the JPEG
        // start-of-image marker, so real images were stored.
        String[] pics = tip.getString("uploadpicurl").split("\\{\\$\\}");
        assertEquals(2, pics.length);
        for (String pic : pics) {
            byte[] jpg = fetch(pic);
            assertEquals((byte) 0xFF, jpg[0]);
            assertEquals((byte) 0xD8, jpg[1]);
        }
        // No video was chosen, so the tip has no uploadvideourl field.
        assertFalse(tip.has("uploadvideourl"));
    }

    @Test
    public void anEmptyPlaceIsRefused() throws Exception {
        // Opened without a login or the main screen: content is filled in but the place is left
        // empty.
        NewsBrokenActivity form = Robolectric.buildActivity(NewsBrokenActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.etBrokenContent)).setText("路灯不亮");
        int before = server.data().getJSONArray("uploads").length();
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        assertEquals("发生地点不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, form.findViewById(R.id.rlhint).getVisibility());
        // The 200 ms pause gives any post the click might have sent time to reach the server
        // before the uploads count is compared.
        Thread.sleep(200);
        assertEquals(before, server.data().getJSONArray("uploads").length());
    }

    @Test
    public void aVideoFirstKeepsThePicturePathsClean() throws Exception {
        NewsBrokenActivity form = Robolectric.buildActivity(NewsBrokenActivity.class).setup().get();
        MediaStoreProvider media = (MediaStoreProvider) form.getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY).getLocalContentProvider();
        GridView grid = form.findViewById(R.id.gridviewImage);
        // On an empty grid cell 0 is the add cell; here it picks a video from storage.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addVideoDScard).performClick();
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/VID_2.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The 8 bytes written let the fetched copy be matched by its length below.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The gallery's answer is the video's content URI from the provider, which the form
        // resolves to a path through the _data column.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(media.add(video)));
        // With the video in cell 0, the add cell is now at 1 and is used for a camera photo.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addPhotoCamera).performClick();
        answerCamera(form, Color.GREEN);
        confirmEditor(form);

        ((EditText) form.findViewById(R.id.etBrokenContent)).setText("积水路段");
        ((EditText) form.findViewById(R.id.etBrokenAddress)).setText("长安路");
        ((EditText) form.findViewById(R.id.etBrokenTel)).setText("13900000000");
        form.findViewById(R.id.btnRightBrokenCommit).performClick();
        AppHarness.idleUntil(form::isFinishing);
        JSONObject tip = server.lastParams("AddUploadnewsService");
        assertTrue(tip.getString("uploadpicurl").startsWith(server.baseUrl() + "/upload/"));
        // The picture field holds exactly one URL under the server's upload path, with no {$} left
        // behind by the video before it.
        assertFalse(tip.getString("uploadpicurl").contains("{$}"));
        // The video URL may carry the separator, so it is stripped before the file name and the
        // 8-byte length are checked.
        String videoUrl = tip.getString("uploadvideourl").replace("{$}", "");
        assertTrue(videoUrl.endsWith("VID_2.mp4"));
        assertEquals(8, fetch(videoUrl).length);
    }
}
