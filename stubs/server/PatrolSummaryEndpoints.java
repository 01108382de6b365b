// Stand-in for the app's back-end server (not available): the patrol summary of menu "xchz" and "xchz_sms",
// computed from two lists in StandInServer.data():
//   "projects": [{"pjcd", "pjnm", "patrol_uid": the user who is to patrol it,
//                 "u_ids": [the users whose summary lists it (the patroller and whoever oversees him)]}]
//   "patrols":  [{"patrol_id": int, "pjcd", "u_id": who patrols, "patrol_type",
//                 "patrol_begintime": "yyyy-MM-dd HH:mm:ss", "patrol_endtime": same form, absent while running}]
// Other modules' endpoints append to "patrols" when a patrol begins and set "patrol_endtime" when it ends;
// a project with an ended patrol counts here as patrolled.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StandInServer.data;
import static server.StandInServer.findUser;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class PatrolSummaryEndpoints {

    public static void install() {
        route("/webapi/api/v2/slgc/patrol/patrol-task", PatrolSummaryEndpoints::patrolTask);
    }

    // GET ?u_id= : task_count (the user's projects), patrol_count, task_list (not yet patrolled, with the
    // patroller to remind), patrol_list (the latest ended patrol of each patrolled project).
    static Object patrolTask(StandInServer.Req req) {
        String uid = req.param("u_id");
        List<Object> tasks = new ArrayList<>();
        List<Object> patrolled = new ArrayList<>();
        int count = 0;
        synchronized (StandInServer.class) {
            for (JsonElement e : data().getAsJsonArray("projects")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.getAsJsonArray("u_ids").contains(new JsonPrimitive(uid))) continue;
                count++;
                JsonObject last = lastEnded(p.get("pjcd").getAsString());
                if (last == null) {
                    tasks.add(row(p, p.get("patrol_uid").getAsString()));
                } else {
                    Map<String, Object> r = row(p, last.get("u_id").getAsString());
                    r.put("patrol_begintime", last.get("patrol_begintime").getAsString().replace(' ', 'T'));
                    patrolled.add(r);
                }
            }
        }
        return obj("data", obj("task_count", count, "patrol_count", patrolled.size(),
                "task_list", tasks, "patrol_list", patrolled));
    }

    private static JsonObject lastEnded(String pjcd) {
        JsonObject last = null;
        JsonArray patrols = data().getAsJsonArray("patrols");
        for (JsonElement e : patrols == null ? new JsonArray() : patrols) {
            JsonObject t = e.getAsJsonObject();
            if (pjcd.equals(t.get("pjcd").getAsString()) && t.has("patrol_endtime") && (last == null
                    || t.get("patrol_begintime").getAsString().compareTo(last.get("patrol_begintime").getAsString()) >= 0)) {
                last = t;
            }
        }
        return last;
    }

    private static Map<String, Object> row(JsonObject project, String patrollerId) {
        JsonObject u = findUser("user_id", patrollerId);
        return obj("pjnm", project.get("pjnm").getAsString(),
                "patrol_uname", u == null ? "" : u.get("real_name").getAsString(),
                "patrol_uphone", u == null || !u.has("phone") ? "" : u.get("phone").getAsString());
    }
}
