/*
 * Ends screen sharing through cloud().stopScreenCapture; the task reports no result.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Stops the screen capture.
 */
public class StopScreenCaptureTask extends Task {
    public StopScreenCaptureTask(TRTCEngine engine) {
        super(engine);
    }

    @Override
    public void run() {
        cloud().stopScreenCapture();
    }
}
