/*
 * Answers a friend-application request: on success the module's friendApplicationList is replaced
 * with the SDK's list, then each application becomes JSON tagged with its position, so a page can
 * later name an application by that index when accepting, refusing or deleting it. On failure the
 * SDK's code and text go out under the same type. A null callback drops either reply.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;

/**
 * Caches the raw friend applications on the module and sends a JSON summary as a
 * "getFriendApplicationList" event; each entry carries its index in the cached list.
 */
public class FriendApplicationListCallback implements V2TIMValueCallback {

    public final ImPlugin module;
    public final JSCallback callback;

    public FriendApplicationListCallback(ImPlugin module, JSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String desc) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("errMsg", desc);
        json.put("type", "getFriendApplicationList");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSuccess(Object data) {
        V2TIMFriendApplicationResult friendApplicationResult = (V2TIMFriendApplicationResult) data;
        // Stored before converting, so the cache is replaced even if conversion fails and no reply
        // is sent; the indexes sent refer to this list until the next successful fetch replaces
        // it.
        module.friendApplicationList = friendApplicationResult.getFriendApplicationList();
        JSONObject json = new JSONObject();
        try {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            int index = 0;
            for(V2TIMFriendApplication item : friendApplicationResult.getFriendApplicationList()) {
                JSONObject jsonObject = module.toJson(item);
                // Indexes count from 0 in list order: the third application gets index 2, which
                // ImPlugin's at() resolves against friendApplicationList.
                jsonObject.put("index", index);
                list.add(jsonObject);
                index++;
            }
            json.put("code", 0);
            // The unread count is the SDK's, passed on as is.
            json.put("unreadCount", friendApplicationResult.getUnreadCount());
            json.put("errMsg", "");
            json.put("friendApplicationList", list);
            json.put("type", "getFriendApplicationList");
            if(null != callback) {
                callback.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
