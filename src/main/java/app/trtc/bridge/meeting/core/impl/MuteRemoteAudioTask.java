/*
 * Passes a user id and mute flag straight to cloud().muteRemoteAudio, so only that user's audio
 * changes; the task reports no result.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Mutes or unmutes one user's audio.
 */
public class MuteRemoteAudioTask extends Task {
    private final String userId;
    private final boolean mute;

    public MuteRemoteAudioTask(TRTCEngine engine, String userId, boolean mute) {
        super(engine);
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        cloud().muteRemoteAudio(userId, mute);
    }
}
