/*
 * Starts rendering a user's video into the given view through cloud().startRemoteView, then
 * answers the callback with code 0 and an empty message.
 */
package app.trtc.bridge.meeting.core.impl;

import com.tencent.rtmp.ui.TXCloudVideoView;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Shows one user's video in view.
 */
public class StartRemoteViewTask extends Task {
    private final String userId;
    private final TXCloudVideoView view;
    private final ResultCallback callback;

    public StartRemoteViewTask(TRTCEngine engine, String userId, TXCloudVideoView view, ResultCallback callback) {
        super(engine);
        this.userId = userId;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        cloud().startRemoteView(userId, view);
        // The answer does not depend on the SDK call; code 0 follows as soon as startRemoteView
        // returns.
        answer(callback, 0, "");
    }
}
