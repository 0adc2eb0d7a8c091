/*
 * Pauses the running screen capture on the task's cloud(); no result is reported back.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Pauses the screen capture.
 */
public class PauseScreenCaptureTask extends Task {
    public PauseScreenCaptureTask(TRTCEngine engine) {
        super(engine);
    }

    @Override
    public void run() {
        cloud().pauseScreenCapture();
    }
}
