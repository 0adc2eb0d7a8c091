/*
 * Forwards simple incoming messages to JavaScript as JSON through plugin.messageCallback, which is
 * kept alive across calls. This covers one-to-one and group messages, both text and custom. Each
 * handler copies the message id, group id, sender and content when they are non-null and adds a
 * "type" naming the callback. Nothing is sent when no message callback is registered.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;

public class ImSimpleMsgListener extends V2TIMSimpleMsgListener {

  public final ImPlugin plugin;

  public ImSimpleMsgListener(ImPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
    // Unlike the other listeners in this package, these handlers do not call the base-class
    // method.
    JSONObject json = new JSONObject();

    if (msgID != null) {
      json.put("msgId", msgID);
    }

    if (customData != null) {
      // Custom payload bytes are decoded with the platform default charset and sent as a string
      // under "customMsg".
      json.put("customMsg", new String(customData));
    }

    if (sender != null) {
      // One-to-one senders are plain users converted by userInfoToJson. Group senders below are
      // group members converted by memberToJson, so the two "sender" shapes differ.
      json.put("sender", plugin.userInfoToJson(sender));
    }
    json.put("type", "onRecvC2CCustomMessage");

    if (plugin.messageCallback != null) { plugin.messageCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
    JSONObject json = new JSONObject();

    if (msgID != null) {
      json.put("msgId", msgID);
    }

    if (text != null) {
      json.put("text", text);
    }

    if (sender != null) {
      json.put("sender", plugin.userInfoToJson(sender));
    }
    json.put("type", "onRecvC2CTextMessage");

    if (plugin.messageCallback != null) { plugin.messageCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
    JSONObject json = new JSONObject();

    if (msgID != null) {
      json.put("msgId", msgID);
    }

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    if (sender != null) {
      // The group sender is a group member, so it goes through memberToJson rather than
      // userInfoToJson.
      json.put("sender", plugin.memberToJson(sender));
    }

    if (customData != null) {
      json.put("customMsg", new String(customData));
    }
    json.put("type", "onRecvGroupCustomMessage");

    if (plugin.messageCallback != null) { plugin.messageCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
    JSONObject json = new JSONObject();

    if (msgID != null) {
      json.put("msgId", msgID);
    }

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    if (sender != null) {
      json.put("sender", plugin.memberToJson(sender));
    }

    if (text != null) {
      json.put("text", text);
    }
    json.put("type", "onRecvGroupTextMessage");

    if (plugin.messageCallback != null) { plugin.messageCallback.invokeAndKeepAlive(json); }
  }
}
