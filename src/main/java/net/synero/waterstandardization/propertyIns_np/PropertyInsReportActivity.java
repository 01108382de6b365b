/*
 * Builds and sends an inspection report for the points listed in the EQUIPINS_CONTENT extra.
 * Turning a point's switch to the hazard state puts its id into selectedItems and reveals a report
 * panel with detail text and a media list; turning it back removes the id. Camera and gallery
 * images are compressed before being listed, while recorded videos are listed directly. Submitting
 * first uploads any listed media in one request, joins the returned ids, then posts the report
 * with the safe point ids, hazard point ids, detail text and media ids. Permission results reach
 * permissionListener by request code, and success posts a refresh event and finishes.
 */
package net.synero.waterstandardization.propertyIns_np;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.media.ImageCompressRunnable;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.util.ScreenUtils;
import net.synero.baselibrary.util.StringUtils;
import net.synero.baselibrary.widget.dialog.ProgressBarDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.common.Config;
import net.synero.waterstandardization.propertyIns_np.adapter.MediaRecyclerViewAdapter;
import net.synero.waterstandardization.propertyIns_np.adapter.ReportRecyclerViewAdapter;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业巡检-巡检上报界面
 */
public class PropertyInsReportActivity extends BaseActivity implements View.OnClickListener, ImageCompressRunnable
        .ImageCompressFinishListener, ReportRecyclerViewAdapter.SwitchViewStateChangeListener, PermissionListener {

    /**
     * Kept from initData so that submitReport and sendRefreshEvent can read the ID and
     * EQUIPINS_INSID extras later; it is null until initData runs.
     */
    private Intent intent = null;
    private RecyclerView posRecView = null;              // 巡检点列表
    private RecyclerView mediaRecView = null;            // 媒体文件列表展示
    /**
     * Null until the first hazard switch is turned on; after that it is inflated once from a
     * ViewStub and then only shown or hidden, so null here also means detailEdit and mediaAdapter
     * were never created.
     */
    private View reportView = null;                      // 病害上报界面
    private EditText detailEdit = null;                  // 病害详情文本编辑框
    private ReportRecyclerViewAdapter reportAdapter = null;
    private MediaRecyclerViewAdapter mediaAdapter = null;
    /**
     * Set by capturePhoto before the camera starts, because the camera writes to this file and the
     * result for request 101 is read from here rather than from the result intent.
     */
    private Uri photoUri = null;                         // 拍照后的照片uri

    private WaittingDialog waitingDialog = null;         // 等待中对话框
    private ProgressBarDialog progressDialog = null;     // 进度条对话框

    /**
     * Raw map from a point id (a boxed Integer, -1 when the bean has no id) to that point's JSON
     * bean, holding only points in the hazard state. Its keys become hidden_id, and every other
     * adapter point becomes safe_id.
     */
    private HashMap selectedItems = new HashMap();       // 所有病害点的选中情况

    /**
     * 权限请求监听
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Request codes match the requestPermissions calls: 1001 is for taking a photo and
            // 1004 for recording video; 1003 does nothing on either outcome.
            if (requestCode == 1001) {
                capturePhoto();
            } else if (requestCode == 1003) {

            } else if (requestCode == 1004) {
                captureVideo();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // On denial it checks whether camera and storage are held: if so it shows only a
            // toast, otherwise it shows the dialog with the photo-specific tip text.
            if (requestCode == 1001) {
                if (AndPermission.hasPermission(PropertyInsReportActivity.this, Manifest.permission.CAMERA, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast(getString(R.string.ins_perm_deny));
                } else {
                    showPermDialog(getString(R.string.ins_photo_perm_deny_tips));
                }
            } else if (requestCode == 1003) {

            } else if (requestCode == 1004) {
                if (AndPermission.hasPermission(PropertyInsReportActivity.this, Manifest.permission.CAMERA, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast(getString(R.string.ins_perm_deny));
                } else {
                    showPermDialog(getString(R.string.ins_video_perm_deny_tips));
                }
            }
        }
    };

    /**
     * 多媒体列表项点击监听
     */
    private MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener mItemClickListener = new
            MediaRecyclerViewAdapter.
                    OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, String path) {
            // The viewer type is chosen from the file extension alone; a path ending in anything
            // other than .jpg, .png or .mp4 does nothing on click.
            if (path.endsWith(".jpg") || path.endsWith(".png")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                startActivity(intent);
            } else if (path.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(path));
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            }
        }
    };

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        // Registers for MsgEvent delivery; paired with the unregister in onDestroy.
        MsgEvent.register(this);
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.propertyins_activity_report);
        // Only the submit button is wired here; the media buttons sit inside the report ViewStub
        // and are bound in bindMediaButtons after it inflates.
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        waitingDialog = new WaittingDialog(this);
        progressDialog = new ProgressBarDialog(this);
    }

    @Override
    public void initData() {
        // NAME becomes the title, and EQUIPINS_CONTENT must parse as a JSON array of points; on a
        // parse error it is only logged and reportAdapter stays null.
        intent = getIntent();
        setTitle(intent.getStringExtra("NAME"));
        try {
            JSONArray array = new JSONArray(intent.getStringExtra("EQUIPINS_CONTENT"));
            initPosList(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化巡检点列表
     */
    private void initPosList(JSONArray array) {
        posRecView = (RecyclerView) findViewById(R.id.posRecView);
        posRecView.setHasFixedSize(true);
        posRecView.setNestedScrollingEnabled(false);
        posRecView.setItemAnimator(new DefaultItemAnimator());
        posRecView.setLayoutManager(new LinearLayoutManager(this));
        reportAdapter = new ReportRecyclerViewAdapter(array);
        reportAdapter.setSwitchViewStateChangeListener(this);
        posRecView.setAdapter(reportAdapter);
        // Runs after the first layout pass, then removes itself so it acts once: a list taller
        // than the screen height divided by 3.5 is clamped to that height. On a 1920 px screen,
        // 1920 / 3.5 = 548.57 is truncated to 548 px, while a 400 px list is left alone.
        posRecView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int expectHeight = (int) (ScreenUtils.getScreenHeight(PropertyInsReportActivity.this) / 3.5);
                int currHeight = posRecView.getHeight();
                if (currHeight > expectHeight) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, expectHeight);
                    posRecView.setLayoutParams(params);
                }
                posRecView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the submit button and the three media buttons; the audio button is
        // bound but has no action.
        int resId = v.getId();
        if (resId == R.id.imgPic) {
            showPhotoSourceDialog();
        } else if (resId == R.id.imgAudio) {
            // 录音暂不处理
        } else if (resId == R.id.imgVideo) {
            // Video recording also needs audio, so three permissions are requested under code
            // 1004; captureVideo runs only from the success callback.
            requestPermissions(1004, getString(R.string.ins_video_perm_tips), Manifest.permission
                            .CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        } else if (resId == R.id.btnSubmit) {
            submit();
        }
    }

    /**
     * 初始化媒体列表
     */
    private void initMediaList() {
        // Called once, when the report stub inflates; the adapter starts empty and collects paths
        // from compression and video results.
        mediaRecView = (RecyclerView) findViewById(R.id.mediaRecView);
        mediaRecView.setHasFixedSize(true);
        mediaRecView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        mediaRecView.setLayoutManager(layoutManager);
        mediaAdapter = new MediaRecyclerViewAdapter(new ArrayList<String>());
        mediaAdapter.setOnItemClickListener(mItemClickListener);
        mediaRecView.setAdapter(mediaAdapter);
    }

    /**
     * 绑定事件
     */
    private void bindMediaButtons() {
        findViewById(R.id.imgPic).setOnClickListener(this);
        findViewById(R.id.imgAudio).setOnClickListener(this);
        findViewById(R.id.imgVideo).setOnClickListener(this);
    }

    /**
     * 显示来源选择弹窗
     */
    private void showPhotoSourceDialog() {
        String[] items = new String[]{getString(R.string.ins_takephoto), getString(R.string.ins_pickpic)};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, items, null);
        dialog.isTitleShow(false).show();
        // Position 0 (take a photo) goes through the permission request first, and position 1
        // opens the gallery picker with no permission request; the sheet closes after either
        // choice.
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    requestPhotoPermission();
                } else if (position == 1) {
                    pickImageFromGallery();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 请求相机拍照权限
     */
    private void requestPhotoPermission() {
        requestPermissions(1001, getString(R.string.ins_takephoto_perm_tips), Manifest.permission
                        .CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 从图库选择
     */
    private void pickImageFromGallery() {
        // Request code 100 is handled in onActivityResult, which reads the chosen paths from the
        // result extra.
        ImgSelActivity.startActivity(this, Config.getImgSelConfig(), 100);
    }

    /**
     * 病害开关状态变化监听
     */
    @Override
    public void onDangerStateChanged(JSONObject bean) {
        // Putting an id that is already present replaces its bean, so repeated switch events never
        // duplicate an id.
        selectedItems.put(bean.optInt("id", -1), bean);
        // The first hazard point inflates the stub and wires its views; later ones only make the
        // panel visible again after onNormalStateChanged may have hidden it.
        if (reportView == null) {
            ViewStub stubReport = (ViewStub) findViewById(R.id.viewStubReport);
            reportView = stubReport.inflate();
            detailEdit = (EditText) findViewById(R.id.etDetail);
            initMediaList();
            bindMediaButtons();
        } else {
            reportView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 病害开关状态变化监听
     */
    @Override
    public void onNormalStateChanged(JSONObject bean) {
        // The panel hides only when no hazard points remain, and its typed detail and added media
        // stay in place, so submit still sends them.
        selectedItems.remove(bean.optInt("id", -1));
        if (selectedItems.keySet().size() == 0 && reportView != null) {
            reportView.setVisibility(View.GONE);
        }
    }

    // AndPermission hands the results to the request's callback, this activity (BaseActivity.requestPermissions).
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        permissionListener.onSucceed(requestCode, grantPermissions);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        permissionListener.onFailed(requestCode, deniedPermissions);
    }

    /**
     * 拍摄照片
     */
    private void capturePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	//调用照相机
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Photos go to a photos folder on external storage, created when missing, and are named
        // IMG plus the current milliseconds plus .png.
        File photosFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "photos");
        if (!photosFolder.exists()) {
            photosFolder.mkdirs();
        }
        photoUri = Uri.fromFile(new File(photosFolder, "IMG" + System.currentTimeMillis() + ".png"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, 101);
    }

    /**
     * 录制视频
     */
    private void captureVideo() {
        Intent videoIntent = new Intent();
        videoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // No output file is given, so the recorder chooses the location, and onActivityResult
        // turns the returned uri into a file path.
        startActivityForResult(videoIntent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns here, before super.onActivityResult is reached.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 100:
                // Gallery picks (100) and camera shots (101) both go through compression, while
                // videos (102) are added to the list as they are.
                List<String> pathList = data.getStringArrayListExtra("result");
                compressImages(pathList);
                break;
            case 101:
                if (photoUri == null) {
                    showToast(getString(R.string.ins_getpic_error));
                    break;
                }
                List<String> imgPaths = new ArrayList<>();
                // The camera result comes from the stored photoUri, not from data.
                imgPaths.add(photoUri.getPath());
                compressImages(imgPaths);
                break;
            case 102:
                if (data == null) {
                    showToast(getString(R.string.ins_getvideo_error));
                    break;
                }
                Uri uriVideo = data.getData();
                // Converts the returned video uri to a file path so the media list, which holds
                // paths, can show it.
                String fileName = AndroidUtil.getPathFromUri(this, uriVideo);
                addMediaFile(new File(fileName));
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 异步压缩图片并保存
     */
    private void compressImages(List<String> pathList) {
        // Stays open until onCompressSuccess or onCompressError cancels it; the compression runs
        // on its own thread so the UI thread is not blocked.
        waitingDialog.show();
        new Thread(new ImageCompressRunnable(this, pathList, this)).start();
    }

    /**
     * 添加媒体文件到列表中显示
     */
    private void addMediaFile(File file) {
        // Appends at the end, because the index equals the current count; with 2 items the new
        // path goes to position 2.
        mediaAdapter.insertItem(mediaAdapter.getItemCount(), file.getAbsolutePath());
    }

    /**
     * 提交上报数据
     */
    private void submit() {
        // mediaAdapter is null when no hazard was ever switched on, which counts as no media; with
        // nothing to upload, the report is posted right away with an empty hidden_pic.
        int count = mediaAdapter == null ? 0 : mediaAdapter.getItemCount();
        if (count == 0) {
            submitReport("");
            return;
        }
        progressDialog.show();
        List<String> mItems = mediaAdapter.getItems();
        // Tagged with the activity, all files go in one multipart request, each under the same
        // form field name, file.
        PostFormBuilder builder = OkHttpUtils.post()
                .tag(this)
                .url(mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v1/slgc/public/annexinfo-upload");
        for (int i = 0, length = mItems.size(); i < length; i++) {
            File file = new File(mItems.get(i));
            builder.addFile("file", file.getName(), file);
        }
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showMsgDialog(getString(R.string.common_request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The upload response is read as a JSON array of objects with an id; an
                        // empty join means nothing usable came back, so the report is not sent.
                        String uploadedIds = joinUploadedIds(response);
                        if (StringUtils.isEmpty(uploadedIds)) {
                            showMsgDialog("文件上传失败！");
                        } else {
                            submitReport(uploadedIds);
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // progress is a 0 to 1 fraction scaled to percent: 0.42 shows as 42.
                        progressDialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the progress dialog once the request ends, whatever its outcome;
                        // after a good upload, submitReport shows the waiting dialog instead.
                        progressDialog.cancel();
                    }
                });
    }

    /**
     * 将多媒体上传列表中的id组合起来
     */
    private String joinUploadedIds(String jsonStr) {
        // Builds a comma list from each element's id: [{"id":7},{"id":9}] gives "7,", then "7,9,",
        // and the trailing comma is cut to leave "7,9". A missing id counts as 0, and if parsing
        // or a non-object element throws, the ids gathered so far are kept.
        String ids = "";
        try {
            JSONArray array = new JSONArray(jsonStr);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject bean = array.optJSONObject(i);
                int id = bean.optInt("id");
                ids += id + ",";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ids.length() > 1) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * 提交病害上报请求
     */
    private void submitReport(String uploadedIds) {
        // Shown here and cancelled in both callbacks below.
        waitingDialog.show();
        // Posts the report with the device and patrol ids from the intent, the user id from shared
        // preferences, the current TimeService time as start time, the safe and hidden id lists,
        // the detail text (empty when the panel never inflated) and the uploaded media ids.
        OkHttpUtils.post()
                .tag(this)
                .url(mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/npwy/patrol-upload")
                .addParams("device_id", intent.getStringExtra("ID"))
                .addParams("u_id", SPUtils.get(this, "USERID", "").toString())
                .addParams("patrol_begintime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
                .addParams("safe_id", getSafeIds())
                .addParams("hidden_id", getHiddenIds())
                .addParams("hidden_content", detailEdit != null && detailEdit.getText() != null ? detailEdit.getText()
                        .toString() : "")
                .addParams("hidden_pic", uploadedIds)
                .addParams("patrol_id", intent.getStringExtra("EQUIPINS_INSID"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        waitingDialog.cancel();
                        e.printStackTrace();
                        showToast(getString(R.string.common_request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        waitingDialog.cancel();
                        try {
                            JSONObject bean = new JSONObject(response);
                            // Only a data field that is boolean true counts as success; any other
                            // parsed response closes the waiting dialog and leaves the screen as
                            // it is, with no message.
                            if (bean.optBoolean("data")) {
                                showToast(getString(R.string.ins_report_success));
                                sendRefreshEvent();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(getString(R.string.common_request_error));
                        }
                    }
                });
    }

    /**
     * 发送刷新事件
     */
    private void sendRefreshEvent() {
        // Tells subscribers of MSG_PROJPOS_REFRESH which inspection changed, under GIS_ID from
        // EQUIPINS_INSID, just before the activity finishes.
        MsgEvent event = new MsgEvent("MSG_PROJPOS_REFRESH");
        event.put("GIS_ID", intent.getStringExtra("EQUIPINS_INSID"));
        MsgEvent.postSticky(event);
    }

    /**
     * 获取正常巡检点的id列表
     */
    private String getSafeIds() {
        // Every adapter point whose id is not a hazard key counts as safe: with points 1, 2, 3 and
        // point 2 flagged, the result is "1,3". A point with no id is listed as -1.
        String ids = "";
        JSONArray posList = reportAdapter.getPoints();
        if (posList != null) {
            int length = posList.length();
            for (int i = 0; i < length; i++) {
                JSONObject bean = posList.optJSONObject(i);
                int pointId = bean.optInt("id", -1);
                // The lookup boxes pointId to an Integer, matching the keys stored in
                // onDangerStateChanged.
                if (!selectedItems.containsKey(pointId)) {
                    ids += pointId + ",";
                }
            }
            if (ids.length() > 0) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }

        return ids;
    }

    /**
     * 获取开关打开的病害id列表
     */
    private String getHiddenIds() {
        String ids = "";
        // Keys come out in HashMap order, not list order; with no hazard points the result is an
        // empty string.
        Iterator iterator = selectedItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ids += entry.getKey().toString() + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Gives the EventBus registration in onAfterInit a subscriber method; it takes no action on
     * any event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters and cancels both dialogs so that neither stays showing after the activity is
        // gone.
        MsgEvent.unregister(this);
        if (waitingDialog != null) {
            waitingDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCompressSuccess(List<String> pathList) {
        // Closes the waiting dialog opened in compressImages and appends the paths the compression
        // returned.
        waitingDialog.cancel();
        mediaAdapter.addItems(pathList);
    }

    @Override
    public void onCompressError(List<String> pathList) {
        // On failure the user sees a toast, yet the returned paths are still added through
        // onCompressSuccess, which cancels the dialog a second time.
        waitingDialog.cancel();
        showToast(getString(R.string.ins_compresspic_error));
        onCompressSuccess(pathList);
    }
}
