// Stand-in for the app's back-end server (not available): the sign-in endpoints (menu "qd"): a user's
// sign records of the day and a new sign-in or sign-out at a position. Records are kept in memory.
package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static server.StandInServer.findUser;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class SigninEndpoints {

    /** All sign records (user_id, lgtd, lttd, sign_status, sign_tm), oldest first. */
    public static final List<Map<String, Object>> SIGNS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static final DateTimeFormatter TM = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static void install() {
        SIGNS.clear();
        route("/webapi/api/v1/slgc/public/usersigninlist", SigninEndpoints::list);
        route("/webapi/api/v1/slgc/public/addnewusersignin", SigninEndpoints::add);
    }

    // GET ?userId= : data = the user's records of the current day (the last 24 hours), newest last.
    static Object list(StandInServer.Req req) {
        String dayAgo = LocalDateTime.now().minusDays(1).format(TM);
        List<Object> found = new ArrayList<>();
        synchronized (SIGNS) {
            for (Map<String, Object> s : SIGNS) {
                if (s.get("user_id").equals(req.param("userId")) && ((String) s.get("sign_tm")).compareTo(dayAgo) > 0) {
                    found.add(s);
                }
            }
        }
        return obj("data", found);
    }

    // POST form user_id, lgtd, lttd, status (0 = sign-in, 1 = sign-out): data.result = whether it was recorded.
    static Object add(StandInServer.Req req) {
        String status = req.param("status");
        boolean ok = findUser("user_id", req.param("user_id")) != null && (status.equals("0") || status.equals("1"));
        try {
            Double.parseDouble(req.param("lgtd"));
            Double.parseDouble(req.param("lttd"));
        } catch (NumberFormatException e) {
            ok = false;
        }
        if (ok) {
            SIGNS.add(obj("user_id", req.param("user_id"), "lgtd", req.param("lgtd"), "lttd", req.param("lttd"),
                    "sign_status", Integer.parseInt(status), "sign_tm", LocalDateTime.now().format(TM)));
        }
        return obj("data", obj("result", ok));
    }
}
