// Stand-in for the app's back-end server (not available): the core endpoints the app shell calls
// (app config by app code, login, menu list, update check and download, system log upload, web pages).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static server.StandInServer.data;
import static server.StandInServer.findUser;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class CoreEndpoints {

    public static void install() {
        route("/OAuthServer/oauth/getAppsByCode.do", CoreEndpoints::appConfig);
        route("/OAuthServer/user/login.do", CoreEndpoints::login);
        route("/OAuthServer/user/menus.do", CoreEndpoints::menus);
        route("/OAuthServer/update/check.do", req -> obj("STATU", "success", "RESULT", data().get("update")));
        route("/update/", req -> data().get("updateFile").getAsString().getBytes("UTF-8"));
        route("/webapi/api/v1/basic/data/manage", CoreEndpoints::dataManage);
        route("/page/", CoreEndpoints::page);
    }

    // GET ?appCode=&appType= : the config of that app code; STATU fail for an unknown code or type.
    static Object appConfig(StandInServer.Req req) {
        JsonObject app = data().getAsJsonObject("apps").getAsJsonObject(req.param("appCode"));
        if (app == null || !app.get("appType").getAsString().equals(req.param("appType"))) {
            return obj("STATU", "fail", "RESULT", obj(), "MSG", "应用码不存在");
        }
        return obj("STATU", "success", "RESULT", app.get("config"));
    }

    // POST form user, password (lowercase hex MD5 of the GBK bytes): data = [the user] or [].
    static Object login(StandInServer.Req req) throws Exception {
        JsonObject u = findUser("user_name", req.param("user"));
        List<Object> found = new ArrayList<>();
        if (u != null && md5Gbk(u.get("password").getAsString()).equalsIgnoreCase(req.param("password"))) {
            JsonObject pub = u.deepCopy();
            pub.remove("password");
            pub.remove("menus");
            found.add(pub);
        }
        return obj("data", found);
    }

    // GET ?u_id= : the menu names the user may see.
    static Object menus(StandInServer.Req req) {
        JsonObject u = findUser("user_id", req.param("u_id"));
        List<Object> list = new ArrayList<>();
        if (u != null) {
            for (JsonElement m : u.getAsJsonArray("menus")) list.add(obj("menu_name", m.getAsString()));
        }
        return obj("data", list);
    }

    // POST form ?key=s_sys_log_info : keeps the posted fields in StandInServer.LOGS.
    static Object dataManage(StandInServer.Req req) {
        if (!"s_sys_log_info".equals(req.query.get("key"))) {
            return obj("STATU", "fail", "MSG", "unknown key " + req.query.get("key"));
        }
        StandInServer.LOGS.add(new LinkedHashMap<>(req.form));
        return obj("STATU", "success");
    }

    // GET /page/<name>?user_id= : a tiny page titled from data.json "pages", with the functions the app calls.
    static Object page(StandInServer.Req req) {
        String name = req.path.substring("/page/".length());
        JsonElement title = data().getAsJsonObject("pages").get(name);
        JsonObject u = findUser("user_id", req.param("user_id"));
        String who = u == null ? "" : u.get("real_name").getAsString();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title == null ? name : title.getAsString())
                + "</title><script>function refreshFun(){location.reload();}"
                + "function getPosit(lat,lng){document.getElementById('pos').textContent=lat+','+lng;}function myFunction(v){document.getElementById('pos').textContent=v;}</script></head>"
                + "<body><h3>" + esc(title == null ? name : title.getAsString()) + "</h3><p id=\"user\">" + esc(who)
                + "</p><p id=\"pos\"></p>" + ("sbdj".equals(name) ? "<button onclick=\"android.openMeasureTemp()\">温度</button><button onclick=\"android.openMeasureOffsetLows()\">位移</button><button onclick=\"android.openSpeedLows()\">速度</button><button onclick=\"android.openAcceleratedSpeedLows()\">加速度</button><button onclick=\"android.onFinish()\">关闭</button>" : "") + "</body></html>";
    }

    static String md5Gbk(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("GBK"))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
