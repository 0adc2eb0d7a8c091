package app.trtc.bridge;

import com.taobao.weex.WXSDKInstance;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

/**
 * Renders a remote user's sub stream (the shared screen) into the supplied view on the shared TRTC instance.
 */
public class SubStreamViewCallback implements VideoViewCallback {

    public final WXSDKInstance instance;
    public final String userId;

    public SubStreamViewCallback(TRTCModule host, WXSDKInstance instance, String userId) {
        this.instance = instance;
        this.userId = userId;
    }

    /**
     * Each call renders userId's sub stream into the view passed in, on the TRTCCloud looked up
     * from the Weex instance's context.
     */
    @Override
    public void onVideoViewReady(TXCloudVideoView videoView) {
        TRTCCloud trtcCloud = TRTCCloud.sharedInstance(instance.getContext());
        trtcCloud.startRemoteSubStreamView(userId, videoView);
    }
}
