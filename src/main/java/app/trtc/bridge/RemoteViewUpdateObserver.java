/*
 * Points a remote user's running stream at a newly created native view. When a Weex component with
 * the matching ref yields a TXCloudVideoView, updateRemoteView on the shared TRTCCloud instance
 * moves the stream to it. A non-null callback then receives one updateRemoteView event. The create
 * and pre-destroy hooks do nothing.
 */
package app.trtc.bridge;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ComponentObserver;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

/**
 * Moves a running remote stream to a new TXCloudVideoView once the observed component's view is created.
 */
public class RemoteViewUpdateObserver implements ComponentObserver {

    public final WXSDKInstance instance;
    public final String ref;
    public final String userId;
    /**
     * Passed unchanged to updateRemoteView; it selects which of the user's streams is moved.
     */
    public final int streamType;
    public final JSCallback callback;

    public RemoteViewUpdateObserver(TRTCModule host, WXSDKInstance instance, String ref, String userId, int streamType, JSCallback callback) {
        this.instance = instance;
        this.ref = ref;
        this.userId = userId;
        this.streamType = streamType;
        this.callback = callback;
    }

    @Override
    public void onCreate(WXComponent component) {

    }

    @Override
    public void onViewCreated(WXComponent component, View view) {
        // A view of another type, or a component with a different ref, is ignored, so no update
        // and no event happen.
        if (view instanceof TXCloudVideoView && ref.equals(component.getRef())) {
            TRTCCloud trtcCloud = TRTCCloud.sharedInstance(instance.getContext());
            trtcCloud.updateRemoteView(userId, streamType, (TXCloudVideoView) view);
            if (null != callback) {
                JSONObject json = new JSONObject();
                json.put("type", "updateRemoteView");
                // invoke is one-shot, unlike the invokeAndKeepAlive used by the IM result
                // callbacks.
                callback.invoke(json);
            }
        }
    }

    @Override
    public void onPreDestory(WXComponent component) {

    }
}
