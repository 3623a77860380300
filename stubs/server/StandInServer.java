package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's own news server, which cannot be had. It speaks the app's protocol
 * (POST URL?json=&lt;params&gt; with form field postjson; plain GET for G0 calls; files under /img/,
 * /text/ and /upload/, text also from the data's "texts") on the JDK's HttpServer at 127.0.0.1, and
 * answers from a JSON data file loaded at start ("{base}" in it becomes {@link #baseUrl()}) plus what
 * the app sends.
 */
public class StandInServer {
    /** One endpoint: the caller's params (query json) and the body's postjson give the reply (a reply "html" is a page). */
    interface Endpoint {
        JSONObject handle(JSONObject params, JSONObject postjson) throws Exception;
    }

    private final HttpServer http;
    private final File dir;
    private final JSONObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, JSONObject[]> last = new ConcurrentHashMap<String, JSONObject[]>();
    private final List<JSONObject> tokens = Collections.synchronizedList(new ArrayList<JSONObject>());

    private StandInServer(int port, File dataFile) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        dir = dataFile.getAbsoluteFile().getParentFile();
        data = load(dataFile);
        // more data files beside it (data-<part>.json): their lists add to the store's, their objects merge
        File[] more = dir.listFiles((d, n) -> n.startsWith("data-") && n.endsWith(".json"));
        Arrays.sort(more);
        for (File f : more) {
            JSONObject part = load(f);
            for (Iterator<String> keys = part.keys(); keys.hasNext();) {
                String key = keys.next();
                Object have = data.opt(key), add = part.get(key);
                if (have instanceof JSONArray && add instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) add).length(); i++) ((JSONArray) have).put(((JSONArray) add).get(i));
                } else if (have instanceof JSONObject && add instanceof JSONObject) {
                    for (Iterator<String> k = ((JSONObject) add).keys(); k.hasNext();) {
                        String name = k.next();
                        ((JSONObject) have).put(name, ((JSONObject) add).get(name));
                    }
                } else {
                    data.put(key, add);
                }
            }
        }
        endpoints.put("GetNewsclassService", this::newsClasses);
        endpoints.put("GetBottomMenuService", (p, post) -> list(all("menu"), null));
        endpoints.put("AddAndroidtokenSerivce", this::addToken);
        endpoints.put("GetUpdateInfoService", (p, post) -> copy(data.getJSONObject("update")).put("result", "1"));
        endpoints.put("GetTodayWeatherService", this::weather);
        endpoints.put("GetNewsListService", this::newsList);
        ArticleEndpoints.register(this);
        MediaEndpoints.register(this);
        UserEndpoints.register(this);
        PushEndpoints.register(this);
        UploadEndpoints.register(this);
        SectionEndpoints.register(this);
        PointsEndpoints.register(this);
        ServiceEndpoints.register(this);
        http.createContext("/", this::serve);
    }

    /** Binds 127.0.0.1:port (0 picks a free port), loads dataFile and starts serving. */
    public static StandInServer start(int port, File dataFile) throws Exception {
        StandInServer s = new StandInServer(port, dataFile);
        s.http.start();
        return s;
    }

    /** Adds (or replaces) an endpoint: the last path segment of the URL names it. */
    void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** The endpoint registered under name, or null: an area may wrap it with its own. */
    Endpoint endpoint(String name) {
        return endpoints.get(name);
    }

    private JSONObject load(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{base}", baseUrl()));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The loaded store; tests may read or change it (e.g. raise update.version). */
    public JSONObject data() {
        return data;
    }

    /** The params (query json, or the plain query keys) of the last call of an endpoint, or null. */
    public JSONObject lastParams(String endpoint) {
        JSONObject[] r = last.get(endpoint);
        return r == null ? null : r[0];
    }

    /** The postjson form field of the last call of an endpoint ({} for a GET), or null. */
    public JSONObject lastPostjson(String endpoint) {
        JSONObject[] r = last.get(endpoint);
        return r == null ? null : r[1];
    }

    /** The device tokens registered so far: each the params merged with the postjson keys. */
    public List<JSONObject> tokens() {
        return tokens;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            // an upload saved this run, else a file of the data folder
            File file = path.startsWith("/upload/") && UploadEndpoints.file(name) != null ? UploadEndpoints.file(name) : new File(dir, path);
            if ((path.startsWith("/img/") || path.startsWith("/text/") || path.startsWith("/upload/")) && file.isFile()) {
                String guess = URLConnection.guessContentTypeFromName(name);
                type = guess == null ? "application/octet-stream" : guess;
                body = Files.readAllBytes(file.toPath());
            } else if (path.startsWith("/text/") && data.getJSONObject("texts").has(name)) {
                type = "text/plain; charset=utf-8";
                body = data.getJSONObject("texts").getString(name).getBytes(StandardCharsets.UTF_8);
            } else if (endpoints.containsKey(name)) {
                JSONObject params = new JSONObject();
                for (Map.Entry<String, String> e : form(ex.getRequestURI().getRawQuery()).entrySet()) {
                    if (e.getKey().equals("json")) {
                        params = new JSONObject(e.getValue());
                    } else {
                        params.put(e.getKey(), e.getValue());
                    }
                }
                byte[] raw = ex.getRequestBody().readAllBytes();
                String ctype = ex.getRequestHeaders().getFirst("Content-Type");
                boolean multipart = ctype != null && ctype.startsWith("multipart/form-data");
                if (multipart) UploadEndpoints.parts(raw, ctype, params);
                String post = multipart ? null : form(new String(raw, StandardCharsets.UTF_8)).get("postjson");
                JSONObject postjson = post == null ? new JSONObject() : new JSONObject(post);
                last.put(name, new JSONObject[] {params, postjson});
                JSONObject reply = endpoints.get(name).handle(params, postjson);
                if (reply.has("html")) type = "text/html; charset=utf-8";
                body = (reply.has("html") ? reply.getString("html") : reply.toString()).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                type = "text/plain; charset=utf-8";
                body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes a=b&c=d (query or form body; UTF-8). */
    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    // ---- endpoints ----

    /** {typeid} → the classes of that type by sort; name repeats newsclassname (read as CustomBean3). */
    private JSONObject newsClasses(JSONObject p, JSONObject post) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : all("newsclass")) {
            if (c.optString("typeid").equals(p.optString("typeid"))) {
                found.add(copy(c).put("name", c.optString("newsclassname")));
            }
        }
        found.sort((a, b) -> a.optInt("sort") - b.optInt("sort"));
        return found.isEmpty() ? fail("暂无分类") : list(found, null);
    }

    private JSONObject addToken(JSONObject p, JSONObject post) throws Exception {
        JSONObject token = copy(p);
        for (Iterator<String> keys = post.keys(); keys.hasNext();) {
            String key = keys.next();
            token.put(key, post.get(key));
        }
        tokens.add(token);
        return ok();
    }

    /** ?city= → weatherinfo of the stored city (a trailing 市 is ignored). */
    private JSONObject weather(JSONObject p, JSONObject post) throws Exception {
        String city = p.optString("city");
        JSONObject w = data.getJSONObject("weather").optJSONObject(city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
        return w == null ? fail("暂无" + city + "的天气信息") : ok().put("weatherinfo", w);
    }

    /**
     * News filtered by newstypeid (a "{$}t{$}" member; "-t" asks for the top pictures of type t),
     * newsclassid (absent or "0" = all), ids (comma list), topicid (adds the topic's title and
     * picture) and keyword (in the title or summary), then paged by pageindex/pagesize.
     */
    private JSONObject newsList(JSONObject p, JSONObject post) throws Exception {
        String type = p.optString("newstypeid"), cls = p.optString("newsclassid"), topic = p.optString("topicid");
        boolean top = type.startsWith("-");
        if (top) type = type.substring(1);
        List<String> ids = p.optString("ids").isEmpty() ? null : Arrays.asList(p.optString("ids").split(","));
        JSONObject reply = ok();
        if (!topic.isEmpty()) {
            JSONObject t = find(all("topics"), "id", topic);
            if (t == null) return fail("该专题不存在");
            reply.put("topictitle", t.optString("topictitle")).put("topicpicurl", t.optString("topicpicurl"));
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject n : all("news")) {
            if ((type.isEmpty() || n.optString("newstypeid").contains("{$}" + type + "{$}"))
                    && (!top || n.optInt("top") == 1)
                    && (cls.isEmpty() || cls.equals("0") || cls.equals(n.optString("newsclassid")))
                    && (ids == null || ids.contains(n.optString("id")))
                    && (topic.isEmpty() || topic.equals(n.optString("topicid")))
                    && (n.optString("newstitle") + n.optString("summary")).contains(p.optString("keyword"))) {
                found.add(n);
            }
        }
        return list(found, p, reply);
    }

    // ---- helpers for endpoints ----

    List<JSONObject> all(String key) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray a = data.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            items.add(a.getJSONObject(i));
        }
        return items;
    }

    static JSONObject find(List<JSONObject> items, String key, String value) {
        for (JSONObject o : items) {
            if (o.optString(key).equals(value)) return o;
        }
        return null;
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("result", "1");
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("result", "2").put("message", message);
    }

    static JSONObject list(List<JSONObject> items, JSONObject p) throws Exception {
        return list(items, p, ok());
    }

    /** Puts allcount and the page asked by p (pageindex from 1, pagesize; none = all) into reply. */
    static JSONObject list(List<JSONObject> items, JSONObject p, JSONObject reply) throws Exception {
        int size = p == null ? 0 : p.optInt("pagesize"), from = 0, to = items.size();
        if (size > 0) {
            from = Math.min(to, (Math.max(1, p.optInt("pageindex", 1)) - 1) * size);
            to = Math.min(to, from + size);
        }
        return reply.put("list", new JSONArray(items.subList(from, to))).put("allcount", items.size());
    }
}
