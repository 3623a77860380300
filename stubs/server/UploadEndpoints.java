package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server's endpoints for uploads and submissions: news tips, reporters, exchange, KuaiFen, activities. */
final class UploadEndpoints {
    /** Where uploaded files are saved (one folder per run); served back under /upload/. */
    private static File folder;
    private static final AtomicInteger count = new AtomicInteger();

    /** uploadtype → the news type its list shows ("" = none; 4, activities, are listed by the activity's newsclassid). */
    private static final String[] LIST_TYPE = {"", "", "", "16", "", "", "20"};

    private UploadEndpoints() {
    }

    static void register(StandInServer s) {
        s.on("UploadFileService", (p, post) -> {
            String name = p.optString("androidupload");
            return name.isEmpty() ? StandInServer.fail("没有收到文件") : new JSONObject().put("path", s.baseUrl() + "/upload/" + name);
        });
        s.on("AddUploadnewsService", (p, post) -> addUpload(s, p, post));
        // the request classes nothing calls yet: exchange offers; an activity's sign-ups (newsclassid) or the activities
        s.on("GetExchangeService", (p, post) -> StandInServer.list(news(s, "16", null), p));
        s.on("GetMotionService", (p, post) -> StandInServer.list(
                p.optString("newsclassid").isEmpty() ? news(s, "8", null) : news(s, null, p.optString("newsclassid")), p));
    }

    /** The news of a type ("{$}type{$}" in newstypeid) or of a class, in store order. */
    private static List<JSONObject> news(StandInServer s, String type, String cls) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject n : s.all("news")) {
            if (type != null ? n.optString("newstypeid").contains("{$}" + type + "{$}") : cls.equals(n.optString("newsclassid"))) {
                found.add(n);
            }
        }
        return found;
    }

    /**
     * Stores a submission in "uploads" (the params, the postjson's userid, an id and an addtime).
     * Exchange offers (3), activity sign-ups (4) and KuaiFen entries (6) are also put in "news",
     * so their lists (GetNewsListService) show them.
     */
    private static synchronized JSONObject addUpload(StandInServer s, JSONObject p, JSONObject post) throws Exception {
        String type = p.optString("uploadtype");
        if (type.isEmpty()) return StandInServer.fail("缺少上传类型");
        int id = 0;
        for (String key : new String[] {"news", "uploads"}) {
            if (!s.data().has(key)) s.data().put(key, new JSONArray());
            for (JSONObject o : s.all(key)) id = Math.max(id, o.optInt("id"));
        }
        id++;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0").format(new Date());
        JSONObject upload = StandInServer.copy(p).put("id", id).put("addtime", now);
        if (post.has("userid")) upload.put("userid", post.get("userid"));
        s.data().getJSONArray("uploads").put(upload);

        int t = Integer.parseInt(type);
        if ((t < LIST_TYPE.length && !LIST_TYPE[t].isEmpty()) || t == 4) {
            JSONObject user = StandInServer.find(s.all("users"), "userid", upload.optString("userid"));
            String pics = p.optString("uploadpicurl");
            // the list's fields: first picture, the user's nickname, the time sent
            JSONObject news = new JSONObject().put("id", id)
                    .put("newstitle", t == 3 ? p.optString("uploadplace") : p.optString("uploadcontent"))
                    .put("summary", p.optString("uploadcontent")).put("content", p.optString("uploadcontent"))
                    .put("author", user == null ? "网友" : user.optString("nickname"))
                    .put("createtime", now).put("commentnum", 0).put("newsshowtype", "1")
                    .put("listpicurl", pics.split("\\{\\$\\}")[0])
                    .put("newstypeid", t == 4 ? "" : "{$}" + LIST_TYPE[t] + "{$}")
                    .put("newsclassid", t == 4 ? p.opt("newsid") : 0);
            s.data().getJSONArray("news").put(news);
        }
        return StandInServer.ok().put("id", id);
    }

    /**
     * A multipart/form-data body (the part boundary from contentType): each file part is saved in
     * the upload folder and its saved name put in params under the part's name; a plain part puts
     * its text there.
     */
    static void parts(byte[] body, String contentType, JSONObject params) throws Exception {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, dash, 0);
        while (at >= 0) {
            int head = at + dash.length;
            if (head + 2 > body.length || (body[head] == '-' && body[head + 1] == '-')) break;
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            int next = indexOf(body, dash, start);
            if (start < 4 || next < 0) break;
            String headers = new String(body, head, start - head, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, start, next - 2); // a CRLF precedes the boundary
            String name = field(headers, "name"), filename = field(headers, "filename");
            if (name != null) {
                params.put(name, filename == null ? new String(content, StandardCharsets.UTF_8) : save(filename, content));
            }
            at = next;
        }
    }

    /** The file saved under /upload/name, or null. */
    static File file(String name) {
        File f = folder == null ? null : new File(folder, name);
        return f != null && f.isFile() && f.getParentFile().equals(folder) ? f : null;
    }

    private static synchronized String save(String filename, byte[] content) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("standin-upload").toFile();
            folder.deleteOnExit();
        }
        String name = count.incrementAndGet() + "_" + new File(filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        File f = new File(folder, name);
        Files.write(f.toPath(), content);
        f.deleteOnExit();
        return name;
    }

    /** The value of key="..." in a part's headers, or null. */
    private static String field(String headers, String key) {
        for (String piece : headers.split(";|\r\n")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
