// Stands in for the gdwx update checker library (com.gdwx.cnwest.update.UpdateChecker): asks the
// update URL for the newest version and, when its version code is above the app's, offers it in a
// dialog whose "升级" button opens the download URL. The reply is the app's update info: result,
// version, mustupdate, updatesize, describeinfo, updateurl.
package com.gdwx.cnwest.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Checks in the background; with showLatest a toast also says when the app is up to date.
     */
    public static void checkForDialog(final Activity activity, final String url, final boolean showLatest) {
        new AsyncTask<Void, Void, JSONObject>() {
            private int versionCode;

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    versionCode = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                    JSONObject query = new JSONObject().put("platform", "android").put("version", versionCode);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url + "?json="
                            + URLEncoder.encode(query.toString(), "UTF-8")).openConnection();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1;) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    return new JSONObject(out.toString("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject info) {
                if (info == null || !"1".equals(info.optString("result"))) {
                    return;
                }
                if (info.optInt("version", 0) > versionCode) {
                    showDialog(activity, info);
                } else if (showLatest) {
                    Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private static void showDialog(final Activity activity, final JSONObject info) {
        boolean must = "1".equals(info.optString("mustupdate"));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("升级提示")
                .setMessage("安装包大小:" + info.optString("updatesize") + "\n" + info.optString("describeinfo"))
                .setCancelable(!must)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.optString("updateurl"))));
                    }
                });
        if (!must) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }
}
