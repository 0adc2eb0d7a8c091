/*
 * Turns friendship events from the IM SDK into JSON objects for the page: events carrying friend
 * infos go through friends(), those carrying user ids through userIds(), and every object goes out
 * through send(). The list key depends on the event: friendList, blackList, friendApplicationList
 * or userIdList.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards every friendship event to the script side through plugin.friendCallback as one JSON
 * object whose "type" field names the event. When no callback is registered, events are dropped.
 */
public class FriendListener extends V2TIMFriendshipListener {

  /**
   * Source of the callback, read on each event, and of the toJson converters.
   */
  public final ImPlugin plugin;

  public FriendListener(ImPlugin plugin) {
    this.plugin = plugin;
  }

  private void send(JSONObject device) {
    // The callback field is read at send time, so a callback set after this listener was made
    // still receives later events.
    if (plugin.friendCallback != null) { plugin.friendCallback.invokeAndKeepAlive(device); }
  }

  /**
   * Converts each friend info with the plugin's toJson and stores the list under key, for example
   * blackList for onBlackListAdd.
   */
  private JSONObject friends(String type, String key, List<V2TIMFriendInfo> infoList) {
    JSONObject device = new JSONObject();
    List<Object> _infoList = new ArrayList<>();
    for (V2TIMFriendInfo ei: infoList) {
      _infoList.add(plugin.toJson(ei));
    }
    device.put(key, _infoList);
    device.put("type", type);
    return device;
  }

  private JSONObject userIds(String type, List<String> userIDList) {
    JSONObject device = new JSONObject();
    // Copied into a new list, so the JSON holds its own list rather than the one the SDK passed.
    device.put("userIdList", new ArrayList<>(userIDList));
    device.put("type", type);
    return device;
  }

  @Override
  public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
    // The same shape as friends(), built here because applications need the application converter.
    JSONObject device = new JSONObject();
    List<Object> _applicationList = new ArrayList<>();
    for (V2TIMFriendApplication ei: applicationList) {
      _applicationList.add(plugin.toJson(ei));
    }
    device.put("friendApplicationList", _applicationList);
    device.put("type", "onFriendApplicationListAdded");
    send(device);
  }

  @Override
  public void onFriendApplicationListDeleted(List<String> userIDList) {
    send(userIds("onFriendApplicationListDeleted", userIDList));
  }

  @Override
  public void onFriendApplicationListRead() {
    // A read event carries no data beside its type.
    JSONObject device = new JSONObject();
    device.put("type", "onFriendApplicationListRead");
    send(device);
  }

  @Override
  public void onFriendListAdded(List<V2TIMFriendInfo> users) {
    send(friends("onFriendListAdded", "friendList", users));
  }

  @Override
  public void onFriendListDeleted(List<String> userList) {
    send(userIds("onFriendListDeleted", userList));
  }

  @Override
  public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
    send(friends("onBlackListAdd", "blackList", infoList));
  }

  @Override
  public void onBlackListDeleted(List<String> userList) {
    send(userIds("onBlackListDeleted", userList));
  }

  @Override
  public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
    send(friends("onFriendInfoChanged", "friendList", infoList));
  }
}
