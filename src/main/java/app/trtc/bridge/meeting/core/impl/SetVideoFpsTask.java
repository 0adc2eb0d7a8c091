package app.trtc.bridge.meeting.core.impl;

/**
 * Sets the encoder's frame rate, keeping its other parameters.
 */
public class SetVideoFpsTask extends Task {
    private final int fps;

    public SetVideoFpsTask(TRTCEngine engine, int fps) {
        super(engine);
        this.fps = fps;
    }

    @Override
    public void run() {
        // The value stays in engine.encParam, so the next bitrate or resolution change resends it.
        engine.encParam.videoFps = fps;
        cloud().setVideoEncoderParam(engine.encParam);
    }
}
