/*
 * Starts the local camera preview on a video view once VideoViewCallback supplies one. It uses
 * TRTC's shared instance for the Weex instance's context and the mirror flag fixed at
 * construction, and sends no event to JavaScript.
 */
package app.trtc.bridge;

import com.taobao.weex.WXSDKInstance;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public class LocalPreviewRenderer implements VideoViewCallback {

    public final WXSDKInstance instance;
    public final boolean mirror;

    public LocalPreviewRenderer(TRTCModule host, WXSDKInstance instance, boolean mirror) {
        this.instance = instance;
        this.mirror = mirror;
    }

    @Override
    public void onVideoViewReady(TXCloudVideoView videoView) {
        TRTCCloud trtcCloud = TRTCCloud.sharedInstance(instance.getContext());
        trtcCloud.startLocalPreview(mirror, videoView);
    }
}
