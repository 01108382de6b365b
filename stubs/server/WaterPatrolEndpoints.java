// Stand-in for the app's back-end server (not available): water patrol of menu "xc", "swxc", "jdkh" and
// "xcdc" (projects with patrol types, patrol begin and track upload, cells with checkpoints, cell
// reports, hidden-trouble history with the attachment files it serves); the attachments themselves are
// uploaded through AnnexEndpoints. It reads and changes these parts of StandInServer.data():
//   "projects":     as PatrolSummaryEndpoints describes, and here also "propose_uid" (the patrol checker),
//                   "assign_uid" (who handles the dangers found), "judge_flow_exits", each optional
//   "patrol_types": [{"patrol_type_id", "patrol_type_name", "modulars": [the menu codes that offer it],
//                   "device": true for a device patrol, begun by EquipPatrolEndpoints under the menu code}]
//   "cells":        [{"cell_id", "pjcd", "cell_name", "checkpoints": [{"check_id": int, "checkpoint_desc"}]}]
//   "patrols":      a patrol is appended on begin with patrol_type = the type id; its uploaded track
//                   points are kept in "track" with the "modular" (menu code) they came from, and the
//                   final upload sets "patrol_endtime"
//   "cell_reports": [{"patrol_id": int, "pjcd", "cell_id", "cell_name", "u_id", "is_safe": 1|0,
//                   "hidden_trouble", "before_pic", "checkpoint_save_id", "checkpoint_hidden_id",
//                   "patrol_tm", "lgtd", "lttd"}], one per patrol and cell (a new report replaces it)
//   "hidden_troubles": [{"hidden_id": int, "pjcd", "cell_id", "u_id" (who reported it), "status": 0 open,
//                   "time", "position", "contents", "files": [{"name", "content": base64}]}], one per
//                   report with a danger, with copies of its attachments' records (AnnexEndpoints'
//                   "annexes" whose ids are in before_pic); file n is served at
//                   /hidden-annex/<hidden_id>/<n>.<extension>
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static server.StandInServer.data;
import static server.StandInServer.findUser;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class WaterPatrolEndpoints {

    public static void install() {
        String p = "/webapi/api/v2/slgc/patrol/";
        route(p + "proj-cell-count", WaterPatrolEndpoints::projects);
        route(p + "begin-patrol", WaterPatrolEndpoints::begin);
        route(p + "patrol-point", WaterPatrolEndpoints::points);
        route(p + "gis-upload", WaterPatrolEndpoints::gisUpload);
        route(p + "patrol-upload", WaterPatrolEndpoints::report);
        route("/webapi/api/v1/slgc/patrol/getcellhiddenlist", WaterPatrolEndpoints::hiddenList);
        route("/webapi/api/v1/slgc/patrol/getcellhiddeninfo", WaterPatrolEndpoints::hiddenInfo);
        route("/hidden-annex/", WaterPatrolEndpoints::hiddenFile);
    }

    // GET ?u_id=&is_duty=&modular= : the projects the user is on duty for (is_duty true: he is their
    // patroller) or may patrol urgently (false: every project listing him), each with checker, handler,
    // flow problem, the server time in seconds and the patrol types the menu offers, each with the
    // user's running patrol of that type (-1 if none) and the project's cell count.
    static Object projects(StandInServer.Req req) {
        String uid = req.param("u_id");
        boolean duty = !"false".equals(req.param("is_duty"));
        List<Object> out = new ArrayList<>();
        synchronized (StandInServer.class) {
            List<JsonObject> types = new ArrayList<>();
            for (JsonElement t : list("patrol_types")) {
                if (t.getAsJsonObject().getAsJsonArray("modulars").contains(new JsonPrimitive(req.param("modular")))) {
                    types.add(t.getAsJsonObject());
                }
            }
            for (JsonElement e : list("projects")) {
                JsonObject p = e.getAsJsonObject();
                boolean mine = duty ? uid.equals(str(p, "patrol_uid"))
                        : p.getAsJsonArray("u_ids").contains(new JsonPrimitive(uid));
                if (!mine || types.isEmpty()) continue;
                String pjcd = str(p, "pjcd");
                List<Object> typeList = new ArrayList<>();
                for (JsonObject t : types) {
                    JsonObject running = running(pjcd, uid, t.has("device") ? req.param("modular") : str(t, "patrol_type_id"));
                    typeList.add(obj("patrol_type_id", str(t, "patrol_type_id"), "patrol_type_name", str(t, "patrol_type_name"),
                            "patrol_id", running == null ? -1 : running.get("patrol_id").getAsInt(),
                            "cell_count", cells(pjcd).size()));
                }
                out.add(obj("pjcd", pjcd, "pjnm", str(p, "pjnm"), "time_stamp", System.currentTimeMillis() / 1000,
                        "propose_id", str(p, "propose_uid"), "propose_uname", name(str(p, "propose_uid")),
                        "assign_uid", str(p, "assign_uid"), "assign_uname", name(str(p, "assign_uid")),
                        "judge_flow_exits", str(p, "judge_flow_exits"), "patrol_type_list", typeList));
            }
        }
        return obj("data", out);
    }

    // POST form patrol_type, pjcd, u_id, patrol_begintime: a new running patrol, data [{patrol_id}];
    // data [] for an unknown project, type or user, or without a time.
    static Object begin(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            if (find("projects", "pjcd", req.param("pjcd")) == null || find("patrol_types", "patrol_type_id", req.param("patrol_type")) == null
                    || findUser("user_id", req.param("u_id")) == null || req.param("patrol_begintime").isEmpty()) {
                return obj("data", new ArrayList<>());
            }
            JsonArray patrols = list("patrols");
            int id = 0;
            for (JsonElement e : patrols) id = Math.max(id, e.getAsJsonObject().get("patrol_id").getAsInt());
            JsonObject t = new JsonObject();
            t.addProperty("patrol_id", id + 1);
            t.addProperty("pjcd", req.param("pjcd"));
            t.addProperty("u_id", req.param("u_id"));
            t.addProperty("patrol_type", req.param("patrol_type"));
            t.addProperty("patrol_begintime", req.param("patrol_begintime"));
            patrols.add(t);
            return obj("data", Arrays.asList(obj("patrol_id", id + 1)));
        }
    }

    // GET ?pjcd=&patrol_id=&patrol_type=&need_checkpoint= : the project's cells as that patrol has them:
    // is_patrol 1 once reported in it, is_safe 1/0 from that report (absent before), its hidden_trouble
    // and before_pic, and with need_checkpoint=true the checkpoints, is_safe 0 for those it found in danger.
    static Object points(StandInServer.Req req) {
        List<Object> out = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (JsonObject c : cells(req.param("pjcd"))) {
                JsonObject rep = cellReport(req.param("patrol_id"), str(c, "cell_id"));
                List<String> hidden = rep == null ? new ArrayList<String>() : Arrays.asList(str(rep, "checkpoint_hidden_id").split(","));
                Map<String, Object> row = obj("pjcd", str(c, "pjcd"), "cell_id", str(c, "cell_id"), "cell_name", str(c, "cell_name"),
                        "is_patrol", rep == null ? 0 : 1, "hidden_trouble", rep == null ? "" : str(rep, "hidden_trouble"),
                        "before_pic", rep == null ? "" : str(rep, "before_pic"));
                if (rep != null) row.put("is_safe", rep.get("is_safe").getAsInt());
                if ("true".equals(req.param("need_checkpoint"))) {
                    List<Object> checks = new ArrayList<>();
                    for (JsonElement k : c.getAsJsonArray("checkpoints")) {
                        String id = str(k.getAsJsonObject(), "check_id");
                        checks.add(obj("check_id", k.getAsJsonObject().get("check_id").getAsInt(),
                                "checkpoint_desc", str(k.getAsJsonObject(), "checkpoint_desc"), "is_safe", hidden.contains(id) ? 0 : 1));
                    }
                    row.put("checkpoint_list", checks);
                }
                out.add(row);
            }
        }
        return obj("data", out);
    }

    // POST form patrol_id, gis_info (JSON array of points), is_complete, pjcd, end_time, u_id, modular:
    // adds the points to the running patrol's track and, when complete, ends it at end_time; data true,
    // with the checker's name as propose_uname on the end. data false for a patrol that is not that
    // user's running one on that project, or unreadable points.
    static Object gisUpload(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject t = find("patrols", "patrol_id", req.param("patrol_id"));
            if (t == null || t.has("patrol_endtime") || !str(t, "pjcd").equals(req.param("pjcd")) || !str(t, "u_id").equals(req.param("u_id"))) {
                return obj("data", false);
            }
            JsonArray points;
            try {
                points = new JsonParser().parse(req.param("gis_info")).getAsJsonArray();
            } catch (RuntimeException e) {
                return obj("data", false);
            }
            if (!t.has("track")) t.add("track", new JsonArray());
            t.getAsJsonArray("track").addAll(points);
            t.addProperty("modular", req.param("modular"));
            if (!"true".equals(req.param("is_complete"))) return obj("data", true);
            t.addProperty("patrol_endtime", req.param("end_time"));
            JsonObject p = find("projects", "pjcd", str(t, "pjcd"));
            return obj("data", true, "propose_uname", p == null ? "" : name(str(p, "propose_uid")));
        }
    }

    // POST form pjcd, patrol_id, patrol_type, cell_id, cell_name, is_safe (1/0), u_id, patrol_tm,
    // hidden_trouble, lgtd, lttd, before_pic (annex ids), checkpoint_save_id, checkpoint_hidden_id: keeps
    // the cell's report in that patrol (also one sent later from the phone's cache, after the patrol
    // ended); a report with a danger opens (or updates) the cell's hidden trouble with its attachments.
    // data false for an unknown patrol or a cell not of its project.
    static Object report(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject t = find("patrols", "patrol_id", req.param("patrol_id"));
            JsonObject c = find("cells", "cell_id", req.param("cell_id"));
            if (t == null || c == null || !str(c, "pjcd").equals(str(t, "pjcd")) || !str(t, "pjcd").equals(req.param("pjcd"))) {
                return obj("data", false);
            }
            JsonObject r = cellReport(req.param("patrol_id"), req.param("cell_id"));
            if (r == null) {
                r = new JsonObject();
                list("cell_reports").add(r);
            }
            r.addProperty("patrol_id", t.get("patrol_id").getAsInt());
            for (String k : new String[]{"pjcd", "cell_id", "cell_name", "u_id", "hidden_trouble", "before_pic",
                    "checkpoint_save_id", "checkpoint_hidden_id", "patrol_tm", "lgtd", "lttd"}) {
                r.addProperty(k, req.param(k));
            }
            boolean safe = "1".equals(req.param("is_safe"));
            r.addProperty("is_safe", safe ? 1 : 0);
            if (!safe) {
                JsonObject h = null;
                for (JsonElement e : list("hidden_troubles")) {
                    if (str(e.getAsJsonObject(), "patrol_id").equals(req.param("patrol_id")) && str(e.getAsJsonObject(), "cell_id").equals(req.param("cell_id"))) {
                        h = e.getAsJsonObject();
                    }
                }
                if (h == null) {
                    h = new JsonObject();
                    h.addProperty("hidden_id", list("hidden_troubles").size() + 1);
                    h.addProperty("patrol_id", t.get("patrol_id").getAsInt());
                    list("hidden_troubles").add(h);
                }
                JsonArray files = new JsonArray();
                for (String id : req.param("before_pic").split(",")) {
                    JsonObject a = AnnexEndpoints.find(id.trim());
                    if (a != null) files.add(a.deepCopy());
                }
                h.addProperty("pjcd", req.param("pjcd"));
                h.addProperty("cell_id", req.param("cell_id"));
                h.addProperty("u_id", req.param("u_id"));
                h.addProperty("status", 0);
                h.addProperty("time", req.param("patrol_tm"));
                h.addProperty("position", req.param("cell_name"));
                h.addProperty("contents", req.param("hidden_trouble"));
                h.add("files", files);
            }
            return obj("data", true);
        }
    }

    // GET ?user_id=&pjcd=&cell_id=&status=&roles=patrol&filename=a,b,c : the cell's hidden troubles in
    // that status which the user reported, newest first, each with the fields named in filename.
    static Object hiddenList(StandInServer.Req req) {
        List<Object> out = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (JsonElement e : list("hidden_troubles")) {
                JsonObject h = e.getAsJsonObject();
                if (!str(h, "pjcd").equals(req.param("pjcd")) || !str(h, "cell_id").equals(req.param("cell_id"))
                        || !str(h, "status").equals(req.param("status")) || !"patrol".equals(req.param("roles"))
                        || !str(h, "u_id").equals(req.param("user_id"))) continue;
                Map<String, Object> row = obj();
                for (String f : req.param("filename").split(",")) {
                    if (h.has(f)) row.put(f, h.get(f));
                }
                out.add(0, row);
            }
        }
        return obj("data", out);
    }

    // GET ?hidden_id= : data [{hidden_position, hidden_time, hidden_contents}] ([] if unknown) and
    // hidden_annex [{head, annex_path, annex_type}], head + annex_path being the file's URL here.
    static Object hiddenInfo(StandInServer.Req req) {
        synchronized (StandInServer.class) {
            JsonObject h = find("hidden_troubles", "hidden_id", req.param("hidden_id"));
            List<Object> info = new ArrayList<>();
            List<Object> annexes = new ArrayList<>();
            if (h != null) {
                info.add(obj("hidden_id", h.get("hidden_id").getAsInt(), "hidden_position", str(h, "position"),
                        "hidden_time", str(h, "time"), "hidden_contents", str(h, "contents")));
                JsonArray files = h.getAsJsonArray("files");
                for (int i = 0; i < files.size(); i++) {
                    String ext = extension(str(files.get(i).getAsJsonObject(), "name"));
                    annexes.add(obj("head", data().get("base").getAsString(),
                            "annex_path", "/hidden-annex/" + str(h, "hidden_id") + "/" + i + "." + ext, "annex_type", ext));
                }
            }
            return obj("data", info, "hidden_annex", annexes);
        }
    }

    // GET /hidden-annex/<hidden_id>/<n>.<extension> : the bytes of that hidden trouble's file n.
    static Object hiddenFile(StandInServer.Req req) {
        String[] path = req.path.substring("/hidden-annex/".length()).replaceAll("\\..*", "").split("/");
        synchronized (StandInServer.class) {
            JsonObject h = find("hidden_troubles", "hidden_id", path[0]);
            JsonObject f = h.getAsJsonArray("files").get(Integer.parseInt(path[1])).getAsJsonObject();
            return Base64.getDecoder().decode(str(f, "content"));
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static List<JsonObject> cells(String pjcd) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("cells")) {
            if (str(e.getAsJsonObject(), "pjcd").equals(pjcd)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject cellReport(String patrolId, String cellId) {
        for (JsonElement e : list("cell_reports")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "patrol_id").equals(patrolId) && str(r, "cell_id").equals(cellId)) return r;
        }
        return null;
    }

    /** The user's latest running patrol of this type on the project, or null. */
    private static JsonObject running(String pjcd, String uid, String type) {
        JsonObject last = null;
        for (JsonElement e : list("patrols")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "pjcd").equals(pjcd) && str(t, "u_id").equals(uid) && type.equals(str(t, "patrol_type"))
                    && !t.has("patrol_endtime")) last = t;
        }
        return last;
    }

    /** The first entry of that list whose field reads as value, or null. */
    private static JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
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
