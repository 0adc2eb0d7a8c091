/*
 * Turns the SDK's group-application result into a getGroupApplicationList event for JavaScript and
 * keeps the raw application list on the plugin. On error the event carries only code and errMsg.
 * On success each application becomes a JSON object whose string fields are included only when
 * non-null, plus its numeric fields and an index giving its position. The result's unread count is
 * sent alongside code 0.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;

public class GroupApplicationListCallback implements V2TIMValueCallback {

    public final ImPlugin module;
    public final JSCallback callback;

    public GroupApplicationListCallback(ImPlugin module, JSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String desc) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("errMsg", desc);
        json.put("type", "getGroupApplicationList");
        if(null != callback) {
            callback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSuccess(Object data) {
        V2TIMGroupApplicationResult groupApplicationResult = (V2TIMGroupApplicationResult) data;
        // The list is stored before the JSON is built, so module.groupApplicationList holds the
        // same objects, in the same order, that the index fields below number.
        module.groupApplicationList = groupApplicationResult.getGroupApplicationList();
        JSONObject json = new JSONObject();
        try {
            ArrayList< JSONObject > list = new ArrayList< JSONObject>();
            // index counts from 0 in iteration order: the third application gets index 2, which is
            // also its position in the stored list.
            int index = 0;
            for(V2TIMGroupApplication item : groupApplicationResult.getGroupApplicationList()) {
                JSONObject jsonObject = new JSONObject();
                // Null string fields are left out instead of being written as null, so JavaScript
                // sees a missing key for each absent value.
                if (item.getGroupID() != null) {
                    jsonObject.put("groupId", item.getGroupID());
                }
                if (item.getFromUser() != null) {
                    jsonObject.put("fromUser", item.getFromUser());
                }
                if (item.getFromUserNickName() != null) {
                    jsonObject.put("fromUserName", item.getFromUserNickName());
                }
                if (item.getFromUserFaceUrl() != null) {
                    jsonObject.put("fromUserAvatar", item.getFromUserFaceUrl());
                }
                if (item.getToUser() != null) {
                    jsonObject.put("toUser", item.getToUser());
                }
                // addTime, and the type, status and result fields below, are written without a
                // null check.
                jsonObject.put("addTime", item.getAddTime());
                if (item.getRequestMsg() != null) {
                    jsonObject.put("requestMsg", item.getRequestMsg());
                }
                if (item.getHandledMsg() != null) {
                    jsonObject.put("handledMsg", item.getHandledMsg());
                }
                // The application's type goes under the key getType, because the top-level type
                // key names the event.
                jsonObject.put("getType", item.getType());
                jsonObject.put("handleStatus", item.getHandleStatus());
                jsonObject.put("handleResult", item.getHandleResult());
                jsonObject.put("index", index);
                list.add(jsonObject);
                index++;
            }
            json.put("code", 0);
            // unreadCount comes from the SDK result as a whole, not from counting the list.
            json.put("unreadCount", groupApplicationResult.getUnreadCount());
            json.put("errMsg", "");
            json.put("groupApplicationList", list);
            json.put("type", "getGroupApplicationList");
            if(null != callback) {
                callback.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
