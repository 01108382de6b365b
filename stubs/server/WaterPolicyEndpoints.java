// Stand-in for the app's back-end server (not available): the water policy patrol of menu "szxc" (map patrol
// with its track, case report with attachments and a verifier from the organisation tree). It reads and
// changes these parts of StandInServer.data():
//   "patrols":     a patrol is appended on begin with patrol_type "szxc" and pjcd "" (it belongs to no project);
//                  each track upload appends its points to its "gis", the final one sets "patrol_endtime"
//   "waterPolicy": {
//     "illegal_types": [{"type_name", "type_value"}],
//     "organisation":  [{"id", "pid" ("-1" for a root), "name", "isperson": bool, "origin_id" (a person's user
//                      id)}], a flat list in any order,
//     "cases":         [{"case_id": int, the fields the app posts, "illegal_aids"/"handle_aids": [int]}], added
//                      per case reported}
// Attachments go through AnnexEndpoints (the shared annexinfo-upload). The basic-data path is shared with
// DailyMaintainEndpoints: this module is installed after it and hands it the keys it does not serve.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.StandInServer.data;
import static server.StandInServer.findUser;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class WaterPolicyEndpoints {

    public static void install() {
        String p = "/webapi/api/v1/slgc/patrol/water/";
        route(p + "begin", WaterPolicyEndpoints::begin);
        route(p + "gis-upload", WaterPolicyEndpoints::gisUpload);
        route(p + "patrol-upload", WaterPolicyEndpoints::caseUpload);
        route("/webapi/api/v1.1/basic/data", WaterPolicyEndpoints::basicData);
        route("/webapi/api/v1/slgc/public/assignperson", WaterPolicyEndpoints::persons);
    }

    // POST form patrol_uid : data = [{"patrol_id"}] of a new running patrol, [] for an unknown user.
    static Object begin(StandInServer.Req req) {
        List<Object> out = new ArrayList<>();
        synchronized (StandInServer.class) {
            if (findUser("user_id", req.param("patrol_uid")) == null) return obj("data", out);
            JsonArray patrols = data().getAsJsonArray("patrols");
            int id = 0;
            for (JsonElement e : patrols) id = Math.max(id, e.getAsJsonObject().get("patrol_id").getAsInt());
            JsonObject t = new JsonObject();
            t.addProperty("patrol_id", id + 1);
            t.addProperty("pjcd", "");
            t.addProperty("u_id", req.param("patrol_uid"));
            t.addProperty("patrol_type", "szxc");
            t.addProperty("patrol_begintime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            t.add("gis", new JsonArray());
            patrols.add(t);
            out.add(obj("patrol_id", id + 1));
        }
        return obj("data", out);
    }

    // POST form patrol_id, gis_info (JSON array of {lttd, lgtd, tm, locationtype, satellites}), is_result:
    // appends the points to the running szxc patrol, "true" also ends it; data false for an unknown or ended
    // patrol or points that are not such an array.
    static Object gisUpload(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject t = running(req.param("patrol_id"));
            JsonArray points;
            try {
                points = new JsonParser().parse(req.param("gis_info")).getAsJsonArray();
            } catch (RuntimeException e) {
                return obj("data", false);
            }
            if (t == null) return obj("data", false);
            for (JsonElement e : points) {
                JsonObject pt = e.isJsonObject() ? e.getAsJsonObject() : null;
                if (pt == null || !pt.has("lttd") || !pt.has("lgtd") || !pt.has("tm")) return obj("data", false);
            }
            t.getAsJsonArray("gis").addAll(points);
            if ("true".equals(req.param("is_result"))) {
                t.addProperty("patrol_endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
            return obj("data", true);
        }
    }

    // POST form wid, patrol_tm, patrol_uid, verify_uid, lgtd_origin, lttd_origin, illegal_type, uplod_address,
    // illegal_content, illegal_aids, is_handle, handle_content, handle_aids: keeps the case. data false unless
    // wid is the user's running szxc patrol, the type is listed, the verifier (required when not handled on
    // the spot) is a person of the organisation and every attachment id was uploaded.
    static Object caseUpload(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject t = running(req.param("wid"));
            String verifier = req.param("verify_uid");
            boolean handled = "1".equals(req.param("is_handle"));
            if (t == null || !t.get("u_id").getAsString().equals(req.param("patrol_uid"))
                    || find("illegal_types", "type_value", req.param("illegal_type")) == null
                    || (verifier.isEmpty() ? !handled : person(verifier) == null)) {
                return obj("data", false);
            }
            JsonArray illegal = annexIds(req.param("illegal_aids"));
            JsonArray handle = annexIds(req.param("handle_aids"));
            if (illegal == null || handle == null) return obj("data", false);
            JsonArray cases = wp().getAsJsonArray("cases");
            JsonObject c = new JsonObject();
            c.addProperty("case_id", cases.size() + 1);
            for (Map.Entry<String, String> f : req.form.entrySet()) c.addProperty(f.getKey(), f.getValue());
            c.add("illegal_aids", illegal);
            c.add("handle_aids", handle);
            cases.add(c);
            return obj("data", true);
        }
    }

    // GET ?key=s_illegal_type_list : data = the illegal-act types; other keys go to DailyMaintainEndpoints.
    static Object basicData(StandInServer.Req req) {
        if (!"s_illegal_type_list".equals(req.param("key"))) return DailyMaintainEndpoints.basicData(req);
        synchronized (StandInServer.class) {
            return obj("data", wp().getAsJsonArray("illegal_types"));
        }
    }

    // GET ?user_id= : data = the organisation as its flat list, without the asking user (no one verifies his
    // own case); [] for an unknown user.
    static Object persons(StandInServer.Req req) {
        List<Object> out = new ArrayList<>();
        synchronized (StandInServer.class) {
            if (findUser("user_id", req.param("user_id")) == null) return obj("data", out);
            for (JsonElement e : wp().getAsJsonArray("organisation")) {
                JsonObject o = e.getAsJsonObject();
                if (!(o.get("isperson").getAsBoolean() && str(o, "origin_id").equals(req.param("user_id")))) out.add(o);
            }
        }
        return obj("data", out);
    }

    // "5,9" -> [5, 9] when every id is a stored attachment, "" -> []; null otherwise.
    private static JsonArray annexIds(String ids) {
        JsonArray out = new JsonArray();
        for (String id : ids.split(",")) {
            if (id.isEmpty()) continue;
            if (AnnexEndpoints.find(id) == null) return null;
            out.add(Integer.parseInt(id));
        }
        return out;
    }

    private static JsonObject running(String patrolId) {
        for (JsonElement e : data().getAsJsonArray("patrols")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "patrol_id").equals(patrolId) && "szxc".equals(str(t, "patrol_type")) && !t.has("patrol_endtime")) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject person(String originId) {
        for (JsonElement e : wp().getAsJsonArray("organisation")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("isperson").getAsBoolean() && str(o, "origin_id").equals(originId)) return o;
        }
        return null;
    }

    private static JsonObject find(String list, String field, String value) {
        for (JsonElement e : wp().getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject wp() {
        JsonObject wp = data().getAsJsonObject("waterPolicy");
        if (!wp.has("cases")) wp.add("cases", new JsonArray());
        return wp;
    }

    private static String str(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
