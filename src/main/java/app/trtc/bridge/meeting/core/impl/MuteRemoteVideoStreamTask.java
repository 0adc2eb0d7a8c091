/*
 * Passes a user id and mute flag straight to cloud().muteRemoteVideoStream to stop or restart that
 * user's video; no callback reports the outcome.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Pauses or resumes one user's video.
 */
public class MuteRemoteVideoStreamTask extends Task {
    private final String userId;
    private final boolean mute;

    public MuteRemoteVideoStreamTask(TRTCEngine engine, String userId, boolean mute) {
        super(engine);
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        cloud().muteRemoteVideoStream(userId, mute);
    }
}
