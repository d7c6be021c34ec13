/*
 * Runs the camera only between resume and pause while the camera permission is held, shows its
 * preview on a SurfaceView, and decodes frames one at a time until a QR code is found. The camera
 * and the surface can become ready in either order, so whichever comes second attaches the preview
 * display. Cancelling the permission dialog closes the page.
 */
package cn.midaria.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.midaria.R;
import cn.midaria.util.PermissionUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫码充电：从相机预览帧（NV21）中识别二维码，以 "result" 和结果码 105 返回识别出的文字
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final int RESULT_SCAN = 105;

    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private Camera camera;
    private Camera.Size previewSize;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mipca_capture;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        super.initViews();
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        toolbar.setTitle(R.string.scan_charge);
        // If the permission is already held, onPermissionGranted runs during this call and opens
        // the camera; the later onResume call is harmless because openCamera returns early while a
        // camera is open.
        requestPermissions(Manifest.permission.CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The frame callback is cleared before release so that no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPermissionGranted(String permission) {
        super.onPermissionGranted(permission);
        openCamera();
    }

    @Override
    public void onPermissionRecheck() {
        super.onPermissionRecheck();
        requestPermissions(Manifest.permission.CAMERA);
    }

    @Override
    public void onPermissionsCancelled() {
        super.onPermissionsCancelled();
        finish();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast(this, "无法打开相机");
            finish();
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        // Rotates only what is shown; preview frame bytes keep the sensor orientation, and those
        // are what decode receives.
        camera.setDisplayOrientation(90);
        if (hasSurface) {
            setPreviewDisplay();
        }
        // One-shot, so only one frame is decoded at a time; onPreviewFrame re-arms it after each
        // miss.
        camera.setOneShotPreviewCallback(this);
        camera.startPreview();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** 每次取一帧识别，未识别出时再取下一帧 */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        String text = decode(data, previewSize.width, previewSize.height);
        if (text == null) {
            // The camera may have been released in onPause, so the callback is re-armed only while
            // one is open.
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
            return;
        }
        Intent result = new Intent();
        result.putExtra("result", text);
        setResult(RESULT_SCAN, result);
        finish();
    }

    private String decode(byte[] yuv, int width, int height) {
        // Uses the whole frame: the leading width*height bytes of an NV21 frame are its luminance
        // plane, which is all QR decoding needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every attempt, hit or miss, so state from one frame does not carry into
            // the next.
            reader.reset();
        }
    }
}
