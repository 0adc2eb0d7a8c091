/*
 * Stops the local camera preview through cloud().stopLocalPreview; no result is reported.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Stops the camera.
 */
public class StopCameraPreviewTask extends Task {
    public StopCameraPreviewTask(TRTCEngine engine) {
        super(engine);
    }

    @Override
    public void run() {
        cloud().stopLocalPreview();
    }
}
