package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's endpoints for the push server info and push accounts.
 * The push (XMPP) server beside it is the store's "pushserver" (host, port, service); its
 * accounts are the store's "pushaccounts" (username, password, userid), one per device token.
 */
final class PushEndpoints {
    private PushEndpoints() {
    }

    static void register(StandInServer s) {
        s.on("GetPushServerinfoService", (p, post) -> {
            JSONObject info = s.data().getJSONObject("pushserver");
            return info.optInt("port") == 0 ? StandInServer.fail("推送服务未开启")
                    : StandInServer.copy(info).put("result", "1");
        });
        // {token (the IMEI), userid when logged in}: records the token and makes (or updates) the
        // device's push account: user and password the token
        StandInServer.Endpoint record = s.endpoint("AddAndroidtokenSerivce");
        s.on("AddAndroidtokenSerivce", (p, post) -> {
            record.handle(p, post);
            String user = p.optString("token");
            if (user.isEmpty()) {
                return StandInServer.fail("缺少token");
            }
            JSONArray accounts = s.data().getJSONArray("pushaccounts");
            synchronized (accounts) {
                JSONObject account = StandInServer.find(s.all("pushaccounts"), "username", user);
                if (account == null) {
                    account = new JSONObject().put("username", user).put("password", user);
                    accounts.put(account);
                }
                account.put("userid", p.optString("userid"));
            }
            return StandInServer.ok();
        });
    }
}
