package app.trtc.bridge.meeting.core.impl;

/**
 * Sets the encoder's bitrate in kbps, keeping its other parameters.
 */
public class SetVideoBitrateTask extends Task {
    private final int bitrate;

    public SetVideoBitrateTask(TRTCEngine engine, int bitrate) {
        super(engine);
        this.bitrate = bitrate;
    }

    @Override
    public void run() {
        // The value is kept in engine.encParam, so later fps or resolution changes send it again.
        // It survives closeMeeting.
        engine.encParam.videoBitrate = bitrate;
        cloud().setVideoEncoderParam(engine.encParam);
    }
}
