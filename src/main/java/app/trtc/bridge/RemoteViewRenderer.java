/*
 * Shows a remote user's video on a view once VideoViewCallback supplies it. The user ID fixed at
 * construction is passed to TRTC's shared instance, obtained from the Weex instance's context.
 */
package app.trtc.bridge;

import com.taobao.weex.WXSDKInstance;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public class RemoteViewRenderer implements VideoViewCallback {

    public final WXSDKInstance instance;
    public final String userId;

    public RemoteViewRenderer(TRTCModule host, WXSDKInstance instance, String userId) {
        this.instance = instance;
        this.userId = userId;
    }

    @Override
    public void onVideoViewReady(TXCloudVideoView videoView) {
        TRTCCloud trtcCloud = TRTCCloud.sharedInstance(instance.getContext());
        trtcCloud.startRemoteView(userId, videoView);
    }
}
