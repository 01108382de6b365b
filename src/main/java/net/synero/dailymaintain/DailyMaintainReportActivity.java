/*
 * Builds and sends a maintenance report for one inspection item whose JSON arrives in the
 * launching intent. initData turns that JSON into a single PositionBean (the report) and a switch
 * list whose adapter calls onDanger or onNormal to flip the bean's state between 0 and 1. State 0
 * reveals a report section where photos, gallery images and videos can be attached and a remark
 * typed. Camera and video capture go through a permission request, then permissionListener, then a
 * capture intent, then onActivityResult; images are compressed off the main thread before joining
 * the media list. Submitting first uploads any attached files to get their ids, then posts the
 * bean as JSON, and on success posts a sticky refresh event and closes.
 */
package net.synero.dailymaintain;

import android.Manifest;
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
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.waterstandardization.common.Config;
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
import net.synero.dailymaintain.adapter.MediaRecyclerViewAdapter;
import net.synero.dailymaintain.adapter.ReportRecyclerViewAdapter;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, image compression, the adapter's switch changes and
 * permission results, so those callbacks all update the fields below.
 */
public class DailyMaintainReportActivity extends BaseActivity implements
        View.OnClickListener,
        ImageCompressRunnable.ImageCompressFinishListener,
        ReportRecyclerViewAdapter.SwitchViewStateChangeListener, PermissionListener {

    /**
     * Read later by fillPositionBean and postRefreshEvent for the PJCD and EQUIPINS_INSID extras.
     */
    private Intent intent = null;
    private RecyclerView posRecyclerView = null;
    private RecyclerView mediaRecyclerView = null;
    /**
     * Stays null until the first onDanger inflates the stub, so it also records whether the report
     * section, detailEdit and the media list exist yet.
     */
    private View reportView = null;
    private EditText detailEdit = null;

    private ReportRecyclerViewAdapter reportAdapter = null;
    private MediaRecyclerViewAdapter mediaAdapter = null;

    /**
     * Set just before the camera is launched; result code 101 reads it to find the photo, because
     * the camera writes to the EXTRA_OUTPUT file and the returned intent need not carry the image.
     */
    private Uri photoUri = null;

    /**
     * Shown while images compress and while the report is posted; progressDialog is used only for
     * the file upload.
     */
    private WaittingDialog waitingDialog = null;
    private ProgressBarDialog progressDialog = null;

    /**
     * The single record that is sent; state 1 means normal, and 0 means flagged with attachments
     * and a remark.
     */
    PositionBean reportBean;


    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        // Balanced by MsgEvent.unregister in onDestroy.
        MsgEvent.register(this);
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.dailymaintain_activity_report);

        ((Button)findViewById(R.id.btnSubmit)).setOnClickListener(this);

        waitingDialog = new WaittingDialog(this);
        progressDialog = new ProgressBarDialog(this);

        intent = getIntent();
    }

    @Override
    public void initData() {
        setTitle(intent.getStringExtra("NAME"));

        // getIntent returns the same intent stored in initComponent, so this only refreshes the
        // field.
        intent = getIntent();
        try {
            // If the extra is not valid JSON the exception is only logged, and neither the bean
            // nor the list is built.
            JSONObject jsonObj = new JSONObject(intent.getStringExtra("EQUIPINS_CONTENT"));
            // The bean is built before the adapter so it exists when the adapter's switch
            // callbacks write its state.
            fillPositionBean(jsonObj);
            initPositionView(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillPositionBean(JSONObject json) {
        reportBean = new PositionBean();
        // optInt yields 0 when plan_id is absent.
        reportBean.setPlan_id(json.optInt("plan_id"));
        // Starts as normal; only onDanger sets 0.
        reportBean.setState(1);
        reportBean.setExec_time(DateUtil.formatDate(TimeService.getCurrentTime(), null));
        reportBean.setU_id(SPUtils.get(this, "USERID", "").toString());
        reportBean.setPjcd(intent.getStringExtra("PJCD"));
    }

    private void initPositionView(JSONObject json) {
        posRecyclerView = (RecyclerView) findViewById(R.id.posRecView);
        posRecyclerView.setHasFixedSize(true);
        posRecyclerView.setNestedScrollingEnabled(false);
        posRecyclerView.setItemAnimator(new DefaultItemAnimator());
        posRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        reportAdapter = new ReportRecyclerViewAdapter(json);
        reportAdapter.setStateChangeListener(this);
        posRecyclerView.setAdapter(reportAdapter);

        // Caps the list height after the first layout: on a 1920 px screen maxHeight is (int)(1920
        // / 3.5) = 548, so a taller list is limited to 548 px and scrolls. The new params are
        // LinearLayout params, so the list's parent is taken to be a LinearLayout.
        posRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int maxHeight = (int) (ScreenUtils.getScreenHeight(DailyMaintainReportActivity.this) / 3.5);
                        if (posRecyclerView.getHeight() > maxHeight) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    maxHeight);
                            posRecyclerView.setLayoutParams(params);
                        }
                        // Removing the listener means the cap is checked once; setLayoutParams
                        // triggers another layout that would otherwise run this again, and later
                        // growth of the list is not re-capped.
                        posRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgPic) {
            showPickDialog();
        } else if (id == R.id.imgVideo) {
            // Code 1004 asks for camera, storage and audio; permissionListener starts recording
            // when it is granted.
            requestPermissions(1004,
                    getString(R.string.ins_video_perm_tips),
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO);
        } else if (id == R.id.btnSubmit) {
            submit();
        }
    }

    /**
     * Only called from onDanger on first inflation, so mediaAdapter is null until the report
     * section has been opened.
     */
    private void initMediaView() {
        mediaRecyclerView = (RecyclerView) findViewById(R.id.mediaRecView);
        mediaRecyclerView.setHasFixedSize(true);

        mediaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Auto-measure lets the list size itself to its items.
        layoutManager.setAutoMeasureEnabled(true);
        mediaRecyclerView.setLayoutManager(layoutManager);

        // Starts empty; paths are added by onCompressSuccess for images and by addMedia for
        // videos.
        mediaAdapter = new MediaRecyclerViewAdapter(new ArrayList<String>());
        mediaAdapter.setOnItemClickListener(itemClickListener);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    private void bindClickListeners() {
        findViewById(R.id.imgPic).setOnClickListener(this);
        findViewById(R.id.imgAudio).setOnClickListener(this);
        findViewById(R.id.imgVideo).setOnClickListener(this);
    }

    private void showPickDialog() {
        final String[] items = {
                getString(R.string.ins_takephoto),
                getString(R.string.ins_pickpic),
        };
        final ActionSheetDialog sheet = new ActionSheetDialog(this, items, null);
        sheet.isTitleShow(false).show();
        sheet.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the take-photo item and index 1 the pick-from-gallery item, matching
                // the order of items.
                if (i == 0) {
                    requestPhotoPermission();
                } else if (i == 1) {
                    pickFromGallery();
                }
                sheet.dismiss();
            }
        });
    }

    private void requestPhotoPermission() {
        requestPermissions(1001,
                getString(R.string.ins_takephoto_perm_tips),
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void pickFromGallery() {
        // The selected paths come back to onActivityResult under request code 100.
        ImgSelActivity.startActivity(this, Config.getImgSelConfig(), 100);
    }

    /**
     * A ViewStub can be inflated only once and leaves the hierarchy afterwards, so later calls
     * just show the view inflated the first time.
     */
    @Override
    public void onDanger(JSONObject json) {
        reportBean.setState(0);

        if (reportView == null) {
            reportView = ((ViewStub) findViewById(R.id.viewStubReport)).inflate();
            detailEdit = (EditText) findViewById(R.id.etDetail);
            initMediaView();
            bindClickListeners();
        } else {
            reportView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNormal(JSONObject json) {
        // The hidden section keeps its media and text; buildReportJson reads the remark and ids
        // only when state is 0.
        reportBean.setState(1);

        if (reportView != null) {
            reportView.setVisibility(View.GONE);
        }
    }

    // AndPermission hands the results to the request's callback, this activity
    // (BaseActivity.requestPermissions). They are passed to the listener below, keyed by the same
    // request codes used in requestPermissions.
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        permissionListener.onSucceed(requestCode, grantPermissions);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        permissionListener.onFailed(requestCode, deniedPermissions);
    }

    /**
     * Maps request codes to actions: 1001 takes a photo, 1004 records video, and 1003 does nothing
     * either way.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case 1001:
                    takePhoto();
                    break;
                case 1003:
                    break;
                case 1004:
                    recordVideo();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
                case 1001:
                    // If camera and storage are held after all, a short toast is enough; otherwise
                    // a dialog with the photo-specific tip is shown.
                    if (AndPermission.hasPermission(DailyMaintainReportActivity.this,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showToast(getString(R.string.ins_perm_deny));
                    } else {
                        showPermDialog(getString(R.string.ins_photo_perm_deny_tips));
                    }
                    break;
                case 1003:
                    break;
                case 1004:
                    // Same check as 1001 (camera and storage only), with the video tip in the
                    // dialog.
                    if (AndPermission.hasPermission(DailyMaintainReportActivity.this,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showToast(getString(R.string.ins_perm_deny));
                    } else {
                        showPermDialog(getString(R.string.ins_video_perm_deny_tips));
                    }
                    break;
            }
        }
    };

    private void takePhoto() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Photos go into a photos folder at the root of external storage, created when missing;
        // the mkdirs result is not checked.
        File photoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "photos");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // The current millisecond count makes each capture's file name differ from the last.
        File photoFile = new File(photoDir, "IMG" + System.currentTimeMillis() + ".png");
        photoUri = Uri.fromFile(photoFile);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(imageCaptureIntent, 101);
    }

    private void recordVideo() {
        Intent videoCaptureIntent = new Intent();
        videoCaptureIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        videoCaptureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(videoCaptureIntent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here, before super.onActivityResult, so the
        // superclass only sees successful results.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 101: {
                if (photoUri == null) {
                    showToast(getString(R.string.ins_getpic_error));
                    break;
                }

                List<String> fileList = new ArrayList<>();
                // The camera wrote to photoUri's file, so its path is the photo; it is compressed
                // like gallery images.
                fileList.add(photoUri.getPath());
                compressImages(fileList);
                break;
            }
            case 100: {
                // The selector returns a list of file paths under INTENT_RESULT.
                compressImages(data.getStringArrayListExtra(ImgSelActivity.INTENT_RESULT));
                break;
            }
            case 102: {
                if (data == null) {
                    showToast(getString(R.string.ins_getvideo_error));
                    break;
                }
                // Videos skip compression; the content URI is resolved to a file path and appended
                // directly.
                Uri videoUri = data.getData();
                addMedia(new File(AndroidUtil.getPathFromUri(this, videoUri)));
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCompressSuccess(List<String> fileList) {
        // Closes the dialog shown by compressImages and adds the resulting paths to the media
        // list.
        waitingDialog.cancel();
        mediaAdapter.addFiles(fileList);
    }

    @Override
    public void onCompressError(List<String> fileList) {
        waitingDialog.cancel();
        showToast(getString(R.string.ins_compresspic_error));
        // After the toast, whatever list the compressor passed back is still added, through the
        // success path.
        onCompressSuccess(fileList);
    }

    private void compressImages(List<String> fileList) {
        waitingDialog.show();
        // Compression runs on a new thread so the UI stays responsive; the waiting dialog stays up
        // until a compress callback cancels it.
        new Thread(new ImageCompressRunnable(this, fileList, this)).start();
    }

    private void addMedia(File mediaFile) {
        // Inserting at the current item count appends the path to the end.
        mediaAdapter.insertFile(mediaAdapter.getItemCount(), mediaFile.getAbsolutePath());
    }

    private void submit() {
        // With the report section never opened mediaAdapter is null, so count is 0 and the report
        // goes straight out with empty attachment ids.
        int count = mediaAdapter == null ? 0 : mediaAdapter.getItemCount();
        if (count == 0) {
            postReport("");
            return;
        }

        progressDialog.show();
        final List<String> fileList = mediaAdapter.getFiles();

        PostFormBuilder builder = OkHttpUtils.post().tag(this)
                .url(mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v1/slgc/public/annexinfo-upload");
        for (int i = 0, len = fileList.size(); i < len; i++) {
            File file = new File(fileList.get(i));
            // Every file is sent under the same form field name, file, with its own file name.
            builder.addFile("file", file.getName(), file);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                progressDialog.cancel();
                e.printStackTrace();
                showMsgDialog(getString(R.string.common_request_error));
            }

            @Override
            public void onResponse(String resp, int i) {
                progressDialog.cancel();
                // The upload response must yield at least one id; an empty string counts as a
                // failed upload and no report is posted.
                String aids = extractIds(resp);
                if (!StringUtils.isEmpty(aids)) {
                    postReport(aids);
                } else {
                    showMsgDialog("文件上传失败！");
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress runs from 0 to 1, so 0.42 sets the bar to 42.
                progressDialog.setProgress((int) (progress * 100));
            }
        });
    }

    /**
     * Turns an upload response such as [{"id":5},{"id":9}] into "5,9": each element adds its id
     * and a comma, then the trailing comma is cut. A missing id adds 0; a parse error or a
     * non-object element stops the loop, keeping the ids already collected, and a non-array
     * response gives "".
     */
    private String extractIds(String respStr) {
        String result = "";
        try {
            JSONArray jsonArray = new JSONArray(respStr);
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                result += (jsonObject.optInt("id") + ",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result.length() > 1) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private void postReport(String aids) {
        waitingDialog.show();

        // The body is the JSON array from buildReportJson, posted as UTF-8 JSON.
        OkHttpUtils.postString().tag(this)
                .url(mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v1/slgc/device/wy/patrol-upload")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(buildReportJson(aids))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                waitingDialog.cancel();
                e.printStackTrace();
                showToast(getString(R.string.common_request_error));
            }

            @Override
            public void onResponse(String resp, int i) {
                waitingDialog.cancel();
                try {
                    JSONObject json = new JSONObject(resp);
                    // Success requires a boolean true in data; optBoolean gives false when it is
                    // missing or of another type.
                    if(json.optBoolean("data")){
                        showToast(getString(R.string.ins_report_success));
                        // The event is posted before finish so the screen that receives it can
                        // refresh for this item.
                        postRefreshEvent();
                        finish();
                    } else {
                        showToast(getString(R.string.ins_report_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.common_request_error));
                }
            }
        });
    }

    private String buildReportJson(String aids) {
        // State 0 is set only by onDanger, which has already inflated the section, so detailEdit
        // is not null here; in state 1 aid and remark are left unset.
        if (reportBean.getState() == 0) {
            reportBean.setAid(aids);
            reportBean.setRemark(detailEdit.getText().toString());
        }

        List<PositionBean> list = new ArrayList<>();
        list.add(reportBean);

        // The server receives a one-element array holding the bean.
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    private void postRefreshEvent() {
        // Posted sticky so a subscriber that registers later still receives it; it carries the
        // item's EQUIPINS_INSID as GIS_ID, plus plan_id and the final state.
        MsgEvent event = new MsgEvent("MSG_PROJPOS_REFRESH");
        event.put("GIS_ID", intent.getStringExtra("EQUIPINS_INSID"));
        event.put("plan_id", reportBean.getPlan_id());
        event.put("state", reportBean.getState());
        MsgEvent.postSticky(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) { // 必须有且至少有一个这样的方法

    }

    @Override
    protected void onDestroy() {
        MsgEvent.unregister(this);
        // Cancelling the dialogs keeps them from outliving the activity's window; either may be
        // null if initComponent never ran.
        if (waitingDialog != null) {
            waitingDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        super.onDestroy();
    }

    /**
     * Opens a tapped attachment by its extension: .jpg or .png in an image viewer, .mp4 in a video
     * player, using file URIs; other paths do nothing.
     */
    private MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener itemClickListener = new MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, String filePath) {
            if (filePath.endsWith(".jpg") || filePath.endsWith(".png")) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, "image/*");
                startActivity(intent);
            } else if (filePath.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            }
        }
    };
}
