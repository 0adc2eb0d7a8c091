/*
 * Starts local audio capture through cloud().startLocalAudio; no result is reported.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Starts the microphone.
 */
public class StartMicrophoneTask extends Task {
    public StartMicrophoneTask(TRTCEngine engine) {
        super(engine);
    }

    @Override
    public void run() {
        cloud().startLocalAudio();
    }
}
