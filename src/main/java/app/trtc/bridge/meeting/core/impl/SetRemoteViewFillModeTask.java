/*
 * Passes a user id and a fill mode integer to cloud().setRemoteViewFillMode, which sets how that
 * user's video fits its view; nothing is reported.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Sets how one user's view is filled.
 */
public class SetRemoteViewFillModeTask extends Task {
    private final String userId;
    private final int mode;

    public SetRemoteViewFillModeTask(TRTCEngine engine, String userId, int mode) {
        super(engine);
        this.userId = userId;
        this.mode = mode;
    }

    @Override
    public void run() {
        cloud().setRemoteViewFillMode(userId, mode);
    }
}
