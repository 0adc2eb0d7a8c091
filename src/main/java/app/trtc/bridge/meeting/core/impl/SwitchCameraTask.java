package app.trtc.bridge.meeting.core.impl;

/**
 * Goes to the wanted camera (not a toggle), through the device manager, which knows the camera in use.
 */
public class SwitchCameraTask extends Task {
    private final boolean frontCamera;

    public SwitchCameraTask(TRTCEngine engine, boolean frontCamera) {
        super(engine);
        this.frontCamera = frontCamera;
    }

    @Override
    public void run() {
        // The target camera is passed as given, so asking for the camera already in use is passed
        // on too. No answer is given.
        cloud().getDeviceManager().switchCamera(frontCamera);
    }
}
