/*
 * Sends the same events with the same payloads as ImSdkConnectListener, and to the same
 * plugin.connectCallback. If both listeners were registered, every connection event would arrive
 * twice. Each handler runs the base method first and tags its object with a "type" naming the
 * event. Events are dropped when no connect callback is set.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

public class ImSdkEventListener extends V2TIMSDKListener {

  public final ImPlugin plugin;

  public ImSdkEventListener(ImPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public void onConnectFailed(int code, String error) {
    super.onConnectFailed(code, error);

    // Neither the failure code nor the error text reaches JavaScript; the payload holds only the
    // type.
    JSONObject json = new JSONObject();

    json.put("type", "onConnectFailed");

    if (plugin.connectCallback != null) { plugin.connectCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onConnectSuccess() {
    super.onConnectSuccess();

    JSONObject json = new JSONObject();

    json.put("type", "onConnectSuccess");

    if (plugin.connectCallback != null) { plugin.connectCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onConnecting() {
    super.onConnecting();

    JSONObject json = new JSONObject();

    json.put("type", "onConnecting");

    if (plugin.connectCallback != null) { plugin.connectCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onKickedOffline() {
    super.onKickedOffline();

    JSONObject json = new JSONObject();

    json.put("type", "onKickedOffline");

    if (plugin.connectCallback != null) { plugin.connectCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
    super.onSelfInfoUpdated(info);

    // Self-profile fields from userFullInfoToJson form the payload root, and "type" is added on
    // top of them.
    JSONObject json = plugin.userFullInfoToJson(info);
    json.put("type", "onSelfInfoUpdated");

    if (plugin.connectCallback != null) { plugin.connectCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onUserSigExpired() {
    super.onUserSigExpired();

    JSONObject json = new JSONObject();

    json.put("type", "onUserSigExpired");

    if (plugin.connectCallback != null) { plugin.connectCallback.invokeAndKeepAlive(json); }
  }
}
