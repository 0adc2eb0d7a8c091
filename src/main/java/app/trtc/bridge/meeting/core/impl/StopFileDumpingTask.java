/*
 * Ends audio recording through cloud().stopAudioRecording; nothing is reported.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Stops recording the audio.
 */
public class StopFileDumpingTask extends Task {
    public StopFileDumpingTask(TRTCEngine engine) {
        super(engine);
    }

    @Override
    public void run() {
        cloud().stopAudioRecording();
    }
}
