/*
 * Passes the volume to cloud().setAudioPlayoutVolume unchanged; no range check is done here and no
 * result is reported.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Sets the playout volume.
 */
public class SetAudioPlayoutVolumeTask extends Task {
    private final int volume;

    public SetAudioPlayoutVolumeTask(TRTCEngine engine, int volume) {
        super(engine);
        this.volume = volume;
    }

    @Override
    public void run() {
        cloud().setAudioPlayoutVolume(volume);
    }
}
