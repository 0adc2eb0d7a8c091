/*
 * Relays incoming simple messages to JavaScript through the plugin's messageCallback: one-to-one
 * and group, text and custom. Each handler builds a JSON object holding only the non-null parts of
 * the message and tags it with a type that names the handler. The event is dropped when no
 * callback is registered. One-to-one senders are converted with userInfoToJson and group senders
 * with memberToJson, since the SDK hands them over as different types.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;

public class ImMessageListener extends V2TIMSimpleMsgListener {

    public final ImPlugin module;

    public ImMessageListener(ImPlugin module) {
        this.module = module;
    }

    @Override
    public void onRecvC2CCustomMessage(String msgId, V2TIMUserInfo sender, byte[] customData) {
        JSONObject json = new JSONObject();
        if (null != msgId) {
            json.put("msgId", msgId);
        }
        if (null != customData) {
            // new String without a charset decodes with the platform default charset, so the
            // payload is assumed to be text in that encoding.
            json.put("customMsg", new String(customData));
        }
        if (null != sender) {
            json.put("sender", module.userInfoToJson(sender));
        }
        json.put("type", "onRecvC2CCustomMessage");
        // The callback is read from the plugin at delivery time, so messages arriving before a
        // callback is registered are lost.
        JSCallback messageCallback = module.messageCallback;
        if (null != messageCallback) {
            messageCallback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onRecvC2CTextMessage(String msgId, V2TIMUserInfo sender, String text) {
        JSONObject json = new JSONObject();
        if (null != msgId) {
            json.put("msgId", msgId);
        }
        if (null != text) {
            json.put("text", text);
        }
        if (null != sender) {
            json.put("sender", module.userInfoToJson(sender));
        }
        json.put("type", "onRecvC2CTextMessage");
        JSCallback messageCallback = module.messageCallback;
        if (null != messageCallback) {
            messageCallback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onRecvGroupCustomMessage(String msgId, String groupId, V2TIMGroupMemberInfo sender, byte[] customData) {
        JSONObject json = new JSONObject();
        if (null != msgId) {
            json.put("msgId", msgId);
        }
        if (null != groupId) {
            json.put("groupId", groupId);
        }
        if (null != sender) {
            json.put("sender", module.memberToJson(sender));
        }
        if (null != customData) {
            json.put("customMsg", new String(customData));
        }
        json.put("type", "onRecvGroupCustomMessage");
        JSCallback messageCallback = module.messageCallback;
        // invokeAndKeepAlive lets one registered JS function receive every incoming message.
        if (null != messageCallback) {
            messageCallback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onRecvGroupTextMessage(String msgId, String groupId, V2TIMGroupMemberInfo sender, String text) {
        JSONObject json = new JSONObject();
        if (null != msgId) {
            json.put("msgId", msgId);
        }
        if (null != groupId) {
            json.put("groupId", groupId);
        }
        if (null != sender) {
            json.put("sender", module.memberToJson(sender));
        }
        if (null != text) {
            json.put("text", text);
        }
        json.put("type", "onRecvGroupTextMessage");
        JSCallback messageCallback = module.messageCallback;
        if (null != messageCallback) {
            messageCallback.invokeAndKeepAlive(json);
        }
    }
}
