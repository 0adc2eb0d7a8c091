package app.trtc.bridge;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Told by TRTCModule.bindVideoView once the Weex component's native video view exists.
 */
public interface VideoViewCallback {
    void onVideoViewReady(TXCloudVideoView videoView);
}
