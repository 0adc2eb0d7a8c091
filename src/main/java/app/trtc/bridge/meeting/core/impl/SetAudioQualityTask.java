/*
 * Passes the quality value to cloud().setAudioQuality unchanged; this task checks no range and
 * reports no result.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Sets the audio quality.
 */
public class SetAudioQualityTask extends Task {
    private final int quality;

    public SetAudioQualityTask(TRTCEngine engine, int quality) {
        super(engine);
        this.quality = quality;
    }

    @Override
    public void run() {
        cloud().setAudioQuality(quality);
    }
}
