// Stand-in for the app's back-end server (not available): daily maintenance (menu "rcyh"). Projects come from
// data().projects (the user's are those whose "u_ids" hold him) that have an entry in data().dailyMaintain:
//   "dailyMaintain": {
//     "projects": {pjcd: {"propose_id": int}},
//     "types":    [{"patrol_type_id", "patrol_type_name"}],
//     "duty":     [{"pjcd", "u_id", "from": "yyyy-MM-dd", "to": "yyyy-MM-dd"}]   (the duty roster),
//     "positions": [{"postion_id" (the QR code text), "positionname",
//                    "patrol_info_list": [{"plan_id": int, "pjcd", "patrol_type", "content", "patrol_state": 1|0,
//                                          absent until reported}]}]}
// A report sets each item's "patrol_state" and is kept in data().dailyMaintainReports. Attachments go through
// AnnexEndpoints (the shared annexinfo-upload).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StandInServer.data;
import static server.StandInServer.findUser;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class DailyMaintainEndpoints {

    public static void install() {
        route("/webapi/api/v1/slgc/device/wy/pj-list", DailyMaintainEndpoints::projects);
        route("/webapi/api/v1.1/basic/data", DailyMaintainEndpoints::basicData);
        route("/webapi/api/v1/slgc/device/wy/patrol-data", DailyMaintainEndpoints::positions);
        route("/webapi/api/v1/slgc/device/wy/patrol-upload", DailyMaintainEndpoints::upload);
    }

    // GET ?u_id= : data = the user's maintained projects, each with the patrol types it has items of and the
    // count of positions per type; time_stamp = server time in seconds.
    static Object projects(StandInServer.Req req) {
        List<Object> list = new ArrayList<>();
        synchronized (StandInServer.class) {
            JsonObject dm = dm();
            for (JsonElement e : data().getAsJsonArray("projects")) {
                JsonObject p = e.getAsJsonObject();
                String pjcd = p.get("pjcd").getAsString();
                JsonObject own = dm.getAsJsonObject("projects").getAsJsonObject(pjcd);
                if (own == null || !p.getAsJsonArray("u_ids").contains(new JsonPrimitive(req.param("u_id")))) continue;
                List<Object> types = new ArrayList<>();
                for (JsonElement t : dm.getAsJsonArray("types")) {
                    String type = t.getAsJsonObject().get("patrol_type_id").getAsString();
                    int cells = 0;
                    for (JsonElement pos : dm.getAsJsonArray("positions")) {
                        if (!items(pos.getAsJsonObject(), pjcd, type).isEmpty()) cells++;
                    }
                    if (cells > 0) {
                        types.add(obj("patrol_type_id", type, "patrol_type_name",
                                t.getAsJsonObject().get("patrol_type_name").getAsString(), "cell_count", cells));
                    }
                }
                list.add(obj("pjcd", pjcd, "pjnm", p.get("pjnm").getAsString(),
                        "propose_id", own.get("propose_id").getAsInt(),
                        "time_stamp", System.currentTimeMillis() / 1000, "patrol_type_list", types));
            }
        }
        return obj("data", list);
    }

    // GET ?key=s_assign_uid_np&pjcd=&date=yyyy-MM-dd : data = the users on the project's duty roster that day.
    static Object basicData(StandInServer.Req req) {
        if (!"s_assign_uid_np".equals(req.param("key"))) {
            return obj("STATU", "fail", "MSG", "unknown key " + req.param("key"));
        }
        String date = req.param("date");
        List<Object> list = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (JsonElement e : dm().getAsJsonArray("duty")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("pjcd").getAsString().equals(req.param("pjcd")) && date.length() == 10
                        && d.get("from").getAsString().compareTo(date) <= 0 && d.get("to").getAsString().compareTo(date) >= 0) {
                    JsonObject u = findUser("user_id", d.get("u_id").getAsString());
                    list.add(obj("u_id", d.get("u_id").getAsString(), "u_name", u == null ? "" : u.get("real_name").getAsString()));
                }
            }
        }
        return obj("data", list);
    }

    // GET ?patrol_type= : data = every position that has items of that type, with those items and their state.
    static Object positions(StandInServer.Req req) {
        List<Object> list = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (JsonElement e : dm().getAsJsonArray("positions")) {
                JsonObject pos = e.getAsJsonObject();
                List<JsonObject> found = items(pos, null, req.param("patrol_type"));
                if (found.isEmpty()) continue;
                list.add(obj("postion_id", pos.get("postion_id").getAsString(),
                        "positionname", pos.get("positionname").getAsString(), "patrol_info_list", found));
            }
        }
        return obj("data", list);
    }

    // POST JSON [{"plan_id", "state": 1|0, "exec_time", "u_id", "pjcd", "aid"?, "remark"?}] : data = true when
    // the list is not empty and every entry names a known item of its project, a known user and stored
    // attachments; then each item takes the state and the entry is kept. Nothing changes otherwise.
    static Object upload(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            Map<JsonObject, JsonObject> changes = new LinkedHashMap<>();
            try {
                for (JsonElement e : new JsonParser().parse(new String(req.body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject r = e.getAsJsonObject();
                    JsonObject item = item(r.get("plan_id").getAsInt());
                    int state = r.get("state").getAsInt();
                    if (item == null || !item.get("pjcd").getAsString().equals(str(r, "pjcd"))
                            || findUser("user_id", str(r, "u_id")) == null || (state != 0 && state != 1)) {
                        return obj("data", false);
                    }
                    for (String aid : str(r, "aid").split(",")) {
                        if (!aid.isEmpty() && AnnexEndpoints.find(aid) == null) return obj("data", false);
                    }
                    changes.put(item, r);
                }
            } catch (RuntimeException e) {
                return obj("data", false);
            }
            if (!data().has("dailyMaintainReports")) data().add("dailyMaintainReports", new JsonArray());
            for (Map.Entry<JsonObject, JsonObject> c : changes.entrySet()) {
                c.getKey().addProperty("patrol_state", c.getValue().get("state").getAsInt());
                data().getAsJsonArray("dailyMaintainReports").add(c.getValue());
            }
            return obj("data", !changes.isEmpty());
        }
    }

    private static JsonObject dm() {
        return data().getAsJsonObject("dailyMaintain");
    }

    /** The position's items of this type (and project, unless null). */
    private static List<JsonObject> items(JsonObject position, String pjcd, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : position.getAsJsonArray("patrol_info_list")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("patrol_type").getAsString().equals(type) && (pjcd == null || i.get("pjcd").getAsString().equals(pjcd))) {
                out.add(i);
            }
        }
        return out;
    }

    private static JsonObject item(int planId) {
        for (JsonElement p : dm().getAsJsonArray("positions")) {
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("patrol_info_list")) {
                if (e.getAsJsonObject().get("plan_id").getAsInt() == planId) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
