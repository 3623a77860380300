/*
 * Registers article, comment, vote, sign-up, gift and rating handlers on StandInServer by service
 * name. Each handler reads the request params and postjson, finds and changes records in the
 * server's JSON store in place, and answers with ok or fail replies. The list helper makes a
 * missing list empty first. The keep helper, synchronized on the class, appends a copy of the
 * params with the next id (at least 100, one past the largest) and an addtime.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server's endpoints for articles, comments, pictures, search and picture lists. */
final class ArticleEndpoints {
    private ArticleEndpoints() {
    }

    static void register(StandInServer s) {
        s.on("GetNewsService", (p, post) -> news(s, p));
        s.on("GetRelatedNewsService", (p, post) -> related(s, p));
        s.on("GetCommentService", (p, post) -> comments(s, p));
        s.on("AddCommentService", (p, post) -> addComment(s, p, post));
        s.on("SupportCommentService", (p, post) -> support(s, p));
        s.on("AddVoteService", (p, post) -> vote(s, p));
        s.on("AddLotteryService", (p, post) -> once(s, "lotteries", p, post, "phonenum", "您已经参与了此次抽奖,不必重复参与"));
        s.on("AddGroupService", (p, post) -> once(s, "groups", p, post, "phonenum", "您已经参与了此次订购"));
        s.on("AddGiftService", (p, post) -> gift(s, p, post));
        s.on("AddMovieStarService", (p, post) -> movieStar(s, p, post));
        s.on("AddStatisticsService", (p, post) -> keep(s, "statistics", p, post).put("result", "1"));
        s.on("AddBookinfoService", (p, post) -> {
            JSONObject booking = keep(s, "bookings", p, post);
            return StandInServer.ok().put("id", booking.get("id")).put("message", "预定成功");
        });
    }

    /** {id} or {lotteryid, newsid}: the article with its votes (each with its options and counts). */
    private static JSONObject news(StandInServer s, JSONObject p) throws Exception {
        String id = p.has("id") ? p.optString("id") : p.optString("newsid");
        JSONObject n = StandInServer.find(s.all("news"), "id", id);
        if (n == null) return StandInServer.fail("该新闻不存在");
        JSONObject reply = StandInServer.copy(n).put("result", "1");
        JSONArray votes = new JSONArray();
        for (JSONObject v : list(s, "votes")) {
            if (v.optString("newsid").equals(id)) votes.put(v);
        }
        if (votes.length() > 0) reply.put("vote", votes);
        return reply;
    }

