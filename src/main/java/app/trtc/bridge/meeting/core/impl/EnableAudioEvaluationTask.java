package app.trtc.bridge.meeting.core.impl;

/**
 * Starts or stops the volume reports (onUserVoiceVolume).
 */
public class EnableAudioEvaluationTask extends Task {
    private final boolean enable;

    public EnableAudioEvaluationTask(TRTCEngine engine, boolean enable) {
        super(engine);
        this.enable = enable;
    }

    @Override
    public void run() {
        cloud().enableAudioVolumeEvaluation(enable ? 300 : 0); // a report every 300 ms
    }
}
