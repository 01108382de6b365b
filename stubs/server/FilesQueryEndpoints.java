// Stand-in for the app's back-end server (not available): the files query of menu "ajcx" (river map, licences),
// answered from data().getAsJsonObject("filesquery"):
//   "rmaps":  {"name": the map package (APPEXT.RMAPS), "center": [lng, lat], "zooms": [levels]}
//   "rivers": [{"rv_nm", "adnm", "rv_g", "rv_len", "min_aw", "max_aw", "avg_aw", "wat_a",
//               "points": [[lng, lat], ...] (absent: a river with licences but no geometry),
//               "license_list": [{"license_project_name", "project_name", ..., "decision_book_att":
//                                 [{"filetype", "filepath"}], "site_check_record_att", "water_license_att"}]}]
// The map package zip is built on each request: 2x2 plain tiles around "center" at each zoom, for the
// situation map and the plan map, named as the app's LocalTileProvider reads them
// (SituationMap|planMap/L<zz>/R<row 8 hex>/C<col 8 hex>.png), file entries only.
// Licence attachments are served under /upload/licence/ as small solid-colour PNGs (any other file type as a few bytes).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static server.StandInServer.data;
import static server.StandInServer.obj;
import static server.StandInServer.route;

public class FilesQueryEndpoints {

    public static void install() {
        route("/filesquery/river/points", FilesQueryEndpoints::points);
        route("/filesquery/river/licenses", FilesQueryEndpoints::licenses);
        route("/filesquery/rmaps/", FilesQueryEndpoints::mapPackage);
        route("/upload/licence/", req -> req.path.endsWith(".png") || req.path.endsWith(".jpg")
                ? png(64, 64, 0x3c8dbc) : "%PDF-1.4 stand-in".getBytes("UTF-8"));
    }

    private static JsonObject fq() {
        return data().getAsJsonObject("filesquery");
    }

    // GET : data = [{"name": rv_nm, "data": "[[{\"x\":lng,\"y\":lat},...]]"}] for the rivers with points
    // (the geometry as the string of its rings, as the app reads it with optString).
    static Object points(StandInServer.Req req) {
        List<Object> list = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (JsonElement e : fq().getAsJsonArray("rivers")) {
                JsonObject r = e.getAsJsonObject();
                if (!r.has("points")) continue;
                JsonArray ring = new JsonArray();
                for (JsonElement p : r.getAsJsonArray("points")) {
                    JsonObject xy = new JsonObject();
                    xy.add("x", p.getAsJsonArray().get(0));
                    xy.add("y", p.getAsJsonArray().get(1));
                    ring.add(xy);
                }
                JsonArray rings = new JsonArray();
                rings.add(ring);
                list.add(obj("name", r.get("rv_nm").getAsString(), "data", rings.toString()));
            }
        }
        return obj("data", list);
    }

    // GET : data = the rivers with their licences (without the geometry).
    static Object licenses(StandInServer.Req req) {
        JsonArray list = new JsonArray();
        synchronized (StandInServer.class) {
            for (JsonElement e : fq().getAsJsonArray("rivers")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.remove("points");
                list.add(r);
            }
        }
        return obj("data", list);
    }

    // GET /filesquery/rmaps/<name>.zip : the map package; another name fails (500).
    static Object mapPackage(StandInServer.Req req) throws IOException {
        JsonObject m = fq().getAsJsonObject("rmaps");
        if (!req.path.equals("/filesquery/rmaps/" + m.get("name").getAsString() + ".zip")) {
            throw new IllegalArgumentException("no map package " + req.path);
        }
        double lng = m.getAsJsonArray("center").get(0).getAsDouble();
        double lat = m.getAsJsonArray("center").get(1).getAsDouble();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bo)) {
            for (JsonElement z : m.getAsJsonArray("zooms")) {
                int zoom = z.getAsInt();
                int[] t = tile(lng, lat, zoom);
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        String name = tileName(zoom, t[0] + dx, t[1] + dy);
                        zip.putNextEntry(new ZipEntry("SituationMap/" + name));
                        zip.write(png(256, 256, 0xa5d6a7));
                        zip.putNextEntry(new ZipEntry("planMap/" + name));
                        zip.write(png(256, 256, 0xffcc80));
                    }
                }
            }
        }
        return bo.toByteArray();
    }

    /** Web-Mercator tile {x, y} holding the point at this zoom (the numbering AMap passes to a TileProvider). */
    public static int[] tile(double lng, double lat, int zoom) {
        double n = 1 << zoom;
        double r = Math.toRadians(lat);
        return new int[]{(int) Math.floor((lng + 180) / 360 * n),
                (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n)};
    }

    /** "L<zz>/R<y hex>/C<x hex>.png", as LocalTileProvider names a tile. */
    public static String tileName(int zoom, int x, int y) {
        return String.format("L%02d/R%08x/C%08x.png", zoom, y, x);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bo.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(body.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
