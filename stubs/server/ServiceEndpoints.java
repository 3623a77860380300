package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** The stand-in server's endpoints for weather, traffic and home shortcuts (issue 13: J34-J37). */
final class ServiceEndpoints {
    private ServiceEndpoints() {
    }

    static void register(StandInServer s) throws Exception {
        // the week's forecast: GetWeatherService/<code>.html names the endpoint by the city's weather code
        for (JSONObject city : cities(s)) {
            s.on(city.getString("code") + ".html", (p, post) -> week(s, city.getString("code")));
        }
        s.on("GetTodayPMService", (p, post) -> {
            JSONObject city = city(s, p.optString("city"));
            return city == null ? StandInServer.fail("暂无" + p.optString("city") + "的空气质量")
                    : StandInServer.ok().put("jsonObject", new JSONObject().put("city", city.getString("city"))
                            .put("aqi", city.getString("aqi")));
        });
        s.on("GetWeatherListService", (p, post) -> {
            List<JSONObject> names = new ArrayList<JSONObject>();
            for (JSONObject city : cities(s)) {
                names.add(new JSONObject().put("name", city.getString("city")));
            }
            return StandInServer.list(names, p);
        });
    }

    /** The stored cities with a weather code, by code. */
    private static List<JSONObject> cities(StandInServer s) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONObject weather = s.data().getJSONObject("weather");
        for (Iterator<String> keys = weather.keys(); keys.hasNext();) {
            JSONObject city = weather.getJSONObject(keys.next());
            if (city.has("code")) found.add(city);
        }
        found.sort((a, b) -> a.optString("code").compareTo(b.optString("code")));
        return found;
    }

    /** The stored city of this name, with or without its last 市. */
    private static JSONObject city(StandInServer s, String name) throws Exception {
        JSONObject weather = s.data().getJSONObject("weather");
        return weather.optJSONObject(name.endsWith("市") ? name.substring(0, name.length() - 1) : name);
    }

    private static JSONObject week(StandInServer s, String code) throws Exception {
        JSONObject city = StandInServer.find(cities(s), "code", code);
        if (city == null) return StandInServer.fail("暂无该城市的天气预报");
        return new JSONObject().put("weatherinfo", StandInServer.copy(city.getJSONObject("week"))
                .put("city", city.getString("city")).put("cityid", code));
    }
}
