// Stand-in for the app's back-end server (not available): equipment patrol of menu "sbxc", "sbxc_common"
// and the assessment points of "jdkh" (the report's attachments go to AnnexEndpoints). It reads and
// changes these parts of StandInServer.data():
//   "projects": as PatrolSummaryEndpoints describes, and here also "propose_uid" (the patrol checker) and
//               "assign_uid" (who handles the dangers found), each optional; optional "judge_flow_exits"
//               (text of a flow problem that blocks patrolling the project)
//   "devices":  [{"device_id", "pjcd", "name", "position", "content": [{"id": int, "content"}]}]
//   "patrols":  a device patrol is appended on begin with patrol_type = the "modular" sent ("sbxc", "jdkh")
//               and gets "patrol_endtime" on end
//   "device_reports": [{"patrol_id": int, "device_id", "u_id", "safe_id", "hidden_id", "hidden_content",
//               "hidden_pic", "assign_uid", "patrol_begintime"}], appended on each report
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static server.StandInServer.data;
import static server.StandInServer.findUser;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class EquipPatrolEndpoints {

    public static void install() {
        String p = "/webapi/api/v2/slgc/patrol/device/";
        route(p + "proj-device-count", EquipPatrolEndpoints::projects);
        route(p + "patrol-begin", EquipPatrolEndpoints::begin);
        route(p + "patrol-end", EquipPatrolEndpoints::end);
        route(p + "patrol-upload", EquipPatrolEndpoints::upload);
        route("/webapi/api/v1/slgc/patrol/device/point", EquipPatrolEndpoints::points);
        route("/webapi/api/v1/slgc/patrol/device/content", EquipPatrolEndpoints::content);
    }

    // GET ?u_id=&is_duty= : the projects with devices that the user patrols (is_duty true) or may patrol in
    // an emergency (false: every project listing the user), with checker, handler, the user's running
    // "sbxc" patrol (-1 if none) and the server time in seconds.
    static Object projects(StandInServer.Req req) {
        String uid = req.param("u_id");
        boolean duty = !"false".equals(req.param("is_duty"));
        List<Object> out = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (JsonElement e : data().getAsJsonArray("projects")) {
                JsonObject p = e.getAsJsonObject();
                String pjcd = p.get("pjcd").getAsString();
                int devices = devices(pjcd).size();
                boolean mine = duty ? uid.equals(str(p, "patrol_uid"))
                        : p.getAsJsonArray("u_ids").contains(new JsonPrimitive(uid));
                if (devices == 0 || !mine) continue;
                JsonObject running = running(pjcd, uid, "sbxc");
                out.add(obj("pjcd", pjcd, "pjnm", str(p, "pjnm"), "device_count", devices,
                        "propose_id", str(p, "propose_uid"), "propose_uname", name(str(p, "propose_uid")),
                        "assign_uid", str(p, "assign_uid"), "assign_uname", name(str(p, "assign_uid")),
                        "patrol_id", running == null ? -1 : running.get("patrol_id").getAsInt(),
                        "judge_flow_exits", str(p, "judge_flow_exits"),
                        "time_stamp", System.currentTimeMillis() / 1000));
            }
        }
        return obj("data", out);
    }

    // GET ?user_id=&patrol_id=&pjcd=&is_duty= : the devices of the project as points; is_save is null
    // until the device is reported in that patrol, then 1 (all normal) or 0 (dangers found).
    static Object points(StandInServer.Req req) {
        String patrolId = req.param("patrol_id");
        JsonArray out = new JsonArray();
        synchronized (StandInServer.class) {
            for (JsonObject d : devices(req.param("pjcd"))) {
                JsonElement saved = JsonNull.INSTANCE;
                for (JsonElement r : list("device_reports")) {
                    JsonObject rep = r.getAsJsonObject();
                    if (rep.get("patrol_id").getAsString().equals(patrolId)
                            && rep.get("device_id").getAsString().equals(d.get("device_id").getAsString())) {
                        saved = new JsonPrimitive(rep.get("hidden_id").getAsString().isEmpty() ? 1 : 0);
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", d.get("device_id").getAsString());
                row.addProperty("name", str(d, "name"));
                row.addProperty("position", str(d, "position"));
                row.add("content", d.get("content"));
                row.add("is_save", saved);
                out.add(row);
            }
        }
        JsonObject res = new JsonObject();
        res.add("data", out);
        // JsonElement.toString keeps the nulls (the server's Gson would drop them)
        return res.toString();
    }

    // GET ?device_id= : the device with its check items; {} for an unknown device.
    static Object content(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject d = device(req.param("device_id"));
            if (d == null) return obj("data", obj());
            return obj("data", obj("device_id", d.get("device_id").getAsString(), "name", str(d, "name"),
                    "content_list", d.get("content")));
        }
    }

    // POST form pjcd, u_id, patrol_begintime, modular: a new running patrol; data {} when the project has
    // no devices or the user or time is missing.
    static Object begin(StandInServer.Req req) {
        String pjcd = req.param("pjcd");
        synchronized (StandInServer.class) {
            if (devices(pjcd).isEmpty() || req.param("u_id").isEmpty() || req.param("patrol_begintime").isEmpty()) {
                return obj("data", obj());
            }
            JsonArray patrols = list("patrols");
            int id = 0;
            for (JsonElement e : patrols) id = Math.max(id, e.getAsJsonObject().get("patrol_id").getAsInt());
            JsonObject t = new JsonObject();
            t.addProperty("patrol_id", id + 1);
            t.addProperty("pjcd", pjcd);
            t.addProperty("u_id", req.param("u_id"));
            t.addProperty("patrol_type", req.param("modular"));
            t.addProperty("patrol_begintime", req.param("patrol_begintime"));
            patrols.add(t);
            return obj("data", obj("patrol_id", id + 1));
        }
    }

    // POST form patrol_id, patrol_endtime, pjcd, propose_id, modular: ends that running patrol of the
    // project; data.data false when there is none.
    static Object end(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject t = patrol(req.param("patrol_id"));
            boolean ok = t != null && !t.has("patrol_endtime") && t.get("pjcd").getAsString().equals(req.param("pjcd"))
                    && !req.param("patrol_endtime").isEmpty();
            if (ok) {
                t.addProperty("patrol_endtime", req.param("patrol_endtime"));
                t.addProperty("propose_id", req.param("propose_id"));
            }
            return obj("data", obj("data", ok));
        }
    }

    // POST form device_id, u_id, patrol_begintime, safe_id, hidden_id, hidden_content, hidden_pic,
    // patrol_id, assign_uid: records the device's report in a running patrol; data false otherwise.
    static Object upload(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject t = patrol(req.param("patrol_id"));
            if (t == null || t.has("patrol_endtime") || device(req.param("device_id")) == null) {
                return obj("data", false);
            }
            JsonObject r = new JsonObject();
            r.addProperty("patrol_id", t.get("patrol_id").getAsInt());
            for (String k : new String[]{"device_id", "u_id", "safe_id", "hidden_id", "hidden_content",
                    "hidden_pic", "assign_uid", "patrol_begintime"}) {
                r.addProperty(k, req.param(k));
            }
            list("device_reports").add(r);
            return obj("data", true);
        }
    }

    private static List<JsonObject> devices(String pjcd) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("devices")) {
            if (e.getAsJsonObject().get("pjcd").getAsString().equals(pjcd)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject device(String id) {
        for (JsonElement e : list("devices")) {
            if (e.getAsJsonObject().get("device_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject patrol(String id) {
        for (JsonElement e : list("patrols")) {
            if (e.getAsJsonObject().get("patrol_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's latest running patrol of this type on the project, or null. */
    private static JsonObject running(String pjcd, String uid, String type) {
        JsonObject last = null;
        for (JsonElement e : list("patrols")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("pjcd").getAsString().equals(pjcd) && t.get("u_id").getAsString().equals(uid)
                    && type.equals(str(t, "patrol_type")) && !t.has("patrol_endtime")) last = t;
        }
        return last;
    }

    /** The array under this key of the data, created empty when absent. */
    private static JsonArray list(String key) {
        if (!data().has(key)) data().add(key, new JsonArray());
        return data().getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String name(String uid) {
        JsonObject u = uid.isEmpty() ? null : findUser("user_id", uid);
        return u == null ? "" : u.get("real_name").getAsString();
    }
}
