package app.trtc.bridge.meeting.core.impl;

import com.tencent.trtc.TRTCCloudDef;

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
        cloud().setAudioRoute(useSpeaker ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }
}
