package com.tx.trtc;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import app.trtc.bridge.TRTCModule;

/**
 * Keeps the screen on during a call (screenOn starts it). Its window is see-through and lets touches pass to the
 * page below. It registers in TRTCModule.activities so that screenOff can finish it, and leaves on destroy.
 */
public class TRTC extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and keys fall through to the page
        // underneath.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // onDestroy removes the entry under this same toString() key.
        TRTCModule.activities.put(toString(), this);
    }

    @Override
    protected void onDestroy() {
        TRTCModule.activities.remove(toString());
        super.onDestroy();
    }
}
