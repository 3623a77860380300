package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/** The stand-in server's endpoints for community points, quiz, welfare and section pages. */
final class PointsEndpoints {
    private PointsEndpoints() {
    }

    static void register(StandInServer s) {
        // {} → the quiz classes ("qaclass": id, name, picurl, type) by sort
        s.on("GetQAclassService", (p, post) -> {
            List<JSONObject> found = s.all("qaclass");
            found.sort((a, b) -> a.optInt("sort") - b.optInt("sort"));
            return StandInServer.list(found, null);
        });
        // {pagesize, classid} → that class's questions (id, name, options), without their answers
        s.on("GetQAService", (p, post) -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject q : s.all("qainfo")) {
                if (q.optString("classid").equals(p.optString("classid"))) {
                    JSONObject shown = StandInServer.copy(q);
                    shown.remove("answer");
                    found.add(shown);
                }
            }
            return found.isEmpty() ? StandInServer.fail("该分类暂无题目") : StandInServer.list(found, p);
        });
        s.on("AddQAService", (p, post) -> addQA(s, p));
        s.on("AddPointService", (p, post) -> addPoint(s, p));
    }

    /**
     * {qaids "id{$}id…", userid, answer "A{$$}B…"} → num: the answers that match the stored ones;
     * point: the questions' points when every one is right, else 0. The round is stored in
     * "qarounds"; the points are credited by the AddPointService call the app makes on this reply.
     * {id, userid, answer}: a typed answer to question id, kept in "qaanswers" with the userid sent.
     */
    private static JSONObject addQA(StandInServer s, JSONObject p) throws Exception {
        if (!p.has("qaids") && p.has("id")) {
            if (StandInServer.find(s.all("qainfo"), "id", p.optString("id")) == null) return StandInServer.fail("题目不存在");
            s.data().getJSONArray("qaanswers").put(StandInServer.copy(p)
                    .put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return StandInServer.ok();
        }
        JSONObject user = StandInServer.find(s.all("users"), "userid", p.optString("userid"));
        if (user == null) return StandInServer.fail("请先登录");
        String[] ids = p.optString("qaids").split("\\{\\$\\}", -1);
        String[] answers = p.optString("answer").split("\\{\\$\\$\\}", -1);
        if (p.optString("qaids").isEmpty() || ids.length != answers.length) return StandInServer.fail("答案不完整");
        int num = 0, point = 0;
        for (int i = 0; i < ids.length; i++) {
            JSONObject q = StandInServer.find(s.all("qainfo"), "id", ids[i]);
            if (q == null) return StandInServer.fail("题目不存在");
            if (q.optString("answer").equals(answers[i])) num++;
            point += q.optInt("point");
        }
        if (num < ids.length) point = 0;
        s.data().getJSONArray("qarounds").put(StandInServer.copy(p).put("num", num).put("point", point)
                .put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return StandInServer.ok().put("num", String.valueOf(num)).put("point", String.valueOf(point));
    }

    /**
     * {userid, type}: the points the store's "pointrules" give that action (爆料, 留言, 分享, ...);
     * type 登录 is the daily sign-in, once a day (the user's "signdate"). {userid, point}: adds
     * point (the wheel sends a negative one), never below 0. Replies the user's new total as point
     * and the change as changepoint.
     */
    private static JSONObject addPoint(StandInServer s, JSONObject p) throws Exception {
        JSONObject user = StandInServer.find(s.all("users"), "userid", p.optString("userid"));
        if (user == null) return StandInServer.fail("请先登录");
        int change;
        if (p.has("type")) {
            JSONObject rules = s.data().getJSONObject("pointrules");
            if (!rules.has(p.optString("type"))) return StandInServer.fail("未知的积分类型");
            if (p.optString("type").equals("登录")) {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                if (today.equals(user.optString("signdate"))) return StandInServer.fail("您今天已经签到了");
                user.put("signdate", today);
            }
            change = rules.getInt(p.optString("type"));
        } else {
            change = p.getInt("point");
            if (user.optInt("point") + change < 0) return StandInServer.fail("快报豆数量不够");
        }
        user.put("point", user.optInt("point") + change);
        return StandInServer.ok().put("point", String.valueOf(user.optInt("point")))
                .put("changepoint", String.valueOf(change));
    }
}
