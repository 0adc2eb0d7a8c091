/*
 * Delivers the result of a friend-list request to JavaScript as one object whose type is
 * "getFriendList". On failure it carries the SDK error code and description. On success it carries
 * code 0, an empty errMsg and a friendList built by converting each friend with the plugin's
 * toJson. The callback is kept alive after invoking, and with a null callback the result is
 * discarded.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

public class FriendListCallback implements V2TIMValueCallback {

    public final ImPlugin module;
    public final JSCallback callback;

    public FriendListCallback(ImPlugin module, JSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String desc) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("errMsg", desc);
        json.put("type", "getFriendList");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The unchecked cast relies on the SDK passing a List of V2TIMFriendInfo; a different type
        // throws here, outside the try block.
        @SuppressWarnings("unchecked")
        List<V2TIMFriendInfo> friendList = (List<V2TIMFriendInfo>) data;
        JSONObject json = new JSONObject();
        try {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            for(V2TIMFriendInfo item: friendList) {
                list.add(module.toJson(item));
            }
            json.put("code", 0);
            json.put("errMsg", "");
            json.put("friendList", list);
            json.put("type", "getFriendList");
            if(null != callback) {
                callback.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
