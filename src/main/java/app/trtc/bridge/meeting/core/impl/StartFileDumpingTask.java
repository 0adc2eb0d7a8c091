/*
 * Starts audio recording by passing the caller's recording parameters to
 * cloud().startAudioRecording as given; no callback reports whether recording began.
 */
package app.trtc.bridge.meeting.core.impl;

import com.tencent.trtc.TRTCCloudDef;

/**
 * Starts recording the audio to a file.
 */
public class StartFileDumpingTask extends Task {
    private final TRTCCloudDef.TRTCAudioRecordingParams params;

    public StartFileDumpingTask(TRTCEngine engine, TRTCCloudDef.TRTCAudioRecordingParams params) {
        super(engine);
        this.params = params;
    }

    @Override
    public void run() {
        cloud().startAudioRecording(params);
    }
}
