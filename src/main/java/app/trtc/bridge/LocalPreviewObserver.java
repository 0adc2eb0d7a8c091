/*
 * Starts the camera preview once the Weex component with a given ref has produced its video view.
 * As a component observer it waits for onViewCreated. When the view is a TXCloudVideoView
 * belonging to that ref, it hands the view and the mirror flag to TRTC's shared instance, then
 * reports a startLocalPreview event. The create and pre-destroy hooks do nothing.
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

public class LocalPreviewObserver implements ComponentObserver {

    public final WXSDKInstance instance;
    public final String ref;
    /**
     * Whether the preview is shown mirrored; it is passed unchanged to startLocalPreview.
     */
    public final boolean mirror;
    public final JSCallback callback;

    public LocalPreviewObserver(TRTCModule host, WXSDKInstance instance, String ref, boolean mirror, JSCallback callback) {
        this.instance = instance;
        this.ref = ref;
        this.mirror = mirror;
        this.callback = callback;
    }

    @Override
    public void onCreate(WXComponent component) {

    }

    @Override
    public void onViewCreated(WXComponent component, View view) {
        // Views of any other type or ref are ignored and no callback fires.
        if (view instanceof TXCloudVideoView && ref.equals(component.getRef())) {
            TRTCCloud trtcCloud = TRTCCloud.sharedInstance(instance.getContext());
            trtcCloud.startLocalPreview(mirror, (TXCloudVideoView) view);
            if (null != callback) {
                JSONObject json = new JSONObject();
                json.put("type", "startLocalPreview");
                // Plain invoke, unlike invokeAndKeepAlive, lets Weex release the callback after
                // this single notification.
                callback.invoke(json);
            }
        }
    }

    @Override
    public void onPreDestory(WXComponent component) {

    }
}
