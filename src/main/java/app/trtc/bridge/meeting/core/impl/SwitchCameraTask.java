package app.trtc.bridge.meeting.core.impl;

/**
 * Goes to the wanted camera; switches only when another one is in use.
 */
public class SwitchCameraTask extends Task {
    private final boolean frontCamera;

    public SwitchCameraTask(TRTCEngine engine, boolean frontCamera) {
        super(engine);
        this.frontCamera = frontCamera;
    }

    @Override
    public void run() {
        if (engine.frontCamera != frontCamera) {
            cloud().switchCamera();
            engine.frontCamera = frontCamera;
        }
    }
}
