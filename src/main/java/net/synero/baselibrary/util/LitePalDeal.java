/*
 * Buffers patrol data in a LitePal database and on disk while offline, and later posts it to the
 * server. A record is deleted only when the server's reply has a true "data" field. Track points
 * arrive as JSON arrays: saveGisInfo keeps them in one file per user and patrol, with the file's
 * path in a PatrolGis row, and uploadGisInfos sends each file's content with that row's fields.
 * savePatrolPoint creates or updates a PatrolPoint per checkpoint and adds a PatrolFile row per
 * picture. uploadPatrolPoints sends a point's files first, then the point with the returned file
 * ids, and any record whose upload fails stays stored for the next run.
 */
package net.synero.baselibrary.util;

import android.content.Context;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.List;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.dbmodel.PatrolFile;
import net.synero.baselibrary.dbmodel.PatrolGis;
import net.synero.baselibrary.dbmodel.PatrolPoint;
import net.synero.baselibrary.dbmodel.UploadDataBean;
import net.synero.baselibrary.service.TimeService;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class LitePalDeal {

    /**
     * One row per (userId, patrolId): the first call writes a new track file and a row, later
     * calls append to that file; the final one (isComplete) also marks the row complete.
     */
    public static void saveGisInfo(Context context, String url, String userId, String pjcd, int patrolId, String gisInfo, boolean isComplete, String modular) {
        // 查找该条轨迹记录
        List<PatrolGis> patrolGises = DataSupport.where("u_id = ? and patrol_id = ?", userId, ""+patrolId).find(PatrolGis.class);

        // 不存在则写入轨迹文件并保存记录
        if (patrolGises == null || patrolGises.size() == 0) {

            // The first batch creates gisInfo/<userId>_<patrolId>.txt under the app files
            // directory; after uploadGisInfos deletes the row, the next call lands here again and
            // starts a new file holding only that call's points.
            String gisPath = writeGisInfoFile(context, userId, gisInfo, patrolId);

            // writeGisInfoFile returns the string "false" when the write fails; then no row is
            // saved, so the next call tries again to create the file.
            if (!gisPath.equals("false")) {
                PatrolGis patrolGis = new PatrolGis();
                patrolGis.setPatrol_id(patrolId);
                patrolGis.setPjcd(pjcd);
                patrolGis.setGis_path(gisPath);
                patrolGis.setIs_complete(isComplete);
                patrolGis.setModular(modular);
                patrolGis.setU_id(userId);
                // end_time is stamped when the row is created and again when a later call
                // completes the track.
                patrolGis.setEnd_time(TimeService.getCurrentTime());
                patrolGis.setUrl(url);

                patrolGis.save();
            }

        } else {    // 存在则追加到本地文件中

            // Later calls keep the first call's url and modular; a final one marks the row complete.
            if (appendGisInfo(context, patrolGises.get(0).getGis_path(), gisInfo)) {
                // The append result is only logged; the completion update below runs whether or
                // not the append succeeded.
                Log.e("LitePalDeal", "saveGisInfo2Db: true");
            }
            if (isComplete) {
                patrolGises.get(0).setIs_complete(true);
                patrolGises.get(0).setEnd_time(TimeService.getCurrentTime());
                patrolGises.get(0).save();
            }
        }

    }

    /**
     * Posts every stored track, complete or not, with one request per row; execute blocks until
     * the reply arrives, so this must run off Android's main thread, which rejects network calls.
     */
    public static void uploadGisInfos(Context context) {

        // where() with no conditions returns all rows.
        List<PatrolGis> patrolGises = DataSupport.where().find(PatrolGis.class);

        if (patrolGises != null && patrolGises.size() > 0) {

            for (int i = 0, size = patrolGises.size(); i < size; i++) {
                PatrolGis patrolGis = patrolGises.get(i);

                try {

                    // The whole file content goes out as gis_info, so each upload resends every
                    // point stored for that patrol since its row was created.
                    PostFormBuilder pfb = OkHttpUtils
                            .post().tag(context)
                            .url(patrolGis.getUrl())
                            .addParams("patrol_id", patrolGis.getPatrol_id() + "")
                            .addParams("gis_info", readGisFile(context, patrolGis.getGis_path()))
                            .addParams("is_complete", patrolGis.is_complete() + "")
                            .addParams("pjcd", patrolGis.getPjcd())
                            .addParams("end_time", DateUtil.formatDate(patrolGis.getEnd_time(), ""))
                            .addParams("u_id", patrolGis.getU_id())
                            .addParams("modular", patrolGis.getModular());

                    Response response = pfb.build().execute();

                    JSONObject jobj = new JSONObject(response.body().string());

                    // optBoolean gives false when "data" is missing or not a boolean, so the row
                    // and its file stay for the next run.
                    if (jobj.optBoolean("data")) {

                        // 删除文件
                        if (FileUtil.deleteFile(patrolGis.getGis_path())) {
                            Log.e("LitePalDeal", "getGisInfo2path: true");
                        }

                        // The row is deleted whatever the file delete returned; a later save for
                        // the same user and patrol then starts a new row.
                        patrolGis.delete();
                    }
                } catch (Exception e) {
                    // Any failure, including a reply that is not a JSON object, is caught per row,
                    // so the loop moves on and that row stays stored.
                    e.printStackTrace();
                }
            }
        }
    }

    //同步引导巡更信息
    public static void savePatrolPoint(UploadDataBean bean) {

        // A point is keyed by userId, cellId, pjcd and patrolId; if several rows match, only the
        // first is updated.
        List<PatrolPoint> points = DataSupport.where("u_id = ? and cell_id = ? and pjcd = ? and patrol_id = ?", bean.userId, bean.cellId, bean.pjcd, bean.patrolId).find(PatrolPoint.class);

        if (points != null && points.size() != 0) {
            // 存在，覆盖原记录
            PatrolPoint storedPoint = points.get(0);
            // Every field is overwritten with the bean's value except hidden_trouble, which
            // accumulates.
            storedPoint.setU_id(bean.userId);
            storedPoint.setPjcd(bean.pjcd);
            storedPoint.setPatrol_id(bean.patrolId);
            storedPoint.setPatrol_type(bean.patrolType);
            storedPoint.setCell_id(bean.cellId);
            storedPoint.setCell_name(bean.cellName);
            storedPoint.setIs_safe(bean.isSafe);

            if (!bean.hiddenTrouble.equals("")) {
                // Example: stored "leak" plus new "crack" gives "leak;crack"; a stored "" gives
                // just "crack"; an empty new value leaves the stored text as it was.
                String hiddenTrouble = storedPoint.getHidden_trouble().equals("") ? bean.hiddenTrouble : storedPoint.getHidden_trouble() + ";" + bean.hiddenTrouble;
                storedPoint.setHidden_trouble(hiddenTrouble);
            }

            storedPoint.setCheckpoint_safe_id(bean.checkpointSaveId);
            storedPoint.setCheckpoint_hidden_id(bean.checkpointHiddenId);
            storedPoint.setLgtd(bean.lgtd);
            storedPoint.setLttd(bean.lttd);
            storedPoint.setIs_flow(bean.is_flow);
            storedPoint.setBzh_enums(bean.bzh_enums);
            storedPoint.setPatrol_tm(bean.patrolTime);
            storedPoint.setUrl(bean.reportUrl);

            storedPoint.setBefore_pic(bean.beforePic);

            // 先插入文件表
            if (bean.pictures != null && bean.pictures.size() > 0) {

                for (int i = 0, size = bean.pictures.size(); i < size; i++) {
                    String filePath = bean.pictures.get(i);

                    PatrolFile patrolFile = new PatrolFile();
                    patrolFile.setFilename(FileUtil.getFileNameNoExtension(filePath));
                    patrolFile.setFilepath(filePath);
                    patrolFile.setFiletype(FileUtil.getFileExtension(filePath));
                    patrolFile.setUrl(bean.uploadUrl);
                    // Each file gets its own row before the point is saved, so the point's save
                    // can record the link to rows that already exist.
                    patrolFile.save();

                    storedPoint.getFileList().add(patrolFile);
                }
            }

            storedPoint.save();

        } else {

            // New point: the same fields as the update branch, but with hidden_trouble taken as
            // given.
            PatrolPoint patrolPoint = new PatrolPoint();
            patrolPoint.setU_id(bean.userId);
            patrolPoint.setPjcd(bean.pjcd);
            patrolPoint.setPatrol_id(bean.patrolId);
            patrolPoint.setPatrol_type(bean.patrolType);
            patrolPoint.setCell_id(bean.cellId);
            patrolPoint.setCell_name(bean.cellName);
            patrolPoint.setIs_safe(bean.isSafe);
            patrolPoint.setHidden_trouble(bean.hiddenTrouble);
            patrolPoint.setCheckpoint_safe_id(bean.checkpointSaveId);
            patrolPoint.setCheckpoint_hidden_id(bean.checkpointHiddenId);
            patrolPoint.setLgtd(bean.lgtd);
            patrolPoint.setLttd(bean.lttd);
            patrolPoint.setIs_flow(bean.is_flow);
            patrolPoint.setBzh_enums(bean.bzh_enums);
            patrolPoint.setPatrol_tm(bean.patrolTime);
            patrolPoint.setUrl(bean.reportUrl);

            patrolPoint.setBefore_pic(bean.beforePic);

            // 先插入文件表
            if (bean.pictures != null && bean.pictures.size() > 0) {

                for (int i = 0, size = bean.pictures.size(); i < size; i++) {
                    String filePath = bean.pictures.get(i);

                    PatrolFile patrolFile = new PatrolFile();
                    patrolFile.setFilename(FileUtil.getFileNameNoExtension(filePath));
                    patrolFile.setFilepath(filePath);
                    patrolFile.setFiletype(FileUtil.getFileExtension(filePath));
                    patrolFile.setUrl(bean.uploadUrl);
                    patrolFile.save();

                    patrolPoint.getFileList().add(patrolFile);
                }
            }

            patrolPoint.save();
        }

    }

    //上传引导巡更信息
    public static void uploadPatrolPoints(Context context) {
        // The true flag loads each point's linked PatrolFile rows eagerly, so getFileList below
        // returns them.
        List<PatrolPoint> points = DataSupport.where().find(PatrolPoint.class, true);

        if (points == null || points.size() == 0) {
            // 无巡更点记录

        } else {

            for (int i = 0, size = points.size(); i < size; i++) {
                PatrolPoint patrolPoint = points.get(i);

                List<PatrolFile> patrolFiles = patrolPoint.getFileList();
                String photoIds = patrolPoint.getBefore_pic();

                if (patrolFiles != null && patrolFiles.size() > 0) {
                    String fileIds = uploadPatrolFiles(context, patrolFiles);
                    // A point whose attachments did not upload stays stored for the next run.
                    if (fileIds == null) {
                        continue;
                    }
                    // Example: before_pic "3" and file ids "12,13" give "3,12,13"; a blank
                    // before_pic gives "12,13".
                    if(photoIds.trim().equals("")){
                        photoIds = fileIds;
                    }else{
                        photoIds = photoIds + "," + fileIds;
                    }
                }

                // Points without files go straight to the point upload with before_pic as stored.
                uploadPatrolPoint(context, patrolPoint, photoIds);
            }

        }
    }

    /**
     * Sends one point with the merged photo ids; on success it deletes the row and posts one
     * sticky MSG_ONLOADSUCCESS event for that point.
     */
    private static void uploadPatrolPoint(Context context, PatrolPoint patrolPoint, String photoIds) {

        try {

            // is_safe is sent as "1" or "0", and patrol_tm is formatted through DateUtil.
            Response response = OkHttpUtils
                    .post()
                    .tag(context)
                    .url(patrolPoint.getUrl())
                    .addParams("pjcd", patrolPoint.getPjcd())
                    .addParams("patrol_id", patrolPoint.getPatrol_id())
                    .addParams("patrol_type", patrolPoint.getPatrol_type())
                    .addParams("cell_id", patrolPoint.getCell_id())
                    .addParams("is_safe", patrolPoint.is_safe() ? "1" : "0")
                    .addParams("cell_name", patrolPoint.getCell_name())
                    .addParams("u_id", patrolPoint.getU_id())
                    .addParams("patrol_tm", DateUtil.formatDate(patrolPoint.getPatrol_tm(), ""))
                    .addParams("hidden_trouble", patrolPoint.getHidden_trouble())
                    .addParams("lgtd", patrolPoint.getLgtd())
                    .addParams("lttd", patrolPoint.getLttd())
                    .addParams("before_pic", photoIds)
                    .addParams("checkpoint_save_id", patrolPoint.getCheckpoint_safe_id())
                    .addParams("checkpoint_hidden_id", patrolPoint.getCheckpoint_hidden_id())
                    .build().execute();


            JSONObject jobj = new JSONObject(response.body().string());

            // A missing or false "data" keeps the row, so next run its files are uploaded again
            // along with it.
            if (jobj.optBoolean("data")) {

                patrolPoint.delete();

                // 上传成功
                MsgEvent.postSticky(new MsgEvent("MSG_ONLOADSUCCESS"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 上传巡更点附件
    // The ids of the uploaded files, or null when the upload or its reply failed.
    private static String uploadPatrolFiles(Context context, List<PatrolFile> patrolFiles) {
        try {
            // All files go in one multipart request to the url of the first file, each under the
            // field name "file".
            PostFormBuilder pfb = OkHttpUtils
                    .post()
                    .tag(context)
                    .url(patrolFiles.get(0).getUrl());

            for (int i = 0, size = patrolFiles.size(); i < size; i++) {
                PatrolFile patrolFile = patrolFiles.get(i);
                // The name sent for each file is its stored filename followed by its stored
                // filetype.
                pfb.addFile("file", patrolFile.getFilename() + patrolFile.getFiletype(), new File(patrolFile.getFilepath()));
            }

            return parseIdList(pfb.build().execute().body().string());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Expects a JSON array of objects that each have an "id", and joins the ids with commas.
     */
    private static String parseIdList(String idList) {
        String json = idList;

        // After its text is kept in json, the parameter is reused as the accumulator.
        idList = "";

        try {
            JSONArray jarr = new JSONArray(json);

            for (int i = 0, size = jarr.length(); i < size; i++) {
                //获取id值
                idList += jarr.optJSONObject(i).optInt("id") + ",";
            }

            // Example: [{"id":12},{"id":13}] builds "12,13," and cutting the last comma gives
            // "12,13"; an empty array gives "".
            return idList.length() > 1 ? idList.substring(0, idList.length() - 1) : idList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a parse error no ids count, so the attachments are sent again later.
        return null;
    }

    private static String readGisFile(Context context, String path) {
        return FileUtil.readFile(context, path);
    }

    /**
     * Merges new points into the stored array and writes the result back; returns false when the
     * file is missing or empty, when either text is not a JSON array, or when the write fails.
     */
    private static boolean appendGisInfo(Context context, String path, String gisInfo) {

        String gis = FileUtil.readFile(context, path);

        if (gis == null || gis.equals("")) {
            return false;
        }

        try {
            // 原始文件数据
            JSONArray jarr1 = new JSONArray(gis);
            // 新文件数据
            JSONArray jarr2 = new JSONArray(gisInfo);

            for (int i = 0, size = jarr2.length(); i < size; i++) {
                // Example: stored [p1,p2] and new [p3] are written back as [p1,p2,p3].
                jarr1.put(jarr2.optJSONObject(i));
            }

            // writeFile signals success with an empty result.
            if (FileUtil.writeFile(context, path, jarr1.toString(), false).equals("")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static String writeGisInfoFile(Context context, String userId, String gisInfo, int patrolId) {
        // Example: userId "u1" and patrolId 5 give <filesDir>/gisInfo/u1_5.txt.
        String path = context.getFilesDir().getPath() + "/gisInfo/" + userId + "_" + patrolId + ".txt";

        if (FileUtil.writeFile(context, path, gisInfo, false).equals("")) {
            return path;
        }
        // Failure is marked by a string, not null; saveGisInfo checks for it.
        return "false";
    }


}
