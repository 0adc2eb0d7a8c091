/*
 * Puts a 56 dp translucent blue circle in an overlay window above other apps for as long as the
 * service lives. onCreate checks the overlay permission, builds non-focusable window parameters
 * anchored at the top-left, and adds a plain View with an oval background. A FloatTouchListener
 * built with this service handles the view's touches and can reach the public touch, offset and
 * window fields. onDestroy takes the view off the screen again.
 */
package com.tx.trtc;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.trtc.bridge.FloatTouchListener;

/**
 * Shows a floating ball over other apps that the user can drag (FloatTouchListener moves it through windowManager).
 * Without the overlay permission it stops at once.
 */
public class FloatService extends Service {
    public float touchX;
    public float touchY;
    public int offsetX;
    public int offsetY;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatView;

    @Override
    public void onCreate() {
        super.onCreate();
        // Returning early leaves floatView null, which onDestroy checks before removing anything.
        if (!Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Converts 56 dp to pixels, for example 56 × 2.0 = 112 px on a density-2 screen; the cast
        // drops any fraction.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        layoutParams = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|START, layoutParams.x and y count from the top-left corner, so a drag can move
        // the ball by changing them.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setColor(Color.argb(200, 40, 120, 240));
        floatView = new View(this);
        floatView.setBackground(ball);
        floatView.setOnTouchListener(new FloatTouchListener(this));
        windowManager.addView(floatView, layoutParams);
    }

    @Override
    public void onDestroy() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
