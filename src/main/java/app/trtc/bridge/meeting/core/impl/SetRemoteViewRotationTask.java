/*
 * Passes a user id and a rotation value to cloud().setRemoteViewRotation unchanged, so only that
 * user's rendered video turns; the task reports no result.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Sets the rotation of one user's view.
 */
public class SetRemoteViewRotationTask extends Task {
    private final String userId;
    private final int rotation;

    public SetRemoteViewRotationTask(TRTCEngine engine, String userId, int rotation) {
        super(engine);
        this.userId = userId;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        cloud().setRemoteViewRotation(userId, rotation);
    }
}
