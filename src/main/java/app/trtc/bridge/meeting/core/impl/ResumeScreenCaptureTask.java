/*
 * Resumes a paused screen capture on the task's cloud(); no result is reported back.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Resumes the screen capture.
 */
public class ResumeScreenCaptureTask extends Task {
    public ResumeScreenCaptureTask(TRTCEngine engine) {
        super(engine);
    }

    @Override
    public void run() {
        cloud().resumeScreenCapture();
    }
}
