/*
 * Moves TRTC's local preview onto a new video view once the Weex component with the given ref has
 * created it, then sends an updateLocalView event. It follows the same observer pattern as
 * LocalPreviewObserver but calls updateLocalView and has no mirror flag. The create and
 * pre-destroy hooks do nothing.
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

public class UpdateLocalViewObserver implements ComponentObserver {

    public final WXSDKInstance instance;
    public final String ref;
    public final JSCallback callback;

    public UpdateLocalViewObserver(TRTCModule host, WXSDKInstance instance, String ref, JSCallback callback) {
        this.instance = instance;
        this.ref = ref;
        this.callback = callback;
    }

    @Override
    public void onCreate(WXComponent component) {

    }

    @Override
    public void onViewCreated(WXComponent component, View view) {
        // Only a TXCloudVideoView whose component ref matches is handled; other views created in
        // the instance are ignored and no event is sent.
        if (view instanceof TXCloudVideoView && ref.equals(component.getRef())) {
            TRTCCloud trtcCloud = TRTCCloud.sharedInstance(instance.getContext());
            trtcCloud.updateLocalView((TXCloudVideoView) view);
            if (null != callback) {
                JSONObject json = new JSONObject();
                json.put("type", "updateLocalView");
                // invoke is used once, so the callback is not kept for later updates.
                callback.invoke(json);
            }
        }
    }

    @Override
    public void onPreDestory(WXComponent component) {

    }
}
