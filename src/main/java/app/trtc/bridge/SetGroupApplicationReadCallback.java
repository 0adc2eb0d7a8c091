package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMCallback;

/**
 * Reports the outcome of marking the group application list as read as a
 * "setGroupApplicationRead" event; success is code 0 with an empty errMsg.
 */
public class SetGroupApplicationReadCallback implements V2TIMCallback {

    public final JSCallback callback;

    /**
     * A null callback is allowed; both outcomes are then built and dropped.
     */
    public SetGroupApplicationReadCallback(ImPlugin module, JSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String desc) {
        JSONObject json = new JSONObject();
        // The SDK's code and desc pass through unchanged, under the keys the success payload also
        // uses.
        json.put("code", code);
        json.put("errMsg", desc);
        json.put("type", "setGroupApplicationRead");
        if(null != callback) {
            // Kept alive so the same JS callback can take later results.
            callback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSuccess() {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("errMsg", "");
        json.put("type", "setGroupApplicationRead");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }
}
