// Stand-in for the app's back-end server (not available): property patrol (menu "wyxc"). Projects come from
// data().projects (the user's are those whose "u_ids" hold him) that have an entry in data().propertyIns:
//   "propertyIns": {pjcd: {"propose_id": int, "types": [{"patrol_type_id", "patrol_type_name",
//                   "points": [{"id": device id (the QR code text), "name", "content": [{"id": int, "content"}]}]}]}}
// A patrol begun here is appended to data().patrols (see PatrolSummaryEndpoints) and ended by setting its
// "patrol_endtime"; device reports go to data().propertyReports [{patrol_id, device_id, u_id, patrol_begintime,
// safe_id, hidden_id, hidden_content, hidden_pic}]. A point reads is_save 1 once its device has a report in the
// patrol asked for, and each check item's statu (1 normal, 0 danger) is the one of that latest report.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static server.StandInServer.data;
import static server.StandInServer.findUser;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class PropertyInsEndpoints {

    public static void install() {
        route("/webapi/api/v2/slgc/patrol/npwy/proj-device-count", PropertyInsEndpoints::projects);
        route("/webapi/api/v1/slgc/patrol/npwy/point", PropertyInsEndpoints::points);
        route("/webapi/api/v2/slgc/patrol/npwy/patrol-begin", PropertyInsEndpoints::begin);
        route("/webapi/api/v2/slgc/patrol/npwy/patrol-end", PropertyInsEndpoints::end);
        route("/webapi/api/v2/slgc/patrol/npwy/patrol-upload", PropertyInsEndpoints::upload);
    }

    // GET ?u_id=&is_duty= : data = the user's property projects, each with its patrol types, the id of the
    // user's running patrol of that type (-1 if none) and its point count; time_stamp = server time in seconds.
    static Object projects(StandInServer.Req req) {
        String uid = req.param("u_id");
        List<Object> list = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (JsonElement e : data().getAsJsonArray("projects")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject ins = property(p.get("pjcd").getAsString());
                if (ins == null || !p.getAsJsonArray("u_ids").contains(new JsonPrimitive(uid))) continue;
                List<Object> types = new ArrayList<>();
                for (JsonElement t : ins.getAsJsonArray("types")) {
                    JsonObject type = t.getAsJsonObject();
                    JsonObject running = running(p.get("pjcd").getAsString(), uid, type.get("patrol_type_id").getAsString());
                    types.add(obj("patrol_type_id", type.get("patrol_type_id").getAsString(),
                            "patrol_type_name", type.get("patrol_type_name").getAsString(),
                            "patrol_id", running == null ? -1 : running.get("patrol_id").getAsInt(),
                            "cell_count", type.getAsJsonArray("points").size()));
                }
                list.add(obj("pjcd", p.get("pjcd").getAsString(), "pjnm", p.get("pjnm").getAsString(),
                        "propose_id", ins.get("propose_id").getAsInt(),
                        "time_stamp", System.currentTimeMillis() / 1000, "patrol_type_list", types));
            }
        }
        return obj("data", list);
    }

    // GET ?user_id=&patrol_id=&pjcd=&patrol_type=&is_duty= : data = the points of that project and type with
    // is_save and the check items' statu for patrol_id ("" before a patrol: nothing saved).
    static Object points(StandInServer.Req req) {
        List<Object> list = new ArrayList<>();
        synchronized (StandInServer.class) {
            JsonObject type = type(req.param("pjcd"), req.param("patrol_type"));
            if (type == null) return obj("data", list);
            for (JsonElement e : type.getAsJsonArray("points")) {
                JsonObject point = e.getAsJsonObject();
                JsonObject report = lastReport(req.param("patrol_id"), point.get("id").getAsString());
                List<String> hidden = report == null ? new ArrayList<String>()
                        : Arrays.asList(report.get("hidden_id").getAsString().split(","));
                List<Object> content = new ArrayList<>();
                for (JsonElement c : point.getAsJsonArray("content")) {
                    JsonObject item = c.getAsJsonObject();
                    content.add(obj("id", item.get("id").getAsInt(), "content", item.get("content").getAsString(),
                            "statu", hidden.contains(item.get("id").getAsString()) ? 0 : 1));
                }
                list.add(obj("id", point.get("id").getAsString(), "name", point.get("name").getAsString(),
                        "is_save", report == null ? 0 : 1, "content", content));
            }
        }
        return obj("data", list);
    }

    // POST form pjcd, u_id, patrol_type, patrol_begintime : data = {patrol_id} of the new patrol; {} for an
    // unknown project, type or user.
    static Object begin(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            if (type(req.param("pjcd"), req.param("patrol_type")) == null || findUser("user_id", req.param("u_id")) == null
                    || req.param("patrol_begintime").isEmpty()) {
                return obj("data", obj());
            }
            JsonArray patrols = patrols();
            int id = 0;
            for (JsonElement e : patrols) id = Math.max(id, e.getAsJsonObject().get("patrol_id").getAsInt());
            JsonObject patrol = new JsonObject();
            patrol.addProperty("patrol_id", id + 1);
            patrol.addProperty("pjcd", req.param("pjcd"));
            patrol.addProperty("u_id", req.param("u_id"));
            patrol.addProperty("patrol_type", req.param("patrol_type"));
            patrol.addProperty("patrol_begintime", req.param("patrol_begintime"));
            patrols.add(patrol);
            return obj("data", obj("patrol_id", id + 1));
        }
    }

    // POST form patrol_id, patrol_endtime, pjcd, propose_id, modular : data.data = whether a running patrol of
    // that project was ended.
    static Object end(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject patrol = patrol(req.param("patrol_id"));
            boolean ok = patrol != null && !patrol.has("patrol_endtime") && patrol.get("pjcd").getAsString().equals(req.param("pjcd"))
                    && !req.param("patrol_endtime").isEmpty();
            if (ok) {
                patrol.addProperty("patrol_endtime", req.param("patrol_endtime"));
                patrol.addProperty("propose_id", req.param("propose_id"));
            }
            return obj("data", obj("data", ok));
        }
    }

    // POST form device_id, u_id, patrol_begintime, safe_id, hidden_id, hidden_content, hidden_pic, patrol_id :
    // data = whether it was stored (a running patrol whose project and type hold the device; stored file ids).
    static Object upload(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject patrol = patrol(req.param("patrol_id"));
            boolean ok = patrol != null && !patrol.has("patrol_endtime")
                    && point(patrol.get("pjcd").getAsString(), patrol.get("patrol_type").getAsString(), req.param("device_id"));
            for (String pic : req.param("hidden_pic").split(",")) {
                ok &= pic.isEmpty() || AnnexEndpoints.find(pic) != null;
            }
            if (ok) {
                JsonObject report = new JsonObject();
                for (String k : new String[]{"patrol_id", "device_id", "u_id", "patrol_begintime", "safe_id", "hidden_id",
                        "hidden_content", "hidden_pic"}) {
                    report.addProperty(k, req.param(k));
                }
                if (!data().has("propertyReports")) data().add("propertyReports", new JsonArray());
                data().getAsJsonArray("propertyReports").add(report);
            }
            return obj("data", ok);
        }
    }

    private static JsonObject property(String pjcd) {
        JsonElement e = data().getAsJsonObject("propertyIns").get(pjcd);
        return e == null ? null : e.getAsJsonObject();
    }

    private static JsonObject type(String pjcd, String typeId) {
        JsonObject ins = property(pjcd);
        if (ins == null) return null;
        for (JsonElement t : ins.getAsJsonArray("types")) {
            if (t.getAsJsonObject().get("patrol_type_id").getAsString().equals(typeId)) return t.getAsJsonObject();
        }
        return null;
    }

    private static boolean point(String pjcd, String typeId, String deviceId) {
        JsonObject type = type(pjcd, typeId);
        if (type == null) return false;
        for (JsonElement e : type.getAsJsonArray("points")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(deviceId)) return true;
        }
        return false;
    }

    private static JsonArray patrols() {
        if (!data().has("patrols")) data().add("patrols", new JsonArray());
        return data().getAsJsonArray("patrols");
    }

    private static JsonObject patrol(String patrolId) {
        for (JsonElement e : patrols()) {
            if (e.getAsJsonObject().get("patrol_id").getAsString().equals(patrolId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject running(String pjcd, String uid, String typeId) {
        for (JsonElement e : patrols()) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("pjcd").getAsString().equals(pjcd) && t.get("u_id").getAsString().equals(uid)
                    && typeId.equals(t.has("patrol_type") ? t.get("patrol_type").getAsString() : "") && !t.has("patrol_endtime")) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject lastReport(String patrolId, String deviceId) {
        JsonObject last = null;
        JsonArray reports = data().getAsJsonArray("propertyReports");
        for (JsonElement e : reports == null ? new JsonArray() : reports) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("patrol_id").getAsString().equals(patrolId) && r.get("device_id").getAsString().equals(deviceId)) last = r;
        }
        return last;
    }
}
