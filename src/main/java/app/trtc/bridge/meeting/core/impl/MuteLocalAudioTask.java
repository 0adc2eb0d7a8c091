/*
 * Mutes or unmutes the local audio through the task's cloud(), passing the flag unchanged; no
 * result is reported.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Mutes or unmutes the local audio.
 */
public class MuteLocalAudioTask extends Task {
    private final boolean mute;

    public MuteLocalAudioTask(TRTCEngine engine, boolean mute) {
        super(engine);
        this.mute = mute;
    }

    @Override
    public void run() {
        cloud().muteLocalAudio(mute);
    }
}
