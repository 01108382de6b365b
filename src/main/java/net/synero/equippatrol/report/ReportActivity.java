/*
 * Runs one inspection report: it reads the item list and ids from the starting intent and lets the
 * user mark each item normal or dangerous. While any item is dangerous, a report area is shown
 * with a description box and photo, video and audio attachments. Switch changes from
 * PosRecyclerViewAdapter land in onDangerStatus and onNormalStatus, which keep dangerItems keyed
 * by item id and show or hide that area. Media buttons request permissions first and then start
 * camera, recorder or gallery activities. Their results come back to onActivityResult by request
 * code and end up in the media adapter, with images compressed on a background thread first.
 * Submitting without attachments sends the report through the presenter at once; with attachments
 * the files are uploaded first, and submitWithPicIds sends the same report carrying picture ids.
 */
package net.synero.equippatrol.report;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yuyh.library.imgsel.ImgSelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.waterstandardization.common.Config;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.media.ImageCompressRunnable;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.ProgressBarDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.equippatrol.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity<ReportPresenter> implements View.OnClickListener, ImageCompressRunnable.ImageCompressFinishListener, PosRecyclerViewAdapter.SwitchViewStateChangeListener, ReportView, PermissionListener {

    private Intent intent = null;
    private String reportId;
    private String rootUrl;
    private String userId;
    private String equipInsId;
    private String assignUid;

    private RecyclerView posRecyclerView = null;
    private RecyclerView mediaRecyclerView = null;
    /**
     * Stays null until the first danger inflates the ViewStub; detailEdit and the media list exist
     * only after that.
     */
    private View reportView = null;
    private EditText detailEdit = null;

    private PosRecyclerViewAdapter posAdapter = null;
    private MediaRecyclerViewAdapter mediaAdapter = null;


    /**
     * Set by captureImage and read when result 101 returns, because the camera writes to this file
     * and returns no path.
     */
    private Uri photoUri = null;
    private WaittingDialog waitingDialog = null;
    private ProgressBarDialog progressDialog = null;
    /**
     * Maps item id to item for every item currently marked as danger; the keys are the Integer ids
     * from optInt, so all items without an id share the key -1.
     */
    private HashMap dangerItems = new HashMap();


    @Override
    public void initComponent() {
        setContentView(R.layout.ep_activity_report);
        ((Button) findViewById(R.id.btnSubmit)).setOnClickListener(this);
        waitingDialog = new WaittingDialog(this);
        progressDialog = new ProgressBarDialog(this);
        mPresenter = new ReportPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initData() {
        intent = getIntent();
        reportId = intent.getStringExtra("ID");
        // ROOT_URL under APPEXT is the base address for both the file upload and the report
        // upload.
        rootUrl = mApp.optJSONObject("APPEXT").optString("ROOT_URL");
        userId = SPUtils.get(this, "USERID", "").toString();
        equipInsId = intent.getStringExtra("EQUIPINS_INSID");
        assignUid = intent.getStringExtra("ASSIGN_UID");
        setTitle(intent.getStringExtra("NAME"));
        // If the extra does not parse as a JSON array, the exception is only logged and posAdapter
        // is never created.
        try {
            initPosList(new JSONArray(intent.getStringExtra("EQUIPINS_CONTENT")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initPosList(JSONArray items) {
        posRecyclerView = (RecyclerView) findViewById(R.id.posRecView);
        posRecyclerView.setHasFixedSize(true);
        posRecyclerView.setNestedScrollingEnabled(false);
        posRecyclerView.setItemAnimator(new DefaultItemAnimator());
        posRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        posAdapter = new PosRecyclerViewAdapter(items);
        posAdapter.setStateChangeListener(this);
        posRecyclerView.setAdapter(posAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgPic) {
            showPickDialog();
        } else if (id == R.id.imgAudio) {
            // Request codes 1001, 1003 and 1004 choose the action in permissionListener once the
            // permissions are granted; audio needs only RECORD_AUDIO, while video also needs
            // camera and storage.
            requestPermissions(1003, getString(R.string.ep_audio_perm_tips), Manifest.permission.RECORD_AUDIO);
        } else if (id == R.id.imgVideo) {
            requestPermissions(1004, getString(R.string.ep_video_perm_tips), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        } else if (id == R.id.btnSubmit) {
            submit();
        }
    }

    /**
     * 初始化媒体文件的recyclerview
     */
    private void initMediaList() {
        mediaRecyclerView = (RecyclerView) findViewById(R.id.mediaRecView);
        mediaRecyclerView.setHasFixedSize(true);
        mediaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Auto-measure lets the list size itself from its rows, so it grows inside the report area
        // as files are added.
        layoutManager.setAutoMeasureEnabled(true);
        mediaRecyclerView.setLayoutManager(layoutManager);
        mediaAdapter = new MediaRecyclerViewAdapter(new ArrayList<String>());
        mediaAdapter.setOnItemClickListener(itemClickListener);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    /**
     * 为拍照、录像、录音绑定onclick事件
     */
    private void bindClickListeners() {
        // These buttons are bound only after the stub is inflated, so any media action runs with
        // mediaAdapter already created.
        findViewById(R.id.imgPic).setOnClickListener(this);
        findViewById(R.id.imgAudio).setOnClickListener(this);
        findViewById(R.id.imgVideo).setOnClickListener(this);
    }


    /**
     * 弹出选择照片获取方式的对话框
     */
    private void showPickDialog() {
        String items[] = new String[]{getString(R.string.ep_takephoto), getString(R.string.ep_pickpic)};
        // Sheet positions follow this array: 0 takes a photo and 1 picks from the gallery.
        final ActionSheetDialog dialog = new ActionSheetDialog(this, items, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    takePhoto();
                } else if (position == 1) {
                    pickFromGallery();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 申请拍照所需权限
     */
    private void takePhoto() {
        requestPermissions(1001, getString(R.string.ep_takephoto_perm_tips), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 从相册选取多张照片
     */
    private void pickFromGallery() {
        // Gallery results come back under request code 100 as a list of paths.
        ImgSelActivity.startActivity(this, Config.getImgSelConfig(), 100);
    }

    @Override
    public void onDangerStatus(JSONObject item) {
        // Putting the same id again replaces the entry, so an item toggled to danger twice still
        // counts once.
        dangerItems.put(item.optInt("id", -1), item);
        // A ViewStub can be inflated only once, so the first danger inflates it and builds the
        // media list, and later dangers only make the existing view visible again.
        if (reportView == null) {
            reportView = ((ViewStub) findViewById(R.id.viewStubReport)).inflate();
            detailEdit = (EditText) findViewById(R.id.etDetail);
            initMediaList();
            bindClickListeners();
        } else {
            reportView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNormalStatus(JSONObject item) {
        // The area hides only when no danger remains; with two dangers, switching one back to
        // normal leaves it shown.
        dangerItems.remove(item.optInt("id", -1));
        if (dangerItems.keySet().size() == 0 && reportView != null) {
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

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 1001) {
                captureImage();
            } else if (requestCode == 1003) {
                recordAudio();
            } else if (requestCode == 1004) {
                recordVideo();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 1001) {
                if (AndPermission.hasPermission(ReportActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //已经授权
                    showToast(getString(R.string.ep_perm_deny));
                } else {
                    //提示用户开启权限
                    showPermDialog(getString(R.string.ep_photo_perm_deny_tips));
                }
            } else if (requestCode == 1003) {

            } else if (requestCode == 1004) {
                if (AndPermission.hasPermission(ReportActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //已经授权
                    showToast(getString(R.string.ep_perm_deny));
                } else {
                    //提示用户开启权限
                    showPermDialog(getString(R.string.ep_video_perm_deny_tips));
                }
            }
        }
    };


    /**
     * 调用相机拍照
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Photos go to a photos folder at the root of external storage, which is created on first
        // use, and the current millis in the file name give each capture a new file.
        File photosDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "photos");
        if (!photosDir.exists()) {
            photosDir.mkdirs();
        }
        photoUri = Uri.fromFile(new File(photosDir, "IMG" + System.currentTimeMillis() + ".png"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Result code 101 in onActivityResult reads the file back through photoUri.
        startActivityForResult(intent, 101);
    }

    /**
     * 调用摄像机录像
     */
    private void recordVideo() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The recorded video comes back as a Uri in the result data under code 102.
        startActivityForResult(intent, 102);
    }

    /**
     * 录音
     */
    private void recordAudio() {
        // When no app handles the record-sound action, startActivityForResult throws, and a toast
        // reports it instead.
        try {
            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            startActivityForResult(intent, 103);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.ep_patrol_not_find_action));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here, before any branch and before the super call.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 100:
                // Gallery and camera images both go through compressImages, while video and audio
                // files are added as they are.
                compressImages(data.getStringArrayListExtra(ImgSelActivity.INTENT_RESULT));
                break;
            case 101:
                if (photoUri == null) {
                    showToast(getString(R.string.ep_getpic_error));
                    break;
                }
                List<String> path = new ArrayList<>();
                // The camera returns no path when EXTRA_OUTPUT is set, so the file chosen in
                // captureImage is used.
                path.add(photoUri.getPath());
                compressImages(path);
                break;
            case 102:
                if (data == null) {
                    showToast(getString(R.string.ep_getvideo_error));
                    break;
                }
                Uri uri = data.getData();
                // getPathFromUri turns the returned Uri into a file path, so the adapter holds
                // plain paths just like the image rows.
                File videoFile = new File(AndroidUtil.getPathFromUri(this, uri));
                addMediaFile(videoFile);
                break;
            case 103:
                if (data == null) {
                    showToast(getString(R.string.ep_getaudio_error));
                    break;
                }
                Uri audioUri = data.getData();
                File audioFile = new File(AndroidUtil.getPathFromUri(this, audioUri));
                addMediaFile(audioFile);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void compressImages(List<String> paths) {
        // The waiting dialog stays up until the compress runnable calls onCompressSuccess or
        // onCompressError on this activity.
        waitingDialog.show();
        new Thread(new ImageCompressRunnable(this, paths, this)).start();
    }


    @Override
    public void onCompressSuccess(List<String> paths) {
        waitingDialog.cancel();
        mediaAdapter.addFiles(paths);
    }

    @Override
    public void onCompressError(List<String> paths) {
        waitingDialog.cancel();
        showToast(getString(R.string.ep_compresspic_error));
        // After a compress error the toast is shown, and the paths the runnable reports are still
        // added to the list.
        onCompressSuccess(paths);
    }

    private void addMediaFile(File file) {
        // Inserting at the current count appends the file at the end.
        mediaAdapter.insertFile(mediaAdapter.getItemCount(), file.getAbsolutePath());
    }

    private void submit() {
        // mediaAdapter is null until the report area has been inflated, which counts as no
        // attachments.
        int filesCount = mediaAdapter == null ? 0 : mediaAdapter.getItemCount();
        if (filesCount == 0) {
            // The description falls back to an empty string when the report area was never shown.
            mPresenter.uploadReport("", rootUrl, userId, reportId, getUncheckedIds(), getDangerIds(), detailEdit == null || detailEdit.getText() == null ? "" : detailEdit.getText().toString(), equipInsId, assignUid);
        } else {
            // With attachments, only the file upload to annexinfo-upload starts here; the report
            // itself is not sent in this branch.
            mPresenter.uploadFiles(mediaAdapter.getFiles(), rootUrl + "/webapi/api/v1/slgc/public/annexinfo-upload");
        }
    }


    @Override
    public void showLoading() {
        waitingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Both dialogs are closed, so this ends either the waiting state or the upload progress
        // state.
        waitingDialog.cancel();
        progressDialog.cancel();
    }


    public void showProgress() {
        progressDialog.show();
    }

    public void updateProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showMessageRes(int msgId) {
        showToast(getString(msgId));
    }

    @Override
    public void showErrorRes(int msgId) {
        showMsgDialog(getString(msgId));
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Sends the same report as the no-attachment branch of submit, with picIds in place of the
     * empty string.
     */
    public void submitWithPicIds(String picIds) {
        mPresenter.uploadReport(picIds, rootUrl, userId, reportId, getUncheckedIds(), getDangerIds(), detailEdit == null || detailEdit.getText() == null ? "" : detailEdit.getText().toString(), equipInsId, assignUid);
    }

    /**
     * 返回没有隐患的巡检要素的id列表
     */
    private String getUncheckedIds() {
        // Joins with commas each item id that is not in dangerItems: ids 1, 2 and 3 with 2 marked
        // as danger give "1,3", and if every item is a danger the result is "".
        String result = "";
        JSONArray items = posAdapter.getItems();
        if (items != null) {
            int len = items.length();
            int id;
            for (int i = 0; i < len; i++) {
                // An item without an id is read as -1 and matched against the -1 key in
                // dangerItems.
                id = items.optJSONObject(i).optInt("id", -1);
                if (!dangerItems.containsKey(id)) {
                    result += id + ",";
                }
            }
            result = result.length() > 0 ? result.substring(0, result.length() - 1) : result;
        }
        return result;
    }

    /**
     * 返回 已报告的隐患的巡检要素的id列表
     */
    private String getDangerIds() {
        String result = "";
        // The order follows the HashMap's iteration, not the list order, so dangers 4 and 9 may
        // give "4,9" or "9,4".
        Set<Map.Entry<Integer, JSONObject>> entries = dangerItems.entrySet();
        for (Map.Entry entry : entries) {
            result = result + entry.getKey().toString() + ",";
        }
        // The trailing comma is cut off, and an empty map gives "".
        result = result.length() > 0 ? result.substring(0, result.length() - 1) : result;
        return result;
    }

    @Override
    public void onAfterInit(Bundle bundle) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {

    }


    /**
     * Posts a sticky MSG_PROJPOS_REFRESH event whose GIS_ID is the EQUIPINS_INSID extra.
     */
    public void sendRefreshEvent() {
        MsgEvent ev = new MsgEvent("MSG_PROJPOS_REFRESH");
        ev.put("GIS_ID", intent.getStringExtra("EQUIPINS_INSID"));
        MsgEvent.postSticky(ev);
    }

    /**
     * RecyclerView的item点击事件，点击后从手机已安装的应用中选择能打开该文件的应用打开
     */
    private MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener itemClickListener = new MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, String path) {
            // Only .jpg, .png and .mp4 paths open a viewer; clicking any other file does nothing.
            if (path.endsWith(".jpg") || path.endsWith(".png")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                startActivity(intent);
            } else if (path.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Both dialogs are cancelled before destruction so that neither outlives the activity's
        // window.
        if (waitingDialog != null)
            waitingDialog.cancel();
        if (progressDialog != null)
            progressDialog.cancel();
        super.onDestroy();
    }
}
