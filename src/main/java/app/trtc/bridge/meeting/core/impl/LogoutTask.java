/*
 * Closes any meeting, clears the stored user id and signature, and unregisters the engine's
 * message and group listeners. It then logs out of IM, with the result going to the callback
 * through imCallback.
 */
package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMManager;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Leaves the meeting, if any, logs out of IM and forgets the credentials.
 */
public class LogoutTask extends Task {
    private final ResultCallback callback;

    public LogoutTask(TRTCEngine engine, ResultCallback callback) {
        super(engine);
        this.callback = callback;
    }

    @Override
    public void run() {
        engine.closeMeeting();
        // sdkAppId is left as it was; only the user id and signature are blanked.
        engine.userId = "";
        engine.userSig = "";
        V2TIMManager.getInstance().removeSimpleMsgListener(engine.msgListener);
        V2TIMManager.getInstance().removeGroupListener(engine.groupListener);
        // Unlike login, no extra Runnable is given to imCallback.
        V2TIMManager.getInstance().logout(imCallback(callback, null));
    }
}
