/*
 * A surface view inside a bordered frame is built once in the constructor; show() opens a camera,
 * sets its orientation, adds the frame as an overlay window and registers for configuration
 * changes, and hide() undoes these and releases the camera. The preview starts only from the
 * surface callback, once the window's surface exists, and stops when that surface is destroyed.
 * The shown flag turns repeated show and hide calls into no-ops.
 */
package app.trtc.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A small floating window over other apps showing the front camera while the screen is shared, so the presenter
 * appears in the shared picture. Creating it opens nothing; show() needs the overlay permission and a camera, and
 * while shown the receiver turns the preview with the screen.
 */
public class FloatingCameraView {
    /**
     * Set by show() and cleared by hide(); the surface callbacks and turnPreview check it for null
     * before use.
     */
    public Camera camera;
    public Context context;
    /**
     * Calls turnPreview on each configuration change while shown; registered in show() and
     * unregistered in hide().
     */
    public BroadcastReceiver receiver;
    private final WindowManager windowManager;
    private final FrameLayout frame;
    /**
     * A second show returns true without opening another camera, and a hide while hidden does
     * nothing.
     */
    private boolean shown;

    public FloatingCameraView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // show() opens the camera before adding the window, so it is normally set by the
                // time the surface is created.
                try {
                    if (camera != null) {
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (camera != null) {
                    camera.stopPreview();
                }
            }
        });
        // A plain rounded frame around the picture.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.BLACK);
        border.setStroke(dp(2), Color.WHITE);
        border.setCornerRadius(dp(8));
        frame = new FrameLayout(context);
        frame.setBackground(border);
        // The 2 dp padding keeps the white stroke visible around the picture.
        frame.setPadding(dp(2), dp(2), dp(2), dp(2));
        frame.addView(preview);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                turnPreview();
            }
        };
    }

    /** False when the overlay is not allowed or no camera can be opened. */
    public boolean show() {
        if (shown) {
            return true;
        }
        if (!Settings.canDrawOverlays(context)) {
            return false;
        }
        // The last front-facing camera found wins; with none, camera 0 is used.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        try {
            // Camera.open throws RuntimeException when the camera cannot be opened; show then
            // reports false with no window added and no receiver registered.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            return false;
        }
        // Orientation is set before the window and surface exist, so the first preview frame is
        // already turned.
        turnPreview();
        // A 90 by 120 dp overlay that takes no focus and lets touches outside it reach the windows
        // below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(dp(90), dp(120),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Pinned to the top end corner of the screen.
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(frame, params);
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        shown = true;
        return true;
    }

    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        // stopPreview is called here as well as from the surface callback, and release frees the
        // camera for other users.
        windowManager.removeView(frame);
        context.unregisterReceiver(receiver);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isShown() {
        return shown;
    }

    /** The usual camera is mounted a quarter turn from the screen's natural orientation. */
    private void turnPreview() {
        if (camera != null) {
            // Rotation is 0 to 3 quarter turns: 0 gives (450 - 0) % 360 = 90, 1 gives 360 % 360 =
            // 0, 2 gives 270 and 3 gives 180.
            camera.setDisplayOrientation((450 - windowManager.getDefaultDisplay().getRotation() * 90) % 360);
        }
    }

    private int dp(int value) {
        // Scales by the display density and truncates: 2 dp at density 2.75 is 5.5, so 5 px.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
