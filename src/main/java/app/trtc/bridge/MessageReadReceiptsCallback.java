/*
 * Turns the IM SDK's answer to a read-receipt query into a JSON event for the script side. onError
 * forwards the SDK's code and description. onSuccess converts each receipt with the plugin's
 * toJson and sends the list under code 0. Both results carry the same type tag and use
 * invokeAndKeepAlive, so the same callback can receive later events.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the read receipts of the asked messages to JSON and sends them as a
 * "getMessageReadReceipts" event.
 */
public class MessageReadReceiptsCallback implements V2TIMValueCallback {

    /**
     * Plugin whose toJson converts each receipt; only onSuccess reads it.
     */
    public final ImPlugin module;
    public final JSCallback callback;

    public MessageReadReceiptsCallback(ImPlugin module, JSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String desc) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("errMsg", desc);
        json.put("type", "getMessageReadReceipts");
        // With a null callback the result is dropped without error.
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The SDK hands over a raw Object, and the cast assumes it is a list of receipts; an empty
        // list gives an empty receiptList with code 0.
        @SuppressWarnings("unchecked")
        List<V2TIMMessageReceipt> receiptList = (List<V2TIMMessageReceipt>) data;
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for(V2TIMMessageReceipt item: receiptList) {
            list.add(module.toJson(item));
        }
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("errMsg", "");
        // One JSON object per receipt, in the order the SDK's list holds them.
        json.put("receiptList", list);
        json.put("type", "getMessageReadReceipts");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }
}
