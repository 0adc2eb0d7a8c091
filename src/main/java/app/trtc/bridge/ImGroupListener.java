/*
 * Turns IM group-event callbacks into JSON objects and pushes each one to the JavaScript side
 * through plugin.groupCallback. That callback is kept alive so it can receive many events. Every
 * handler first runs the base listener's method, then builds a fastjson object. The SDK's groupID
 * goes under "groupId" when it is non-null. Event-specific fields come from the plugin's
 * memberToJson and changeInfoToJson converters, and "type" names the event. The object is sent
 * only if a group callback is registered; otherwise the event is dropped.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImGroupListener extends V2TIMGroupListener {

  /**
   * Supplies the JSON converters and the groupCallback. The callback is read when each event is
   * dispatched, so a callback set or cleared later takes effect for the next event.
   */
  public final ImPlugin plugin;

  public ImGroupListener(ImPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
    super.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason);

    JSONObject json = new JSONObject();

    // A null groupID leaves the "groupId" key out instead of sending null; every handler below
    // follows the same pattern.
    if (groupID != null) {
      json.put("groupId", groupID);
    }

    // isAgreeJoin is a primitive, so it is always present, unlike the optional string fields.
    json.put("isAgreeJoin", isAgreeJoin);

    if (opReason != null) {
      json.put("opReason", opReason);
    }

    JSONObject opUserObj = plugin.memberToJson(opUser);

    // An operator that converts to an empty object is left out entirely, so receivers should treat
    // a missing "opUser" as unknown.
    if (opUserObj.keySet().size() > 0) {
      json.put("opUser", opUserObj);
    }
    json.put("type", "onApplicationProcessed");

    // invokeAndKeepAlive keeps the JavaScript callback usable after this call. This is needed
    // because one registered callback receives every group event.
    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
    super.onGrantAdministrator(groupID, opUser, memberList);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    JSONObject opUserObj = plugin.memberToJson(opUser);

    if (opUserObj.keySet().size() > 0) {
      json.put("opUser", opUserObj);
    }
    List<Object> memberJsonList = new ArrayList<>();
    // memberList is iterated directly, so it must be non-null. Each entry becomes one member
    // object in "memberList", in the order the SDK supplied.
    for (V2TIMGroupMemberInfo member: memberList) {
      memberJsonList.add(plugin.memberToJson(member));
    }
    json.put("memberList", memberJsonList);
    json.put("type", "onGrantAdministrator");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
    super.onGroupAttributeChanged(groupID, groupAttributeMap);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    if (groupAttributeMap != null) {
      JSONObject attributes = new JSONObject();
      // Attributes are copied key by key into a nested object. A null map omits "attributes",
      // while an empty map sends an empty object.
      for (String key: groupAttributeMap.keySet()) {
        String value = groupAttributeMap.get(key);
        attributes.put(key, value);
      }
      json.put("attributes", attributes);
    }
    json.put("type", "onGroupAttributeChanged");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onGroupCreated(String groupID) {
    super.onGroupCreated(groupID);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }
    json.put("type", "onGroupCreated");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
    super.onGroupDismissed(groupID, opUser);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    JSONObject opUserObj = plugin.memberToJson(opUser);
    // Unlike the other handlers that carry an operator, this one puts "opUser" even when the
    // converted object is empty.
    json.put("opUser", opUserObj);
    json.put("type", "onGroupDismissed");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfoList) {
    super.onGroupInfoChanged(groupID, changeInfoList);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }
    List<Object> changeInfoJsonList = new ArrayList<>();
    // Each change entry goes through changeInfoToJson; changeInfoList must be non-null.
    for (V2TIMGroupChangeInfo changeInfo: changeInfoList) {
      changeInfoJsonList.add(plugin.changeInfoToJson(changeInfo));
    }
    json.put("changeInfoList", changeInfoJsonList);
    json.put("type", "onGroupInfoChanged");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
    super.onGroupRecycled(groupID, opUser);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    JSONObject opUserObj = plugin.memberToJson(opUser);

    if (opUserObj.keySet().size() > 0) {
      json.put("opUser", opUserObj);
    }
    json.put("type", "onGroupRecycled");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
    super.onMemberEnter(groupID, memberList);

    // One event is sent per entering member rather than one event holding a list; three members
    // entering produce three separate callbacks.
    for (V2TIMGroupMemberInfo member: memberList) {
      // The member's own object is the payload root, so "groupId" and "type" are added beside its
      // fields and replace any member field with the same key.
      JSONObject json = plugin.memberToJson(member);

      if (groupID != null) {
        json.put("groupId", groupID);
      }
      // The type string differs from the SDK callback name, so receivers must match on
      // "onGroupMemberEnter".
      json.put("type", "onGroupMemberEnter");

      if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
    }
  }

  @Override
  public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> changeInfos) {
    super.onMemberInfoChanged(groupID, changeInfos);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }
    List<Object> changeInfoJsonList = new ArrayList<>();
    for (V2TIMGroupMemberChangeInfo changeInfo: changeInfos) {
      JSONObject item = new JSONObject();
      // userId is written only when non-null, while muteTime is a number and is always written.
      if (changeInfo.getUserID() != null) {
        item.put("userId", changeInfo.getUserID());
      }
      item.put("muteTime", changeInfo.getMuteTime());
      changeInfoJsonList.add(item);
    }
    json.put("changeInfoList", changeInfoJsonList);
    json.put("type", "onMemberInfoChanged");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
    super.onMemberInvited(groupID, opUser, memberList);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    JSONObject opUserObj = plugin.memberToJson(opUser);

    if (opUserObj.keySet().size() > 0) {
      json.put("opUser", opUserObj);
    }
    List<Object> memberJsonList = new ArrayList<>();
    for (V2TIMGroupMemberInfo member: memberList) {
      memberJsonList.add(plugin.memberToJson(member));
    }
    json.put("memberList", memberJsonList);
    json.put("type", "onMemberInvited");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
    super.onMemberKicked(groupID, opUser, memberList);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    JSONObject opUserObj = plugin.memberToJson(opUser);

    if (opUserObj.keySet().size() > 0) {
      json.put("opUser", opUserObj);
    }
    List<Object> memberJsonList = new ArrayList<>();
    for (V2TIMGroupMemberInfo member: memberList) {
      memberJsonList.add(plugin.memberToJson(member));
    }
    json.put("memberList", memberJsonList);
    json.put("type", "onMemberKicked");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
    super.onMemberLeave(groupID, member);

    // As in onMemberEnter, the converted member is the payload root, but here exactly one member
    // is reported per call.
    JSONObject json = plugin.memberToJson(member);

    if (groupID != null) {
      json.put("groupId", groupID);
    }
    // Receivers must match on "onGroupMemberExit", not on the SDK callback name.
    json.put("type", "onGroupMemberExit");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onQuitFromGroup(String groupID) {
    super.onQuitFromGroup(groupID);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }
    json.put("type", "onQuitFromGroup");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
    super.onReceiveJoinApplication(groupID, member, opReason);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    if (opReason != null) {
      json.put("opReason", opReason);
    }

    JSONObject memberObj = plugin.memberToJson(member);

    if (memberObj.keySet().size() > 0) {
      json.put("member", memberObj);
    }
    json.put("type", "onReceiveJoinApplication");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onReceiveRESTCustomData(String groupID, byte[] customData) {
    super.onReceiveRESTCustomData(groupID, customData);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    if (customData != null) {
      // The raw bytes are decoded with the platform default charset and sent as a string under
      // "customData".
      json.put("customData", new String(customData));
    }
    json.put("type", "onReceiveRESTCustomData");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }

  @Override
  public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
    super.onRevokeAdministrator(groupID, opUser, memberList);

    JSONObject json = new JSONObject();

    if (groupID != null) {
      json.put("groupId", groupID);
    }

    // Only this handler checks opUser for null before converting it; a null operator simply leaves
    // "opUser" out.
    if (opUser != null) {
      JSONObject opUserObj = plugin.memberToJson(opUser);

      if (opUserObj.keySet().size() > 0) {
        json.put("opUser", opUserObj);
      }
    }
    List<Object> memberJsonList = new ArrayList<>();
    for (V2TIMGroupMemberInfo member: memberList) {
      memberJsonList.add(plugin.memberToJson(member));
    }
    json.put("memberList", memberJsonList);
    json.put("type", "onRevokeAdministrator");

    if (plugin.groupCallback != null) { plugin.groupCallback.invokeAndKeepAlive(json); }
  }
}
