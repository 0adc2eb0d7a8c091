/*
 * Stops rendering one user's video through cloud().stopRemoteView, then answers the callback with
 * code 0 and an empty message.
 */
package app.trtc.bridge.meeting.core.impl;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Stops showing one user's video.
 */
public class StopRemoteViewTask extends Task {
    private final String userId;
    private final ResultCallback callback;

    public StopRemoteViewTask(TRTCEngine engine, String userId, ResultCallback callback) {
        super(engine);
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        cloud().stopRemoteView(userId);
        answer(callback, 0, "");
    }
}
