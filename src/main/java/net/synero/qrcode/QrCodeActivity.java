/*
 * Opens the camera while the screen is resumed and allowed to, shows the preview on the surface
 * view and hands each preview frame to a ZXing QR reader. The first decoded text ends scanning:
 * the camera is released, the text is posted as a MSG_QRCODE_CALLBACK event and the screen closes.
 * Camera and surface may come up in either order: openCamera attaches a holder that surfaceCreated
 * has already stored, otherwise surfaceCreated attaches it later. onPause releases the camera and
 * onResume opens it again unless a result was found.
 */
package net.synero.qrcode;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;

import java.util.List;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.waterstandardization.R;

/**
 * 扫描二维码：相机预览中识别二维码，结果以MSG_QRCODE_CALLBACK事件发给打开本界面的模块后关闭。
 * QRCODE_EVENT 11(设备巡查)、13(物业巡查) 的结果键为 device_id，12(日常养护) 为 postion_id；
 * 从菜单打开(没有 QRCODE_EVENT)时另以提示显示扫到的内容。
 */
@Route(path = "/qrCode/common")
public class QrCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only between a successful openCamera and releaseCamera.
     */
    private Camera camera = null;
    /**
     * onPreviewFrame takes the frame width and height from this.
     */
    private Camera.Size previewSize = null;
    // 已创建的预览画面，没有时相机先开始预览，画面创建后再接上
    private SurfaceHolder surfaceHolder = null;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private boolean permAsked = false;
    /**
     * Set once on the first decode; after that, frames are ignored and the camera is not reopened.
     */
    private boolean scanned = false;

    @Override
    public void initComponent() {
        setContentView(R.layout.qrcode_activity);
        ((SurfaceView) findViewById(R.id.qrSurface)).getHolder().addCallback(this);
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.qrcode_title));
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
            openCamera();
        } else if (!permAsked) {
            // 只请求一次：授权后界面重新onResume时打开相机，拒绝时由onCameraDenied关闭界面
            permAsked = true;
            requestPermissions(1006, getString(R.string.qrcode_perm_tips), Manifest.permission.CAMERA);
        }
    }

    @PermissionNo(1006)
    private void onCameraDenied(List<String> deniedPermissions) {
        showToast(getString(R.string.qrcode_perm_deny));
        finish();
    }

    private void openCamera() {
        // Guards against a second open on repeated onResume calls and against reopening after a
        // scan.
        if (camera != null || scanned) {
            return;
        }
        // If the camera is busy or refuses the parameters, whatever was opened is released and the
        // screen closes with a message.
        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous focus is set only where the camera lists it; otherwise the default mode
            // stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // Read back from the camera after setParameters, because the frame size must match the
            // frames actually delivered.
            previewSize = camera.getParameters().getPreviewSize();
            // 界面为竖屏，后置相机画面需转90度
            camera.setDisplayOrientation(90);
            // Set before startPreview so that the first frames already reach onPreviewFrame.
            camera.setPreviewCallback(this);
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            showToast(getString(R.string.qrcode_camera_error));
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored even without a camera, so a later openCamera can attach it.
        surfaceHolder = holder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so openCamera never attaches a destroyed surface.
        surfaceHolder = null;
    }

    /**
     * 预览帧为NV21格式，前 width*height 字节即亮度数据，直接交给zxing识别；识别不出则等下一帧。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames shorter than width*height bytes lack the full luminance plane; at 640x480 that
        // plane is 307200 bytes.
        if (scanned || previewSize == null || data == null || data.length < previewSize.width * previewSize.height) {
            return;
        }
        String text;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                    0, 0, previewSize.width, previewSize.height, false);
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return;
        } finally {
            // Runs on success and failure alike, so no state from one attempt carries into the
            // next.
            reader.reset();
        }
        scanned = true;
        releaseCamera();
        // 0 means the screen was opened without QRCODE_EVENT.
        int event = getIntent().getIntExtra("QRCODE_EVENT", 0);
        if (event == 0) {
            showToast(text);
        }
        MsgEvent msgEvent = new MsgEvent("MSG_QRCODE_CALLBACK");
        // Event 12 gets the key postion_id; every other value, 0 included, gets device_id.
        msgEvent.put(event == 12 ? "postion_id" : "device_id", text);
        MsgEvent.post(msgEvent);
        finish();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, so the camera is free while the screen is in the
        // background.
        releaseCamera();
        super.onPause();
    }
}
