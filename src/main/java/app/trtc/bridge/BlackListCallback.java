/*
 * Answers a black-list request from the IM SDK: on success each friend info becomes JSON through
 * the module's toJson and the whole list goes to the callback, on failure the SDK's code and text
 * go instead. Both paths use invokeAndKeepAlive and skip a null callback, so the same page
 * callback can hear later replies.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the black list to JSON and sends it as a "getBlackList" event.
 */
public class BlackListCallback implements V2TIMValueCallback {

    /**
     * Supplies the friend-info converter used for every entry.
     */
    public final ImPlugin module;
    public final JSCallback callback;

    public BlackListCallback(ImPlugin module, JSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String desc) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("errMsg", desc);
        json.put("type", "getBlackList");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }

    /**
     * The data is cast unchecked to a list of friend infos; the reply is sent only if every entry
     * converts, since a JSONException skips the send and only prints its trace.
     */
    @Override
    public void onSuccess(Object data) {
        @SuppressWarnings("unchecked")
        List<V2TIMFriendInfo> blackList = (List<V2TIMFriendInfo>) data;
        JSONObject json = new JSONObject();
        try {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            for(V2TIMFriendInfo item: blackList) {
                list.add(module.toJson(item));
            }
            // Success carries code 0 and an empty errMsg, the same keys the error path fills with
            // the SDK's values.
            json.put("code", 0);
            json.put("errMsg", "");
            json.put("blackList", list);
            json.put("type", "getBlackList");
            if(null != callback) {
                callback.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
