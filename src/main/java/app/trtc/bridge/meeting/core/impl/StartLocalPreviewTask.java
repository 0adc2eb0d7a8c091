package app.trtc.bridge.meeting.core.impl;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Starts the camera preview in view, with the front or back camera.
 */
public class StartLocalPreviewTask extends Task {
    private final boolean frontCamera;
    private final TXCloudVideoView view;

    public StartLocalPreviewTask(TRTCEngine engine, boolean frontCamera, TXCloudVideoView view) {
        super(engine);
        this.frontCamera = frontCamera;
        this.view = view;
    }

    @Override
    public void run() {
        // The camera chosen here holds until SwitchCameraTask asks for another. The view is handed
        // to TRTC as given.
        cloud().startLocalPreview(frontCamera, view);
    }
}
