/*
 * Passes the volume to cloud().setAudioCaptureVolume unchanged; no range check is done here and no
 * result is reported.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Sets the microphone capture volume.
 */
public class SetAudioCaptureVolumeTask extends Task {
    private final int volume;

    public SetAudioCaptureVolumeTask(TRTCEngine engine, int volume) {
        super(engine);
        this.volume = volume;
    }

    @Override
    public void run() {
        cloud().setAudioCaptureVolume(volume);
    }
}
