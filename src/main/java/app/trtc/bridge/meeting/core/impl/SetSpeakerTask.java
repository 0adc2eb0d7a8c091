package app.trtc.bridge.meeting.core.impl;

/**
 * Plays through the speaker or the earpiece.
 */
public class SetSpeakerTask extends Task {
    private final boolean useSpeaker;

    public SetSpeakerTask(TRTCEngine engine, boolean useSpeaker) {
        super(engine);
        this.useSpeaker = useSpeaker;
    }

    @Override
    public void run() {
        // This works in or out of a meeting, and nobody is answered.
        cloud().setAudioRoute(useSpeaker ? 0 : 1); // route 0 is the speaker, 1 the earpiece
    }
}
