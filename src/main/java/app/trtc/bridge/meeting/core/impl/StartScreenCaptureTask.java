/*
 * Starts sharing the screen with the caller's own encoder parameters and share parameters. These
 * are separate from the engine's encParam, which the bitrate, fps and resolution tasks change.
 */
package app.trtc.bridge.meeting.core.impl;

import com.tencent.trtc.TRTCCloudDef;

/**
 * Starts sharing the screen.
 */
public class StartScreenCaptureTask extends Task {
    private final TRTCCloudDef.TRTCVideoEncParam encParam;
    private final TRTCCloudDef.TRTCScreenShareParams shareParams;

    public StartScreenCaptureTask(TRTCEngine engine, TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        super(engine);
        this.encParam = encParam;
        this.shareParams = shareParams;
    }

    @Override
    public void run() {
        cloud().startScreenCapture(encParam, shareParams);
    }
}
