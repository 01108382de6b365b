// Stand-in for the app's back-end server (not available): the shared attachment upload
// (/webapi/api/v1/slgc/public/annexinfo-upload) that the report screens of several modules call before their
// report. Each multipart file part is kept in StandInServer.data() under
//   "annexes": [{"id": int, "name", "size", "content": base64}]
// and the answer is a bare JSON array [{"id", "name"}, ...], one entry per file in the order sent, whose ids
// the callers join into their report.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static server.StandInServer.data;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class AnnexEndpoints {

    public static void install() {
        route("/webapi/api/v1/slgc/public/annexinfo-upload", AnnexEndpoints::upload);
    }

    /** The stored file with this id, or null. */
    public static JsonObject find(String id) {
        synchronized (StandInServer.class) {
            for (JsonElement e : annexes()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
            }
            return null;
        }
    }

    // POST multipart/form-data, file parts under any field name: [{"id", "name"}] per stored file; [] if none.
    static Object upload(StandInServer.Req req) {
        List<Object> out = new ArrayList<>();
        int b = req.contentType.indexOf("boundary=");
        if (!req.contentType.startsWith("multipart/form-data") || b < 0) return out;
        String delimiter = "--" + req.contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are byte offsets in the body.
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        synchronized (StandInServer.class) {
            JsonArray annexes = annexes();
            for (int pos = body.indexOf(delimiter); pos >= 0 && !body.startsWith("--", pos + delimiter.length()); ) {
                int headEnd = body.indexOf("\r\n\r\n", pos);
                int next = headEnd < 0 ? -1 : body.indexOf("\r\n" + delimiter, headEnd);
                if (next < 0) break;
                String head = new String(body.substring(pos, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                int f = head.indexOf("filename=\"");
                if (f >= 0) {
                    String name = head.substring(f + 10, head.indexOf('"', f + 10));
                    byte[] content = Arrays.copyOfRange(req.body, headEnd + 4, next);
                    JsonObject a = new JsonObject();
                    a.addProperty("id", annexes.size() + 1);
                    a.addProperty("name", name);
                    a.addProperty("size", content.length);
                    a.addProperty("content", Base64.getEncoder().encodeToString(content));
                    annexes.add(a);
                    out.add(obj("id", a.get("id").getAsInt(), "name", name));
                }
                pos = next + 2;
            }
        }
        return out;
    }

    private static JsonArray annexes() {
        if (!data().has("annexes")) data().add("annexes", new JsonArray());
        return data().getAsJsonArray("annexes");
    }
}
