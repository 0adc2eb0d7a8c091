package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

/**
 * Sends the total unread message count of all conversations as a "getTotalUnreadMessageCount"
 * event.
 */
public class UnreadMessageCountCallback implements V2TIMValueCallback {

    public final JSCallback callback;

    public UnreadMessageCountCallback(ImPlugin module, JSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String desc) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("errMsg", desc);
        json.put("type", "getTotalUnreadMessageCount");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSuccess(Object data) {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("errMsg", "");
        json.put("unreadCount", data);
        json.put("type", "getTotalUnreadMessageCount");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }
}
