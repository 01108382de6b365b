/*
 * Screen for reporting a patrol: it lists checkpoints with danger switches, and once any
 * checkpoint is marked danger it reveals a form for details and media files, then submits
 * everything through the presenter. initComponent attaches the presenter and loads patrol data;
 * showCheckpoints builds the checkpoint adapter with this activity as its state listener, and the
 * listener callbacks keep checkedItems, the danger set keyed by check id. Media buttons first
 * request permissions under codes 1001, 1003 and 1004, whose results pass through onSucceed and
 * onFailed to permissionListener, which starts the capture. Captured files return in
 * onActivityResult and are added, images after compression, to the media list read at submit.
 */
package net.synero.waterpatrol.report;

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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.dbmodel.PatrolPoint;
import net.synero.baselibrary.media.ImageCompressRunnable;
import net.synero.baselibrary.media.MultiMediaUtil;
import net.synero.baselibrary.service.LocationService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.widget.dialog.ProgressBarDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterpatrol.R;
import net.synero.waterpatrol.history.HisReportActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 问题上报Activity
 */
@Route(path = "/waterPartrol/report")
public class ReportActivity extends BaseActivity<ReportPresenter> implements View.OnClickListener,
        ImageCompressRunnable.ImageCompressFinishListener, PosRecyclerViewAdapter.SwitchViewStateChangeListener, ReportView,
        PermissionListener {

    /**
     * Holds the launch extras (ID, GIS_ID, PATROL_TYPE, CELL_ID, NAME) read again at submit and
     * when opening history.
     */
    private Intent launchIntent = null;
    /**
     * Stays null until the first danger selection inflates the report stub; detailEdit and
     * mediaAdapter are set at the same time, which is why submit checks them for null.
     */
    private View formView = null;
    private EditText detailEdit = null; //详细信息
    private PosRecyclerViewAdapter posAdapter = null; //巡检点adapter
    private MediaRecyclerViewAdapter mediaAdapter = null; //多媒体文件adapter

    /**
     * Set just before the camera starts; case 101 reads the photo's path from it because the
     * capture writes to this uri. If it is null there, an error toast is shown instead.
     */
    private Uri photoUri = null;

    private WaittingDialog waittingDialog = null;
    private ProgressBarDialog progressDialog = null;

    /**
     * Raw map from Integer check_id (-1 when absent) to the row's JSON object. A repeated put for
     * the same row overwrites, so the key count is the number of distinct danger rows; it drives
     * the form animations and the all-normal flag sent on submit.
     */
    private HashMap checkedItems = new HashMap();

    private MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener mediaClickListener = new MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, final String filePath) {
            if (filePath.endsWith(".jpg") || filePath.endsWith(".png")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, "image/*");
                startActivity(intent);
            } else if (filePath.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            } else if (filePath.endsWith(".mp3") || filePath.endsWith(".amr")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "audio/*");
                startActivity(intent);
            }
        }
    };
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 1001 takes a photo, 1003 records audio and 1004 records video; other codes are
            // ignored.
            if (requestCode == 1001) {
                capturePhoto();
            } else if (requestCode == 1003) {
                recordAudio();
            } else if (requestCode == 1004) {
                captureVideo();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 1001) {
                // For each code, if the permissions are reported as held anyway only a short
                // denial toast shows; otherwise a dialog explains why this media type needs them.
                if (AndPermission.hasPermission(ReportActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                //用户选择不再显示权限
                {
                    showToast(getString(R.string.wp_perm_deny));
                } else {
                    showPermDialog(getString(R.string.wp_photo_perm_deny_tips));
                }
            } else if (requestCode == 1003) {
                if (AndPermission.hasPermission(ReportActivity.this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                //用户选择不再显示权限
                {
                    showToast(getString(R.string.wp_perm_deny));
                } else {
                    showPermDialog(getString(R.string.wp_audio_perm_deny_tips));
                }
            } else if (requestCode == 1004) {
                if (AndPermission.hasPermission(ReportActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                //用户选择不再显示权限
                {
                    showToast(getString(R.string.wp_perm_deny));
                } else {
                    showPermDialog(getString(R.string.wp_video_perm_deny_tips));
                }
            }
        }
    };

    @Override
    public void initComponent() {
        // Registered before loading so MSG_ONLOADSUCCESS reaches onEventMainThread; onDestroy
        // unregisters.
        MsgEvent.register(this);
        setContentView(R.layout.wp_activity_report);
        launchIntent = getIntent();
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        // Both dialogs exist before the presenter loads, so the loading and progress callbacks
        // have something to show.
        waittingDialog = new WaittingDialog(this);
        progressDialog = new ProgressBarDialog(this);

        mPresenter = new ReportPresenter();
        // The view is attached before loadPatrolData so any callbacks the load makes reach this
        // activity.
        mPresenter.attachView(this);
        mPresenter.loadPatrolData(launchIntent, this);
    }


    @Override
    public void initData() {
        setBtnSettingIcon(R.mipmap.wp_history);
        setTitle(launchIntent.getStringExtra("NAME"));
        setBtnSettingClickListener(this);
    }

    /***
     * 绑定音频、图频、视频上报按钮
     */
    private void bindMediaButtons() {
        this.findViewById(R.id.imgPic).setOnClickListener(this);
        this.findViewById(R.id.imgAudio).setOnClickListener(this);
        this.findViewById(R.id.imgVideo).setOnClickListener(this);
    }

    /***
     * 初始化音频、视频、图片文件列表
     */
    private void initMediaList() {
        // The media RecyclerView is in the stub's layout, so this only works after the stub is
        // inflated in onDangerSelected.
        RecyclerView filesRecyclerView = (RecyclerView) findViewById(R.id.mediaRecView);
        filesRecyclerView.setHasFixedSize(true);
        filesRecyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置Item默认动画，加也行不加也行
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(this)); // 布局管理器。

        // Starts empty; the adapter keeps this list, and getItems hands the same list to submit.
        mediaAdapter = new MediaRecyclerViewAdapter(new ArrayList<String>());
        mediaAdapter.setItemClickListener(mediaClickListener);
        filesRecyclerView.setAdapter(mediaAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Pictures go through a take/pick chooser first; audio and video go straight to a
        // permission request and continue in permissionListener.onSucceed. Video asks for camera,
        // storage and audio together.
        if (id == R.id.imgPic) {
            showPhotoChooser();
        } else if (id == R.id.imgAudio) {
            requestPermissions(1003, getString(R.string.wp_audio_perm_tips), Manifest.permission.RECORD_AUDIO);
        } else if (id == R.id.imgVideo) {
            requestPermissions(1004, getString(R.string.wp_video_perm_tips),
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        } else if (id == R.id.btnSubmit) {
            // The last known location is used; without one, both coordinates are sent as "0".
            AMapLocation curr = LocationService.lastLocation;
            // The all-normal flag is true only when no danger row is selected; e.g. danger rows
            // with check ids 3 and 7 give keys 3 and 7 and the flag false. Details are empty and
            // media null while the form has never been shown.
            mPresenter.submitPatrol(mApp, launchIntent.getStringExtra("ID"), launchIntent.getStringExtra("GIS_ID"), launchIntent.getStringExtra("PATROL_TYPE"), launchIntent.getStringExtra("CELL_ID"), launchIntent.getStringExtra("NAME"), checkedItems.keySet().size() == 0, detailEdit == null ? "" : detailEdit.getText() + "",
                    //lng
                    curr == null ? "0" : curr.getLongitude() + "",
                    //lat
                    curr == null ? "0" : curr.getLatitude() + "",
                    //unchecked ids
                    mPresenter.joinUncheckedIds(posAdapter.getData(), checkedItems),
                    mPresenter.joinMapKeys(checkedItems),
                    mediaAdapter == null ? null : mediaAdapter.getItems());
        } else if (id == R.id.btnSetting) {
            //进入历史查询页面
            Intent intent = new Intent(ReportActivity.this, HisReportActivity.class);
            // The history screen gets the same ID, CELL_ID and NAME plus the module config and
            // user info as strings.
            intent.putExtra("ID", launchIntent.getStringExtra("ID"));
            intent.putExtra("CELL_ID", launchIntent.getStringExtra("CELL_ID"));
            intent.putExtra("NAME", launchIntent.getStringExtra("NAME"));
            intent.putExtra("MODULECONFIG",mApp.toString());
            intent.putExtra("USER_INFO", mUserInfo.toString());
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msg) {
        // After a local data upload, this page is closed (closeView finishes it) so it gets
        // reopened with fresh data.
        if (msg.getTag().equals("MSG_ONLOADSUCCESS")) {
            showToast("本地数据上传成功，请重新打开当前页面！");
            closeView();
        }
    }

    /***
     * 弹出照片选择方式对话框，如拍照、相册选取等
     */
    private void showPhotoChooser() {
        final String[] choseBtn = {getString(R.string.wp_takephoto), getString(R.string.wp_pickpic)};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, choseBtn, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Option 0 takes a photo after the permission check, option 1 opens the image
                // picker; the sheet is dismissed after either tap.
                if (position == 0) {
                    requestPhotoPermission();
                } else if (position == 1) {
                    pickImageFromGallery();
                }
                dialog.dismiss();
            }
        });
    }

    private void requestPhotoPermission() {
        requestPermissions(1001, getString(R.string.wp_takephoto_perm_tips),
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /***
     * 从手机图片库中选择图片
     */
    private void pickImageFromGallery() {
        MultiMediaUtil.openImagePicker(this);
    }

    /***
     * 压缩图片，单独一个线程来处理
     *
     * @param pictureList
     */
    private void compressImages(List<String> pictureList) {
        // The waiting dialog opened here is cancelled in onCompressSuccess or onCompressError,
        // since this activity is passed as the finish listener.
        waittingDialog.show();
        new Thread(new ImageCompressRunnable(this, pictureList, this)).start();
    }

    // AndPermission hands the results to the request's callback, this activity
    // (BaseActivity.requestPermissions); they go on to permissionListener with the same request code.
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        permissionListener.onSucceed(requestCode, grantPermissions);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        permissionListener.onFailed(requestCode, deniedPermissions);
    }

    /***
     * 录音
     */
    private void recordAudio() {
        Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        try {
            // With no app for RECORD_SOUND_ACTION the start throws, and the catch shows a
            // not-found toast instead of crashing.
            startActivityForResult(audioIntent, 103);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.wp_patrol_not_find_action));
        }
    }

    /***
     * 启动手机摄像头，进行拍照
     */
    private void capturePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        //prepare for photo
        File picPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "photos");
        // The photos folder on external storage is created if absent; the file is named IMG, then
        // the current millisecond time, then .png.
        if (!picPath.exists()) {
            picPath.mkdirs();
        }
        photoUri = Uri.fromFile(new File(picPath, "IMG" + System.currentTimeMillis() + ".png"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 101);
    }

    /***
     * 启动摄像头，进行录像
     */
    private void captureVideo() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // No output uri is given, so case 102 takes the path from the returned intent's data uri.
        startActivityForResult(intent, 102);
    }

    /**
     * Results other than RESULT_OK return at once, skipping both the switch and
     * super.onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //after pic was chosen
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            //pick for image
            case 100:
                // This activity is the finish listener, so the dialog shown here is closed in the
                // compress callbacks.
                waittingDialog.show();
                MultiMediaUtil.compressPickedImages(this, data, this);
                break;
            //take for image
            case 101:
                if (photoUri == null) {
                    showToast(getString(R.string.wp_getpic_error));
                    break;
                }
                List<String> taken = new ArrayList<>();
                // photoUri is a file uri, so getPath is the file system path of the photo.
                taken.add(photoUri.getPath());
                compressImages(taken);
                break;
            //record for video
            case 102:
                if (data == null) {
                    showToast(getString(R.string.wp_getvideo_error));
                    break;
                }
                // addItem drops a null or empty path, so a lookup that yields none adds no row.
                String videoPath = AndroidUtil.getPathFromUri(this, data.getData());
                addMediaFile(videoPath);
                break;
            //record for audio
            case 103:
                if (data == null) {
                    showToast(getString(R.string.wp_getaudio_error));
                    break;
                }
                String audioPath = AndroidUtil.getPathFromUri(this, data.getData());
                addMediaFile(audioPath);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 添加媒体文件到上报列表中
     *
     * @param filePath 原始文件路径
     */
    private void addMediaFile(String filePath) {
        // mediaAdapter exists only after the form is inflated; the buttons that start captures
        // live in that form, so their results come after it.
        mediaAdapter.addItem(filePath);
    }

    @Override
    public void onDangerSelected(JSONObject object) {
        // Each bind of a danger row calls this again; the put overwrites, and rows without
        // check_id all share key -1.
        checkedItems.put(object.optInt("check_id", -1), object);
        // The form is inflated once; its edit box, media list and media buttons can only be found
        // after inflation.
        if (formView == null) {
            formView = ((ViewStub) findViewById(R.id.viewStubReport)).inflate();
            detailEdit = (EditText) findViewById(R.id.etDetail);
            initMediaList();
            bindMediaButtons(); //init buttons
        }
        // The open animation runs whenever the map holds one key after the put, e.g. on the first
        // danger row, and again if that row is reported a second time.
        if (checkedItems.keySet().size() == 1) {
            formView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_open));
        }
    }

    @Override
    public void onNormalSelected(JSONObject object) {
        // Removing an absent key does nothing; e.g. normal rows bound before any danger selection
        // find an empty map and formView null, and return.
        checkedItems.remove(object.optInt("check_id", -1));
        if (checkedItems.keySet().size() == 0) {
            if (formView == null) {
                return;
            } else {
                // The close animation runs only when the last danger row is cleared and the form
                // exists.
                formView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_close));
            }
        }
    }


    @Override
    public void showSubmitSuccess() {
        // Posts a refresh event carrying the launch GIS_ID.
        MsgEvent msg = new MsgEvent("MSG_PROJPOS_REFRESH");
        msg.put("GIS_ID", launchIntent.getStringExtra("GIS_ID"));
        MsgEvent.postSticky(msg);
    }

    @Override
    public void showLoading(int messageId) {
        // The null check covers calls before initComponent creates the dialog.
        if (waittingDialog != null) {
            waittingDialog.setMessage(getString(messageId));
            waittingDialog.show();
        }
    }

    @Override
    public void showLoading() {
        if (waittingDialog != null) {
            waittingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (waittingDialog != null) {
            waittingDialog.cancel();
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showMessageRes(int messageId) {
        showToast(getString(messageId));
    }

    @Override
    public void showErrorRes(int messageId) {
        // Errors appear in a dialog, while showMessage and showMessageRes use toasts.
        showMsgDialog(getString(messageId));
    }

    /***
     * 关闭当前页面
     */
    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void showCheckpoints(JSONArray array,PatrolPoint p) {
        // Plays the item_ins sound, then builds the checkpoint list with nested scrolling off.
        startSoundService(R.raw.item_ins);
        //init patrol points
        RecyclerView posRecyclerView = (RecyclerView) findViewById(R.id.posRecView);
        posRecyclerView.setHasFixedSize(true);  // 如果Item够简单，高度是确定的，打开FixSize将提高性能
        posRecyclerView.setNestedScrollingEnabled(false);
        posRecyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置Item默认动画，加也行不加也行
        posRecyclerView.setLayoutManager(new LinearLayoutManager(this)); // 布局管理器。
        // Passing p selects the hidden-id mode; null keeps the is_safe mode.
        posAdapter = new PosRecyclerViewAdapter(array, p);
        // The listener is set before setAdapter because binding reports each row's state; without
        // it, rows that load as danger would never reach checkedItems.
        posAdapter.setStateListener(this);
        posRecyclerView.setAdapter(posAdapter);
    }

    @Override
    public void showProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    @Override
    public void hideUploadProgress() {
        progressDialog.cancel();
    }

    @Override
    public void showUploadProgress() {
        progressDialog.show();
    }

    @Override
    public void onCompressSuccess(List<String> list) {
        waittingDialog.cancel();
        // All compressed paths are added in one range insert after the dialog closes.
        mediaAdapter.addItems(list);
    }

    @Override
    public void onCompressError(final List<String> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waittingDialog.cancel();
                showMessage(getString(R.string.wp_compresspic_error));
                // On error the list is still added as given, after the error message.
                onCompressSuccess(list);
            }
        });
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters only when still registered, matching the register in initComponent.
        if (MsgEvent.isRegistered(this)) {
            MsgEvent.unregister(this);
        }

        if (progressDialog != null) {
            // superDismiss is used for both dialogs before the base class is destroyed.
            progressDialog.superDismiss();
        }

        if (waittingDialog != null) {
            waittingDialog.superDismiss();
        }
        super.onDestroy();
    }
}
