/*
 * Screen for filing a patrol case report: the user picks a violation type loaded from the server,
 * describes the case, attaches photos, audio and video, and can tick a box to also record how it
 * was handled, with its own text and files. Location and the chosen verifier arrive as MsgEvent
 * bus messages and stay in fields until submit. Before a capture starts, the tapped media icon's
 * view tag is stored in currentTag, and the later result goes to the illegal or deal file list
 * according to that tag. Submitting runs a fixed chain: upload the illegal files and keep their
 * ids, upload the deal files and keep their ids, then post the patrol form with both id lists.
 * Permission results and camera or picker results are routed by numeric request codes in
 * permissionListener and onActivityResult.
 */
package net.synero.waterpolicy;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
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
import java.util.Date;
import java.util.List;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.waterstandardization.common.Config;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.media.ImageCompressRunnable;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.ProgressBarDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterpolicy.person.PersonActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, spinner selection, the deal checkbox, image compression and
 * permission results; the permission callbacks only forward to permissionListener.
 */
public class CaseUploadActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, ImageCompressRunnable.ImageCompressFinishListener, PermissionListener {
    private WaittingDialog waitingDialog = null;
    private ActionSheetDialog actionSheetDialog = null;
    private ProgressBarDialog progressDialog = null;
    private AppCompatSpinner typeSpinner = null;
    /**
     * JSONObject of the chosen violation type; its type_value is sent as illegal_type, or an empty
     * string while it is null.
     */
    private JSONObject selectedType = null;
    private TextView positionText = null;
    private EditText detailEdit = null, dealDetailEdit = null;
    private AppCompatCheckBox dealCheckBox = null;
    /**
     * Handling section inflated from the ViewStub on the first check and kept afterwards, because
     * a ViewStub can be inflated only once; null until then.
     */
    private View dealView = null;
    /**
     * Tag of the last tapped media icon, TAG_ILLEGAL or TAG_DEAL, which decides which list gets
     * the next captured or picked file; an icon without a tag sets it to empty, and results are
     * then dropped.
     */
    private String currentTag = "";
    /**
     * File URI the camera was told to write to, read back for request 101 because the capture
     * result does not carry the path; it is not kept in the saved instance state.
     */
    private Uri photoUri = null;
    private MediaRecyclerViewAdapter illegalAdapter = null, dealAdapter = null;
    /**
     * Comma-separated attachment ids from the two uploads, set in order by onUploaded and sent by
     * submitPatrol.
     */
    private String illegalAids = "", handleAids = "";
    private AMapLocation location = null;
    /**
     * Verifier chosen in PersonActivity, received as an event and kept across recreation through
     * onSaveInstanceState; its origin_id is sent as verify_uid.
     */
    private JSONObject person = null;
    /**
     * Request codes match the requestPermissions calls: 1001 takes a photo, 1003 records audio,
     * 1004 records video.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 1001) {
                openCamera();
            } else if (requestCode == 1003) {
                recordAudio();
            } else if (requestCode == 1004) {
                recordVideo();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // On denial, if the permissions are reported as held, a generic deny toast is shown;
            // otherwise a dialog gives the capture-specific explanation.
            if (requestCode == 1001) {
                if (AndPermission.hasPermission(CaseUploadActivity.this,
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast(getString(R.string.ins_perm_deny));
                } else {
                    showPermDialog(getString(R.string.ins_photo_perm_deny_tips));
                }
            } else if (requestCode == 1003) {
                if (AndPermission.hasPermission(CaseUploadActivity.this,
                        Manifest.permission.RECORD_AUDIO)) {
                    showToast(getString(R.string.ins_perm_deny));
                } else {
                    showPermDialog(getString(R.string.ins_audio_perm_deny_tips));
                }
            } else if (requestCode == 1004) {
                if (AndPermission.hasPermission(CaseUploadActivity.this,
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast(getString(R.string.ins_perm_deny));
                } else {
                    showPermDialog(getString(R.string.ins_video_perm_deny_tips));
                }
            }
        }
    };
    /**
     * Opens a tapped file in an external viewer, with the MIME type chosen from the file
     * extension; a tapped file with any other extension does nothing.
     */
    private MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener itemClickListener = new MediaRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, String path) {
            if (path.endsWith(".jpg") || path.endsWith(".png")) {
                Intent itent = new Intent();
                itent.setAction("android.intent.action.VIEW");
                itent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                startActivity(itent);
            } else if (path.endsWith(".mp4")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
                startActivity(intent);
            } else if (path.endsWith(".mp3") || path.endsWith(".amr")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
                startActivity(intent);
            }
        }
    };

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        // Restores the verifier saved by onSaveInstanceState; a malformed string leaves person
        // null, so submitting without handling opens the person page again.
        if (savedInstanceState != null && savedInstanceState.getString("PERSON") != null) {
            try {
                this.person = new JSONObject(savedInstanceState.getString("PERSON"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.person != null) {
            // Stored as a JSON string because a Bundle cannot hold a JSONObject directly.
            outState.putString("PERSON", this.person.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.case_upload);
        // Registered here and unregistered in onDestroy; location and verifier updates arrive
        // through onEventMainThread.
        MsgEvent.register(this);
        // 绑定控件
        this.typeSpinner = (AppCompatSpinner) findViewById(R.id.illegalTypeSpinner);
        this.positionText = (TextView) findViewById(R.id.tvPos);
        this.detailEdit = (EditText) findViewById(R.id.etIllegalDetail);
        this.dealCheckBox = (AppCompatCheckBox) findViewById(R.id.chbIsDeal);
        this.dealCheckBox.setOnCheckedChangeListener(this);
        // These icons belong to the main section; the deal section has icons with the same ids,
        // bound in setupDealView, and onClick tells them apart only by their view tags.
        findViewById(R.id.imgPhoto).setOnClickListener(this);
        findViewById(R.id.imgAudio).setOnClickListener(this);
        findViewById(R.id.imgVideo).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        // 初始化
        RecyclerView fileList = (RecyclerView) findViewById(R.id.recFileList);
        // The illegal list exists from the start; the deal list is created only when the deal
        // section is shown.
        this.illegalAdapter = new MediaRecyclerViewAdapter(new ArrayList<String>());
        setupRecyclerView(fileList, this.illegalAdapter);
        this.waitingDialog = new WaittingDialog(this);
        this.progressDialog = new ProgressBarDialog(this);
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.ins_wp_upload));
        setBtnSettingIcon(R.mipmap.ins_principal);
        setBtnSettingClickListener(this);
        // Fills the spinner asynchronously; until the response arrives the spinner has no adapter
        // and selectedType stays null.
        loadIllegalTypes();
    }

    /**
     * 初始化多媒体文件列表
     */
    private void setupRecyclerView(RecyclerView recFileList, MediaRecyclerViewAdapter adapter) {
        // Shared by both file lists: each list has its own adapter, but both use the same
        // tap-to-open listener.
        recFileList.setHasFixedSize(true);
        recFileList.setItemAnimator(new DefaultItemAnimator());
        recFileList.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(this.itemClickListener);
        recFileList.setAdapter(adapter);
    }

    /**
     * 从服务器加载违章类别列表
     */
    private void loadIllegalTypes() {
        // 显示等待对话框
        this.waitingDialog.show();
        // The base URL comes from the app's APPEXT config; the key query selects the violation
        // type list.
        final String url = mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v1.1/basic/data?key=s_illegal_type_list";
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // On failure the spinner stays empty, and a report can still be submitted with an
                // empty type.
                showToast(getString(R.string.common_request_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Expects an object whose data field holds the type array; if data is missing
                    // or not an array, TypesAdapter receives null.
                    JSONArray typeList = new JSONObject(response).optJSONArray("data");
                    fillTypeSpinner(typeList);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.common_dataparse_error));
                }
            }

            @Override
            public void onAfter(int id) {
                // onAfter runs after either onResponse or onError, so the waiting dialog closes in
                // both cases.
                waitingDialog.cancel();
            }
        });
    }

    /**
     * 填充适配器
     */
    private void fillTypeSpinner(JSONArray typeList) {
        TypesAdapter adapter = new TypesAdapter(typeList);
        this.typeSpinner.setAdapter(adapter);
        this.typeSpinner.setOnItemSelectedListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {
        // Each update replaces the stored fix, so the submitted coordinates and address are the
        // latest received.
        if (event.getTag().equals("MSG_ONLOCCHANGED")) {
            this.location = (AMapLocation) event.get("AMAPLOCATION");
            if (this.location != null) {
                this.positionText.setText(this.location.getAddress());
            }
        } else if (event.getTag().equals("MSG_SZXC_PERSON")) {
            // The tag matches the MSG_KEY passed to PersonActivity in openPersonPage; an event
            // without a PERSON value sets person back to null.
            this.person = (JSONObject) event.getOrDefault("PERSON", null);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected type is taken from the row view's tag, so TypesAdapter has to tag each row
        // with its JSONObject. It stays null until a selection is made (none when no type was
        // loaded), and submitPatrol then sends an empty type.
        this.selectedType = (JSONObject) view.getTag();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The stub is inflated on the first check only; later checks only make the kept view
            // visible again.
            if (this.dealView == null) {
                this.dealView = ((ViewStub) findViewById(R.id.viewStub)).inflate();
            } else if (this.dealView.getVisibility() == View.GONE) {
                this.dealView.setVisibility(View.VISIBLE);
            }
            this.dealView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_open));
            // Runs on every check and builds a new, empty deal adapter, so files added before the
            // box was unchecked are no longer listed after it is checked again.
            setupDealView(this.dealView);
        } else {
            // Unchecking only hides the section; dealAdapter keeps its files, and
            // uploadFiles(true) still reads them.
            this.dealView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_close));
            this.dealView.setVisibility(View.GONE);
        }
    }

    private void setupDealView(View dealView) {
        // 事件绑定
        dealView.findViewById(R.id.imgPhoto).setOnClickListener(this);
        dealView.findViewById(R.id.imgAudio).setOnClickListener(this);
        dealView.findViewById(R.id.imgVideo).setOnClickListener(this);
        this.dealDetailEdit = (EditText) dealView.findViewById(R.id.etCaseDealDetail);
        RecyclerView fileList = (RecyclerView) dealView.findViewById(R.id.recFileList);
        this.dealAdapter = new MediaRecyclerViewAdapter(new ArrayList<String>());
        setupRecyclerView(fileList, this.dealAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ImageView) {
            // Only image icons update the section tag; other clicks, such as submit, leave
            // currentTag unchanged.
            this.currentTag = v.getTag() == null ? "" : v.getTag().toString();
        }
        if (v.getId() == R.id.imgPhoto) {
            // Photos go through a choice sheet first; audio and video ask for permissions straight
            // away, and capture starts in the permission callback.
            showPickDialog();
        }
        if (v.getId() == R.id.imgAudio) {
            requestPermissions(1003, getString(R.string.ins_audio_perm_tips), Manifest.permission.RECORD_AUDIO);
        }
        if (v.getId() == R.id.imgVideo) {
            requestPermissions(1004, getString(R.string.ins_video_perm_tips),
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO);
        }
        if (v.getId() == R.id.btnSubmit) {
            // Starts the upload chain with the illegal files; onUploaded drives the next steps.
            uploadFiles(false);
        }
        // btnSetting is the title-bar button given this listener in initData.
        if (v.getId() == R.id.btnSetting) {
            openPersonPage();
        }
    }

    // AndPermission hands the results to the request's callback, this activity (BaseActivity.requestPermissions).
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // Forwards the result to permissionListener, which branches on the request code.
        this.permissionListener.onSucceed(requestCode, grantPermissions);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        this.permissionListener.onFailed(requestCode, deniedPermissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns are ignored, including backing out of the camera or recorder.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // Request 100 is the gallery picker started in showPickDialog; the chosen paths
                // come in its result extra.
                ArrayList<String> paths = data.getStringArrayListExtra("result");
                this.waitingDialog.show();
                // Compression runs on a new thread; its result comes back through
                // onCompressSuccess or onCompressError, which add the files to the list chosen by
                // currentTag.
                new Thread(new ImageCompressRunnable(this, paths, this)).start();
                break;
            case 101:
                // photoUri is null if the activity was recreated while the camera was open,
                // because it is not saved.
                if (this.photoUri == null) {
                    showToast(getString(R.string.ins_getpic_error));
                    break;
                }
                List<String> photoPath = new ArrayList<>();
                photoPath.add(photoUri.getPath());
                this.waitingDialog.show();
                new Thread(new ImageCompressRunnable(this, photoPath, this)).start();
                break;
            case 102:
                if (data == null) {
                    showToast(getString(R.string.ins_getvideo_error));
                    break;
                }
                Uri uri = data.getData();
                // Video and audio are not compressed; their content URI is turned into a file path
                // and added directly.
                String videoPath = AndroidUtil.getPathFromUri(this, uri);
                addMediaPath(videoPath);
                break;
            case 103:
                Uri audioUri = data.getData();
                String audioPath = AndroidUtil.getPathFromUri(this, audioUri);
                addMediaPath(audioPath);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 拍照
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Photos are written to a photos folder on external storage, created if missing, under a
        // name built from the current time in milliseconds.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "photos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG" + System.currentTimeMillis() + ".png");
        photoUri = Uri.fromFile(file);
        // 指定拍照后照片的存储路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 101);
    }

    /**
     * 录制音频
     */
    private void recordAudio() {
        // Relies on the system recorder returning the recording's URI in the result data, read for
        // request 103.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        // 直接调系统录音机并获得录音文件的路径，onActivityResult中直接获取
        startActivityForResult(intent, 103);
    }

    /**
     * 录制视频
     */
    private void recordVideo() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, 102);
    }

    /**
     * 根据标识将路径加入到不同的容器中
     */
    private void addMediaPath(String path) {
        // Deal paths can only be requested from icons inside the deal section, so dealAdapter
        // exists by then; an empty tag adds nothing.
        if (this.currentTag.equals("TAG_ILLEGAL")) {
            this.illegalAdapter.addItem(path);
        } else if (this.currentTag.equals("TAG_DEAL")) {
            this.dealAdapter.addItem(path);
        }
    }

    /**
     * 上传文件
     */
    private void uploadFiles(final boolean isDeal) {
        // A verifier is required only when the case is reported without handling; without one, the
        // person page opens and nothing is uploaded.
        if (!this.dealCheckBox.isChecked() && this.person == null) {
            openPersonPage();
            return;
        }
        this.progressDialog.show();
        // 获取路径
        MediaRecyclerViewAdapter adapter = isDeal ? this.dealAdapter : this.illegalAdapter;
        ArrayList<String> paths = null;
        int count = 0;
        if (adapter != null) {
            paths = adapter.getItems();
            count = paths.size();
        }
        // With no files the upload is skipped and the chain goes on with an empty id list; for
        // example, a report with no deal files sends handle_aids as empty.
        if (count == 0) {
            this.progressDialog.cancel();
            onUploaded(isDeal, "");
            return;
        }
        // 上传文件
        String url = mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v1/slgc/public/annexinfo-upload";
        PostFormBuilder builder = OkHttpUtils.post().tag(this).url(url);
        for (int i = 0; i < count; i++) {
            File file = new File(paths.get(i));
            // All files go into one multipart request under the same field name, file.
            builder.addFile("file", file.getName(), file);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // A failed upload ends the chain: no further upload or submit runs, and ids from
                // earlier steps stay in their fields.
                showToast(getString(R.string.common_request_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // The response becomes the id list for this stage, which then starts the next
                // stage.
                onUploaded(isDeal, buildIdList(response));
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // progress is a fraction, so 0.42 is shown as 42.
                progressDialog.setProgress((int)(progress * 100));
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                progressDialog.cancel();
            }
        });
    }

    /**
     * 打开人员信息信息选择界面
     */
    private void openPersonPage() {
        Intent it = new Intent(this, PersonActivity.class);
        // This key comes back as the event tag that onEventMainThread matches to store the chosen
        // person.
        it.putExtra("MSG_KEY", "MSG_SZXC_PERSON");
        it.putExtra("ROOT_URL", mApp.optJSONObject("APPEXT").optString("ROOT_URL"));
        startActivity(it);
    }

    /**
     * 从文件上传的返回结果中构造id列表,以逗号分割
     */
    private String buildIdList(String response) {
        String idStr = "";
        try {
            // Expects a JSON array of objects with an id field. For [{"id":5},{"id":9}] the loop
            // builds "5,9," and the trailing comma is then cut, giving "5,9". A missing id gives
            // 0, and if parsing fails or an element is not an object, the ids read so far are
            // kept.
            JSONArray array = new JSONArray(response);
            for (int i = 0, count = array.length(); i < count; i++) {
                JSONObject o = array.optJSONObject(i);
                idStr += o.optInt("id") + ",";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strips the comma only when something was added; an empty array leaves the empty string.
        if (idStr.length() > 1) {
            idStr = idStr.substring(0, idStr.length() - 1);
        }
        return idStr;
    }

    /**
     * 文件上传完成回调方法
     *
     * @param ids    逗号分割
     */
    private void onUploaded(boolean isDeal, String ids) {
        if (isDeal) {
            // Second stage: keep the deal ids and post the form.
            this.handleAids = ids;
            submitPatrol();
        } else {
            // First stage: keep the illegal ids, then start the deal upload.
            this.illegalAids = ids;
            uploadFiles(true);
        }
    }

    /**
     * 提交巡查信息
     */
    private void submitPatrol() {
        // Checked only after both uploads, so without a location fix the files are already
        // uploaded but no report is posted.
        if (this.location == null) {
            showToast(getString(R.string.ins_wp_no_location));
            return;
        }
        this.waitingDialog.show();
        String url = mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v1/slgc/patrol/water/patrol-upload";
        // wid falls back to -1 when the GISID extra is missing, and patrol_uid falls back to an
        // empty string when no user id is stored; handle_content is empty while the deal section
        // has never been shown.
        OkHttpUtils.post().tag(this).url(url)
                .addParams("wid", getIntent().getIntExtra("GISID", -1) + "")
                .addParams("patrol_tm", DateUtil.formatDate(new Date(), null))
                .addParams("patrol_uid", SPUtils.get(this, "USERID", "").toString())
                .addParams("verify_uid", this.person == null ? "" : this.person.optString("origin_id"))
                .addParams("lgtd_origin", this.location.getLongitude() + "")
                .addParams("lttd_origin", this.location.getLatitude() + "")
                .addParams("illegal_type", this.selectedType == null ? "" : this.selectedType.optString("type_value"))
                .addParams("uplod_address", this.location.getAddress())
                .addParams("illegal_content", this.detailEdit.getText() == null ? "" : this.detailEdit.getText().toString())
                .addParams("illegal_aids", this.illegalAids)
                .addParams("is_handle", this.dealCheckBox.isChecked() ? "1" : "0")
                .addParams("handle_content", this.dealDetailEdit == null ? "" : this.dealDetailEdit.getText() == null ? "" : this.dealDetailEdit.getText().toString())
                .addParams("handle_aids", this.handleAids)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                showToast(getString(R.string.common_request_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Success means the response's data field is true; a missing data field counts
                    // as failure, and the screen stays open.
                    boolean success = result.optBoolean("data");
                    if (success) {
                        showToast(getString(R.string.ins_report_success));
                        // The screen closes only on success; submitting again after a failure runs
                        // the whole chain, including both uploads, again.
                        finish();
                    } else {
                        showToast(getString(R.string.ins_report_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.common_dataparse_error));
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                waitingDialog.cancel();
            }
        });
    }

    private void showPickDialog() {
        // Item 0 takes a photo once the camera and storage permissions are granted; item 1 opens
        // the multi-image picker with request code 100.
        String[] bottomItems = {getString(R.string.ins_takephoto), getString(R.string.ins_pickpic)};
        this.actionSheetDialog = new ActionSheetDialog(this, bottomItems, null);
        this.actionSheetDialog.isTitleShow(false).show();
        this.actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    requestPermissions(1001, getString(R.string.ins_takephoto_perm_tips),
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (position == 1) {
                    ImgSelActivity.startActivity(CaseUploadActivity.this, Config.getImgSelConfig(), 100);
                }
                // The sheet is dismissed after either choice.
                actionSheetDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus so no events reach this screen after it is destroyed,
        // then closes any dialogs with superDismiss.
        MsgEvent.unregister(this);
        if (this.actionSheetDialog != null) {
            this.actionSheetDialog.superDismiss();
        }
        if (this.waitingDialog != null) {
            this.waitingDialog.superDismiss();
        }
        if (this.progressDialog != null) {
            this.progressDialog.superDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCompressSuccess(List<String> paths) {
        // Compressed paths go to the list of the section tapped last; with no recognised tag they
        // are dropped.
        this.waitingDialog.cancel();
        if (this.currentTag.equals("TAG_ILLEGAL")) {
            this.illegalAdapter.addItems(paths);
        } else if (this.currentTag.equals("TAG_DEAL")) {
            this.dealAdapter.addItems(paths);
        }
    }

    @Override
    public void onCompressError(List<String> paths) {
        showToast(getString(R.string.ins_compresspic_error));
        // On failure the uncompressed paths are added instead, so the files are still attached;
        // onCompressSuccess already closes the dialog.
        this.onCompressSuccess(paths);
        this.waitingDialog.cancel();
    }
}
