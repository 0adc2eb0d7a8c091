/*
 * Initializes the IM SDK with the app id and logs the user in. After login, through the Runnable
 * given to imCallback, it stores the credentials on the engine and registers the engine's message
 * and group listeners. It then answers the callback with 0.
 */
package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Logs in to IM and keeps the credentials for the meetings.
 */
public class LoginTask extends Task {
    private final int sdkAppId;
    private final String userSig;
    private final String userId;
    private final ResultCallback callback;

    public LoginTask(TRTCEngine engine, int sdkAppId, String userSig, String userId, ResultCallback callback) {
        super(engine);
        this.sdkAppId = sdkAppId;
        this.userSig = userSig;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // initSDK runs on every login, before login is attempted.
        V2TIMManager.getInstance().initSDK(engine.context, sdkAppId, new V2TIMSDKConfig());
        V2TIMManager.getInstance().login(userId, userSig, imCallback(callback, new Runnable() {
            @Override
            public void run() {
                // The engine gets the credentials only in this post-login step, not before the
                // login call.
                engine.sdkAppId = sdkAppId;
                engine.userId = userId;
                engine.userSig = userSig;
                V2TIMManager im = V2TIMManager.getInstance();
                // Removing before adding keeps one registration per listener when login runs more
                // than once, so events are not delivered twice.
                im.removeSimpleMsgListener(engine.msgListener);
                im.addSimpleMsgListener(engine.msgListener);
                im.removeGroupListener(engine.groupListener);
                im.addGroupListener(engine.groupListener);
                answer(callback, 0, "");
            }
        }));
    }
}