    /** {newsid}: up to 5 other news of the same class, newest first. */
    private static JSONObject related(StandInServer s, JSONObject p) throws Exception {
        JSONObject n = StandInServer.find(s.all("news"), "id", p.optString("newsid"));
        if (n == null) return StandInServer.fail("该新闻不存在");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : s.all("news")) {
            if (o != n && o.optString("newsclassid").equals(n.optString("newsclassid"))) found.add(o);
        }
        found.sort((a, b) -> b.optString("createtime").compareTo(a.optString("createtime")));
        return StandInServer.list(found.subList(0, Math.min(5, found.size())), null);
    }

    /**
     * {newsid, pageindex, pagesize}: its comments, newest first, paged; {newsid, isrecommend:1}: the
     * hot ones (5 supports or more), most supported first, at most 5.
     */
    private static JSONObject comments(StandInServer s, JSONObject p) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        boolean hot = p.optInt("isrecommend") == 1;
        for (JSONObject c : list(s, "comments")) {
            if (c.optString("newsid").equals(p.optString("newsid")) && (!hot || c.optInt("support") >= 5)) found.add(c);
        }
        if (hot) {
            found.sort((a, b) -> b.optInt("support") - a.optInt("support"));
            return StandInServer.list(found.subList(0, Math.min(5, found.size())), null);
        }
        found.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        return StandInServer.list(found, p);
    }

    /** Stores a comment (an empty one is refused) and counts it on its news. */
    private static JSONObject addComment(StandInServer s, JSONObject p, JSONObject post) throws Exception {
        if (p.optString("content").trim().isEmpty()) return StandInServer.fail("评论内容不能为空");
        JSONObject n = StandInServer.find(s.all("news"), "id", p.optString("newsid"));
        if (n == null) return StandInServer.fail("该新闻不存在");
        JSONObject c = keep(s, "comments", p, post);
        c.put("createtime", c.remove("addtime")).put("support", 0);
        if (c.optString("name").isEmpty()) c.put("name", "网友");
        n.put("commentnum", n.optInt("commentnum") + 1);
        return StandInServer.ok().put("message", "评论成功");
    }

    /** {id}: one more support for the comment. */
    private static JSONObject support(StandInServer s, JSONObject p) throws Exception {
        JSONObject c = StandInServer.find(list(s, "comments"), "id", p.optString("id"));
        if (c == null) return StandInServer.fail("该评论不存在");
        c.put("support", c.optInt("support") + 1);
        return StandInServer.ok().put("support", c.getInt("support"));
    }

    /** {voteid, optionids "3" or "3,5"}: counts each option of the vote once; the counts come back. */
    private static JSONObject vote(StandInServer s, JSONObject p) throws Exception {
        JSONObject v = StandInServer.find(list(s, "votes"), "id", p.optString("voteid"));
        if (v == null) return StandInServer.fail("该投票不存在");
        List<String> ids = Arrays.asList(p.optString("optionids").split(","));
        List<JSONObject> options = new ArrayList<JSONObject>();
        JSONArray all = v.getJSONArray("list");
        for (int i = 0; i < all.length(); i++) {
            if (ids.contains(all.getJSONObject(i).optString("id"))) options.add(all.getJSONObject(i));
        }
        if (options.size() != new HashSet<String>(ids).size()) return StandInServer.fail("投票选项有误");
        if (options.size() > 1 && v.optInt("ismultiple") != 1) return StandInServer.fail("此投票只能选一项");
        for (JSONObject o : options) {
            o.put("votenum", o.optInt("votenum") + 1);
        }
        return StandInServer.ok().put("message", "投票成功").put("list", all);
    }

    /** Welfare: the news gives giftpoint points' worth of a gift while giftcount lasts, once a user. */
    private static JSONObject gift(StandInServer s, JSONObject p, JSONObject post) throws Exception {
        JSONObject n = StandInServer.find(s.all("news"), "id", p.optString("newsid"));
        if (n == null || !n.has("giftcount")) return StandInServer.fail("该福利不存在");
        String userid = p.has("userid") ? p.optString("userid") : post.optString("userid");
        JSONObject user = StandInServer.find(s.all("users"), "userid", userid);
        if (user == null) return StandInServer.fail("请先登录");
        if (n.getInt("giftcount") <= 0) return StandInServer.fail("此福利已被兑换完了,谢谢参与.");
        for (JSONObject g : list(s, "gifts")) {
            if (g.optString("newsid").equals(p.optString("newsid")) && g.optString("userid").equals(userid)) {
                return StandInServer.fail("您已经参与了此次福利,不必重复参与");
            }
        }
        int cost = n.getInt("giftpoint");
        if (user.optInt("point") < cost) return StandInServer.fail("您的积分不足");
        keep(s, "gifts", p, post).put("userid", userid);
        user.put("point", user.optInt("point") - cost);
        n.put("giftcount", n.getInt("giftcount") - 1);
        n.put("newsfrom", "剩余:" + n.getInt("giftcount"));
        return StandInServer.ok().put("changepoint", String.valueOf(cost)).put("point", String.valueOf(user.getInt("point")))
                .put("message", "参与成功");
    }

    /** {newsid, star}: keeps the rating; the message tells the film's average. */
    private static JSONObject movieStar(StandInServer s, JSONObject p, JSONObject post) throws Exception {
        if (StandInServer.find(s.all("news"), "id", p.optString("newsid")) == null) return StandInServer.fail("该电影不存在");
        keep(s, "moviestars", p, post);
        double sum = 0;
        int count = 0;
        for (JSONObject r : list(s, "moviestars")) {
            if (r.optString("newsid").equals(p.optString("newsid"))) {
                sum += r.optDouble("star");
                count++;
            }
        }
        return StandInServer.ok().put("message", String.format("评分成功,平均%.1f分", sum / count)).put("count", count);
    }

    /** Keeps a sign-up (lottery, group order) once per news and value of key. */
    private static JSONObject once(StandInServer s, String store, JSONObject p, JSONObject post, String key, String again)
            throws Exception {
        if (StandInServer.find(s.all("news"), "id", p.optString("newsid")) == null) return StandInServer.fail("该新闻不存在");
        for (JSONObject o : list(s, store)) {
            if (o.optString("newsid").equals(p.optString("newsid")) && o.optString(key).equals(p.optString(key))) {
                return StandInServer.fail(again);
            }
        }
        keep(s, store, p, post);
        return StandInServer.ok().put("message", "参与成功");
    }

    /** The store's list under key (made when missing). */
    private static List<JSONObject> list(StandInServer s, String key) throws Exception {
        if (!s.data().has(key)) s.data().put(key, new JSONArray());
        return s.all(key);
    }

    /** Appends the params, the postjson's userid, a new id and an addtime to the store's list under key. */
    private static synchronized JSONObject keep(StandInServer s, String key, JSONObject p, JSONObject post) throws Exception {
        int id = 100;
        for (JSONObject o : list(s, key)) {
            id = Math.max(id, o.optInt("id") + 1);
        }
        JSONObject item = StandInServer.copy(p);
        if (!item.has("userid") && post.has("userid")) item.put("userid", post.get("userid"));
        item.put("id", id).put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0").format(new Date()));
        s.data().getJSONArray(key).put(item);
        return item;
    }
}
