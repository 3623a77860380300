package server;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server's endpoints for listening, topics, live TV programmes and videos. */
final class MediaEndpoints {
    private MediaEndpoints() {
    }

    static void register(StandInServer s) {
        s.on("GetOnlineAndVideoClassService", (p, post) -> onlineAndVideo(s));
        s.on("GetProgramListService", (p, post) -> programs(s, p));
    }

    /**
     * The live/video tab: the stations ("stations") with the programmes on air now and next, and the
     * video classes (news classes of type 69) with the title of their newest video.
     */
    private static JSONObject onlineAndVideo(StandInServer s) throws Exception {
        JSONArray online = new JSONArray();
        for (JSONObject station : s.all("stations")) {
            JSONObject o = StandInServer.copy(station);
            List<JSONObject> today = today(s, station.optString("stationid"));
            int now = onAir(today);
            if (now >= 0) o.put("currentprogram", today.get(now).optString("programname"));
            if (now + 1 < today.size()) o.put("nextprogram", today.get(now + 1).optString("programname"));
            online.put(o);
        }
        List<JSONObject> classes = new ArrayList<JSONObject>();
        for (JSONObject c : s.all("newsclass")) {
            if (c.optString("typeid").equals("69")) {
                JSONObject o = StandInServer.copy(c);
                JSONObject newest = null;
                for (JSONObject n : s.all("news")) {
                    if (n.optString("newsclassid").equals(c.optString("id"))
                            && (newest == null || n.optString("createtime").compareTo(newest.optString("createtime")) > 0)) {
                        newest = n;
                    }
                }
                if (newest != null) o.put("program", newest.optString("newstitle"));
                classes.add(o);
            }
        }
        classes.sort((a, b) -> a.optInt("sort") - b.optInt("sort"));
        return StandInServer.ok().put("listonline", online).put("list", new JSONArray(classes));
    }

    /** {stationid} → the station's programmes of today by play time, and the id of the one on air. */
    private static JSONObject programs(StandInServer s, JSONObject p) throws Exception {
        String station = p.optString("stationid");
        if (StandInServer.find(s.all("stations"), "stationid", station) == null) return StandInServer.fail("该频道不存在");
        List<JSONObject> today = today(s, station);
        if (today.isEmpty()) return StandInServer.fail("暂无节目单");
        // before the day's first programme the guide starts at that one
        String playing = today.get(Math.max(0, onAir(today))).optString("id");
        return StandInServer.list(today, null, StandInServer.ok().put("currentplayingid", playing));
    }

    /** A station's programmes whose weekday (1 Monday … 7 Sunday) is today's, by play time (HH:mm). */
    private static List<JSONObject> today(StandInServer s, String station) throws Exception {
        int day = LocalDate.now().getDayOfWeek().getValue();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject program : s.all("programs")) {
            if (program.optString("stationid").equals(station) && program.optInt("weekday") == day) {
                found.add(program);
            }
        }
        found.sort((a, b) -> a.optString("playtime").compareTo(b.optString("playtime")));
        return found;
    }

    /** The index of the programme on air now: the last one that has started (-1 before the first). */
    private static int onAir(List<JSONObject> today) {
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        int i = -1;
        while (i + 1 < today.size() && today.get(i + 1).optString("playtime").compareTo(now) <= 0) {
            i++;
        }
        return i;
    }
}
