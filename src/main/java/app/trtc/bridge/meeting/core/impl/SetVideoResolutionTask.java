/*
 * Stores the resolution in the engine's shared encoder parameters and reapplies the whole object.
 * Earlier bitrate or fps changes made the same way therefore persist.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Sets the encoder's resolution, keeping its other parameters.
 */
public class SetVideoResolutionTask extends Task {
    private final int resolution;

    public SetVideoResolutionTask(TRTCEngine engine, int resolution) {
        super(engine);
        this.resolution = resolution;
    }

    @Override
    public void run() {
        engine.encParam.videoResolution = resolution;
        cloud().setVideoEncoderParam(engine.encParam);
    }
}
