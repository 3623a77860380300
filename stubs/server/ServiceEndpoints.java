package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** The stand-in server's endpoints for weather, traffic and home shortcuts. */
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
        // {from, to} → the trains between the two cities: traininfo and ticketinfo keyed by train name
        s.on("GetTrainListService", (p, post) -> {
            JSONObject trains = new JSONObject(), tickets = new JSONObject();
            for (JSONObject t : between(s, "trains", p.optString("from"), p.optString("to"))) {
                JSONObject train = StandInServer.copy(t);
                tickets.put(t.getString("name"), train.remove("tickets"));
                trains.put(t.getString("name"), train);
            }
            return StandInServer.ok().put("traininfo", trains).put("ticketinfo", tickets);
        });
        // the plane search page (a WebView loads it): ?start=&end= → a page listing the flights between the two cities
        s.on("PlaneSearch", (p, post) -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                    .append(p.optString("start")).append(" → ").append(p.optString("end")).append("</h3><table>");
            List<JSONObject> flights = between(s, "flights", p.optString("start"), p.optString("end"));
            for (JSONObject f : flights) {
                html.append("<tr><td>").append(f.optString("flightno")).append("</td><td>").append(f.optString("airline"))
                        .append("</td><td>").append(f.optString("depttime")).append("-").append(f.optString("arritime"))
                        .append("</td><td>¥").append(f.optString("price")).append("</td></tr>");
            }
            html.append("</table>").append(flights.isEmpty() ? "<p>没有找到航班</p>" : "");
            return new JSONObject().put("html", html.append("</body></html>").toString());
        });
        s.on("GetRoadclassService", (p, post) -> StandInServer.list(s.all("roadclass"), p));
        // {roadclassid (none = all), pageindex, pagesize} → the road reports of the class, newest first
        s.on("GetRoadListService", (p, post) -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject r : s.all("roads")) {
                if (!p.has("roadclassid") || p.optString("roadclassid").equals(r.optString("roadclassid"))) found.add(r);
            }
            found.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
            return StandInServer.list(found, p);
        });
    }

    /** The items of the store's list key going from one city to the other (a trailing 市 is ignored). */
    private static List<JSONObject> between(StandInServer s, String key, String from, String to) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject item : s.all(key)) {
            if (item.optString("from").equals(from.replaceAll("市$", "")) && item.optString("to").equals(to.replaceAll("市$", ""))) {
                found.add(item);
            }
        }
        return found;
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
