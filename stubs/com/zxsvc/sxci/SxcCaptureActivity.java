/*
 * The camera is used only between onResume and onPause. onResume opens it, registers this activity
 * for preview frames and binds the surface before starting the preview. onPause undoes these steps
 * in reverse, so onPreviewFrame never sees a released camera.
 */
package com.zxsvc.sxci;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import unnamed.BeepManager;
import unnamed.ZxingConfig;

/**
 * Replacement for the outside scanning library's capture screen, which no package registry
 * serves. It shows the camera preview under a scan frame drawn in the colours of the "zxingConfig"
 * extra, and decodes each preview frame with ZXing. The first decode gives the configured
 * feedback and finishes with RESULT_OK and the text as "codedContent"; back finishes with
 * RESULT_CANCELED.
 */
public class SxcCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public Camera camera;
    private ZxingConfig config;
    private BeepManager feedback;
    private SurfaceView preview;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        feedback = new BeepManager(this, config.beep, config.vibrate);
        feedback.prepare();
        FrameLayout root = new FrameLayout(this);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        root.addView(new ScanFrame(this));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // The surface is bound by hand because on a later resume it already exists and
        // surfaceCreated is not called again. On the first start the validity check skips this
        // call, and the holder's callback binds the surface once it is created.
        surfaceCreated(preview.getHolder());
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        feedback.close();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            feedback.playBeepAndVibrate();
            setResult(RESULT_OK, new Intent().putExtra("codedContent", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }

    /**
     * The scan frame: a centred square with its lines, corners and a scan line in the config's
     * colours.
     */
    private class ScanFrame extends View {
        private final Paint paint = new Paint();

        ScanFrame(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float side = Math.min(getWidth(), getHeight()) * 0.7f;
            float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            float corner = side / 8;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(color(config.frameLineColor));
            canvas.drawRect(left, top, left + side, top + side, paint);
            paint.setStrokeWidth(8);
            paint.setColor(color(config.cornerColor));
            float[] xs = {left, left + side}, ys = {top, top + side};
            for (float x : xs) {
                for (float y : ys) {
                    float dx = x == left ? corner : -corner, dy = y == top ? corner : -corner;
                    canvas.drawLine(x, y, x + dx, y, paint);
                    canvas.drawLine(x, y, x, y + dy, paint);
                }
            }
            paint.setStrokeWidth(4);
            paint.setColor(color(config.scanLineColor));
            canvas.drawLine(left, top + side / 2, left + side, top + side / 2, paint);
        }

        private int color(int id) {
            return getResources().getColor(id);
        }
    }
}
