package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The stand-in server's endpoints for jobs, dating and movies.
 * GetNewsListService is wrapped: job news (type 14) and dating guests (type 29) also list the
 * submissions kept in the store's "uploads" (job seekers, uploadtype 2, in the job class named
 * 求职; dating sign-ups, uploadtype 5, in their classid), and dating lists filter by the "loveinfo"
 * conditions of a search (and, as the other lists, by keyword). Other types go on to the endpoint
 * registered before. GetNewsService is wrapped too: such a submission opens as an article.
 */
final class SectionEndpoints {
    private SectionEndpoints() {
    }

    static void register(StandInServer s) {
        StandInServer.Endpoint news = s.endpoint("GetNewsListService");
        s.on("GetNewsListService", (p, post) -> {
            String type = p.optString("newstypeid");
            if (!type.equals("14") && !type.equals("29")) {
                return news.handle(p, post);
            }
            String cls = p.optString("newsclassid");
            JSONObject want = p.optJSONObject("loveinfo");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject n : s.all("news")) {
                if (n.optString("newstypeid").contains("{$}" + type + "{$}")
                        && (n.optString("newstitle") + n.optString("summary")).contains(p.optString("keyword"))) {
                    found.add(n);
                }
            }
            if (s.data().has("uploads")) {
                for (JSONObject u : s.all("uploads")) {
                    if (type.equals("14") && u.optInt("uploadtype") == 2) {
                        found.add(0, seeker(s, u));
                    } else if (type.equals("29") && u.optInt("uploadtype") == 5) {
                        found.add(0, guest(u));
                    }
                }
            }
            found.removeIf(n -> !(cls.isEmpty() || cls.equals("0") || cls.equals(n.optString("newsclassid")))
                    || want != null && !matches(n.optJSONObject("loveinfo"), want));
            return StandInServer.list(found, p);
        });
        // a submitted seeker or guest opens as an article of its list
        StandInServer.Endpoint article = s.endpoint("GetNewsService");
        if (article != null) {
            s.on("GetNewsService", (p, post) -> {
                JSONObject reply = article.handle(p, post);
                JSONObject u = reply.optString("result").equals("1") || !s.data().has("uploads") ? null
                        : StandInServer.find(s.all("uploads"), "id", p.optString("id"));
                if (u != null && u.optInt("uploadtype") == 2) return seeker(s, u).put("result", "1");
                if (u != null && u.optInt("uploadtype") == 5) return guest(u).put("result", "1");
                return reply;
            });
        }
    }

    /** A job seeker's submission as a row of the job class named 求职. */
    private static JSONObject seeker(StandInServer s, JSONObject u) throws Exception {
        String cls = "";
        for (JSONObject c : s.all("newsclass")) {
            if (c.optString("typeid").equals("14") && c.optString("newsclassname").equals("求职")) {
                cls = c.optString("id");
            }
        }
        return new JSONObject().put("id", u.opt("id")).put("newsclassid", cls).put("newstypeid", "{$}14{$}")
                .put("newstitle", u.optString("uploadtitle")).put("summary", u.optString("uploadcontent"))
                .put("content", u.optString("uploadcontent")).put("listpicurl", u.optString("uploadpicurl"))
                .put("createtime", u.optString("addtime")).put("newsshowtype", "1").put("commentnum", 0);
    }

    /** A dating sign-up as a guest of its class: portrait, name and the love info. */
    private static JSONObject guest(JSONObject u) throws Exception {
        JSONObject info = u.optJSONObject("loveinfo") != null ? u.getJSONObject("loveinfo") : new JSONObject();
        return new JSONObject().put("id", u.opt("id")).put("newsclassid", u.optString("classid"))
                .put("newstypeid", "{$}29{$}").put("newstitle", info.optString("name"))
                .put("summary", info.optString("sayword")).put("content", info.optString("sayword"))
                .put("listpicurl", u.optString("uploadpicurl"))
                .put("createtime", u.optString("addtime")).put("newsshowtype", "1").put("commentnum", 0)
                .put("loveinfo", info);
    }

    /**
     * Whether a guest meets each condition given: age and height ranges "20-25" (from, up to but
     * not including) or "40以上" (at least), education by name, pay "4000" (at least that much) or
     * "其他" (under the lowest choice, 2000).
     */
    private static boolean matches(JSONObject info, JSONObject want) {
        if (info == null) return false;
        for (String key : new String[] {"age", "height", "graduate", "pay"}) {
            String w = want.optString(key), have = info.optString(key);
            if (w.isEmpty()) continue;
            if (key.equals("graduate")) {
                if (!w.equals(have)) return false;
                continue;
            }
            double v;
            try {
                v = Double.parseDouble(have);
            } catch (NumberFormatException e) {
                return false;
            }
            boolean ok;
            if (w.equals("其他")) {
                ok = v < 2000;
            } else if (w.endsWith("以上")) {
                ok = v >= Double.parseDouble(w.substring(0, w.length() - 2));
            } else if (w.contains("-")) {
                ok = v >= Double.parseDouble(w.split("-")[0]) && v < Double.parseDouble(w.split("-")[1]);
            } else {
                ok = v >= Double.parseDouble(w);
            }
            if (!ok) return false;
        }
        return true;
    }
}
