package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server's endpoints for users, login and register, password, user info, feedback, notices and update. */
final class UserEndpoints {
    private static final Random RANDOM = new Random();
    /** What a user may set on himself through RegisterService and UpdateUserInfoService. */
    private static final String[] PROFILE = {"nickname", "phonenum", "birthday", "email", "address", "sex"};

    private UserEndpoints() {
    }

    static void register(StandInServer s) {
        // {username, password, coordinate, location} → the user's record, or 2 for a wrong name or password
        s.on("LoginService", (p, post) -> {
            JSONObject user = StandInServer.find(s.all("users"), "username", p.optString("username"));
            if (user == null || !user.optString("password").equals(p.optString("password"))) {
                return StandInServer.fail("用户名或密码错误");
            }
            user.put("coordinate", p.optString("coordinate")).put("location", p.optString("location"));
            return reply(user);
        });
        // {username, password, nickname, phonenum, coordinate, location} → the new user's record; a taken name is refused
        s.on("RegisterService", (p, post) -> {
            String name = p.optString("username").trim();
            if (name.isEmpty() || p.optString("password").isEmpty()) {
                return StandInServer.fail("用户名和密码不能为空");
            }
            List<JSONObject> users = s.all("users");
            if (StandInServer.find(users, "username", name) != null) {
                return StandInServer.fail("该用户名已被注册");
            }
            int id = 0;
            for (JSONObject u : users) {
                id = Math.max(id, u.optInt("userid"));
            }
            JSONObject user = new JSONObject().put("userid", id + 1).put("username", name)
                    .put("password", p.optString("password")).put("point", 0)
                    .put("coordinate", p.optString("coordinate")).put("location", p.optString("location"));
            profile(user, p);
            s.data().getJSONArray("users").put(user);
            return reply(user);
        });
        // the LoginUserBean's keys (userid, username, password and the profile) → the saved record
        s.on("UpdateUserInfoService", (p, post) -> {
            JSONObject user = StandInServer.find(s.all("users"), "userid", p.optString("userid"));
            if (user == null || !user.optString("password").equals(p.optString("password"))) {
                return StandInServer.fail("用户信息有误，请重新登录");
            }
            profile(user, p);
            return reply(user);
        });
        // {username, email} → a new password, kept on the user and mailed (the store's "mails") to the user's email
        s.on("GetUserPasswordService", (p, post) -> {
            JSONObject user = StandInServer.find(s.all("users"), "username", p.optString("username"));
            if (user == null) {
                return StandInServer.fail("用户名不存在");
            }
            if (user.optString("email").isEmpty() || !user.optString("email").equalsIgnoreCase(p.optString("email"))) {
                return StandInServer.fail("邮箱与个人中心中填写的不一致");
            }
            user.put("password", newPassword());
            if (!s.data().has("mails")) s.data().put("mails", new JSONArray());
            s.data().getJSONArray("mails").put(new JSONObject().put("to", user.getString("email"))
                    .put("subject", "密码找回").put("content", "您的新密码：" + user.getString("password")));
            return StandInServer.ok();
        });
        // {content, phonenum, email} → kept in the store's "replies" with the sender's udid, userid and a time
        s.on("AddReplyService", (p, post) -> {
            if (p.optString("content").trim().isEmpty()) {
                return StandInServer.fail("反馈内容不能为空");
            }
            JSONArray replies = s.data().getJSONArray("replies");
            replies.put(new JSONObject().put("id", replies.length() + 1).put("content", p.optString("content"))
                    .put("phonenum", p.optString("phonenum")).put("email", p.optString("email"))
                    .put("udid", post.optString("udid")).put("userid", post.opt("userid"))
                    .put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return StandInServer.ok();
        });
        // notices are the store's news of type 99 (what NotifyListActivity lists), newest first
        s.on("GetNotifynewslistService", (p, post) -> StandInServer.list(notices(s, false), p));
        // {id} (or {newsid}) → that notice with its keys at the top level
        s.on("GetNotifynewsService", (p, post) -> {
            JSONObject n = StandInServer.find(notices(s, false), "id", p.has("id") ? p.optString("id") : p.optString("newsid"));
            return n == null ? StandInServer.fail("该通知不存在") : reply(n);
        });
        // the notices that were pushed (isnotify 1), newest first, paged when asked
        s.on("GetNotifyService", (p, post) -> StandInServer.list(notices(s, true), p));
    }

    /** The news of type 99 (only those with isnotify 1 when pushed), by notifytime newest first. */
    private static List<JSONObject> notices(StandInServer s, boolean pushed) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject n : s.all("news")) {
            if (n.optString("newstypeid").contains("{$}99{$}") && (!pushed || n.optInt("isnotify") == 1)) found.add(n);
        }
        found.sort((a, b) -> b.optString("notifytime").compareTo(a.optString("notifytime")));
        return found;
    }

    /** A new password of six digits for a forgotten one. */
    private static String newPassword() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    /** Copies the profile keys that p holds onto user. */
    private static void profile(JSONObject user, JSONObject p) throws Exception {
        for (String key : PROFILE) {
            if (p.has(key)) user.put(key, p.get(key));
        }
    }

    /** result "1" with the user's keys at the top level, as the app reads a login. */
    private static JSONObject reply(JSONObject user) throws Exception {
        JSONObject reply = StandInServer.ok();
        for (Iterator<String> keys = user.keys(); keys.hasNext();) {
            String key = keys.next();
            reply.put(key, user.get(key));
        }
        return reply;
    }
}
