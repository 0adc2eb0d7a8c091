/*
 * Stops local audio capture through cloud().stopLocalAudio; no callback reports the outcome.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Stops the microphone.
 */
public class StopMicrophoneTask extends Task {
    public StopMicrophoneTask(TRTCEngine engine) {
        super(engine);
    }

    @Override
    public void run() {
        cloud().stopLocalAudio();
    }
}
