/*
 * Reports the outcome of an IM login to JavaScript as a loginTxIm event. An error carries the SDK
 * code and description; success carries code 0 with an empty errMsg. The callback is kept alive
 * after use and skipped when null.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMCallback;

public class LoginCallback implements V2TIMCallback {

    public final JSCallback callback;

    public LoginCallback(ImPlugin module, JSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String desc) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("errMsg", desc);
        json.put("type", "loginTxIm");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSuccess() {
        JSONObject json = new JSONObject();
        // Code 0 marks success, so JavaScript can check code alone.
        json.put("code", 0);
        json.put("errMsg", "");
        json.put("type", "loginTxIm");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }
}
