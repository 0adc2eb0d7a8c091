/*
 * Exposes the Tencent IM SDK (V2TIMManager and its friendship, group, message, conversation and
 * signaling managers) to Weex JavaScript as one module. It also offers an overlay-permission
 * request and screen keep-on switches handled through TRTCModule. Most methods hand their JSON
 * params and JS callback unchanged to ImPlugin.getInstance(); others call an SDK manager directly,
 * passing a bridge callback object built from the plugin and the JS function. Listener methods
 * store the JS function on the plugin and swap the SDK listener registered for it, so that state
 * lives on the plugin rather than in this module. The create*Message methods build an SDK message,
 * return it to JS as JSON with a generated createMessageId, and keep the native object in
 * plugin.createdMessages under that id.
 */
package com.tx.trtc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.trtc.bridge.BlackListCallback;
import app.trtc.bridge.ConversationSyncListener;
import app.trtc.bridge.FriendApplicationListCallback;
import app.trtc.bridge.FriendListCallback;
import app.trtc.bridge.FriendListener;
import app.trtc.bridge.GroupApplicationListCallback;
import app.trtc.bridge.ImGroupListener;
import app.trtc.bridge.ImMessageListener;
import app.trtc.bridge.ImPlugin;
import app.trtc.bridge.ImSdkConnectListener;
import app.trtc.bridge.JoinedGroupListCallback;
import app.trtc.bridge.LogoutCallback;
import app.trtc.bridge.MessageReadReceiptsCallback;
import app.trtc.bridge.ModifyMessageCallback;
import app.trtc.bridge.SendReadReceiptsCallback;
import app.trtc.bridge.SetFriendApplicationReadCallback;
import app.trtc.bridge.SetGroupApplicationReadCallback;
import app.trtc.bridge.TRTCModule;
import app.trtc.bridge.UnreadMessageCountCallback;

public class NativeTencentIM extends WXSDKEngine.DestroyableModule{

    /* 权限设置 begin */
    /**
     * 判断是否有悬浮窗权限申请回调码
     * 与onActivityResult()配合使用
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 12345;

    //悬浮窗权限申请回调(onActivityResult()中再回调此处传入的方法)
    private JSCallback floatCallback;
    /**
     * 权限申请
     */
    @JSMethod(uiThread = true)
    public void requestOverlay(JSCallback callback){
        // The callback is kept in a field because, when the settings screen is opened, the answer
        // arrives later in a separate call to onActivityResult. A second request before the first
        // returns replaces the field, so only the latest caller hears the outcome. Precondition:
        // the Weex instance context must be an Activity, since it is cast to one to start the
        // settings screen.
        floatCallback = callback;
        // The overlay check runs from Android M (API 23), where the permission began. Below that,
        // code 0 is reported without asking, as the permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mWXSDKInstance.getContext())) {
            //启动Activity让用户授权
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName()));
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        }else{
            // Result shape shared by every outcome of the permission flow: type is always
            // "requestOverlay" and code is 0 when overlays may be drawn; onActivityResult adds
            // code -1 for a refusal.
            JSONObject result = new JSONObject();
            result.put("type", "requestOverlay");
            result.put("code",0);
            // invoke is the Weex one-shot call, unlike invokeAndKeepAlive used by the IM methods,
            // so the JS function is released after this single answer.
            floatCallback.invoke(result);
        }
    }
    /**
     * Weex forwards the host Activity's results to its modules; this override reacts only to
     * OVERLAY_PERMISSION_REQ_CODE. resultCode and data are not read; the outcome is decided by
     * asking canDrawOverlays again after the user leaves the settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call is kept first so the base module's own handling of activity results still
        // runs before the overlay check.
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code falls through with no reply, leaving results meant for other
        // callers untouched.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // On devices below API 23 the condition is false and the grant branch answers code 0,
            // the same as requestOverlay's direct answer there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mWXSDKInstance.getContext())){
                // When requestOverlay was never called on this module instance, floatCallback is
                // null and the result is dropped without error.
                if(floatCallback == null){
                    return;
                }
                JSONObject result = new JSONObject();
                result.put("type", "requestOverlay");
                // -1 means the user came back from the settings screen and overlays are still not
                // allowed.
                result.put("code",-1);
                floatCallback.invoke(result);
            }
            else{
                // Same null guard as the refusal branch; both branches need it because either one
                // can be reached without a prior request on this instance.
                if(floatCallback == null){
                    return;
                }
                JSONObject result = new JSONObject();
                result.put("type", "requestOverlay");
                result.put("code",0);
                floatCallback.invoke(result);
            }
        }
    }
    /* 权限设置 end */

    /**
     * 屏幕常亮
     */
    @JSMethod(uiThread = true)
    public void screenOn(JSCallback callback){
        // Keeping the screen on is done by TRTCModule, which receives both the context and the JS
        // callback; nothing is answered here, so any reply comes from TRTCModule.
        TRTCModule.getInstance(mWXSDKInstance.getContext()).startScreenActivity(mWXSDKInstance.getContext(),callback);
    }

    /**
     * 关闭屏幕常亮
     */
    @JSMethod(uiThread = true)
    public void screenOff(JSCallback callback){
        ImPlugin.getInstance();
        // The context goes to TRTCModule.getInstance; only the callback goes to stopScreenActivities.
        TRTCModule.getInstance(mWXSDKInstance.getContext()).stopScreenActivities(callback);
    }

    /**
     * Declared with uiThread = false so it runs on the Weex JS thread, which lets the boolean from
     * ImPlugin be returned synchronously to the JS caller. The context is handed on because SDK
     * initialisation is done by ImPlugin.
     */
    @JSMethod(uiThread = false)
    public boolean initSDK(JSONObject params, JSCallback callback) {
        return ImPlugin.getInstance().initSDK(params, mWXSDKInstance.getContext(),callback);
    }

    @JSMethod(uiThread = true)
    public void unInitSDK(JSONObject params, JSCallback callback) {
        // params is accepted to keep the same JS signature as the other methods but is not read;
        // only the callback is passed on.
        ImPlugin.getInstance().unInitSDK(callback);
    }

    @JSMethod(uiThread = true)
    public void getVersion(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance();
        // The version is read synchronously from the SDK. The reply uses invokeAndKeepAlive, so
        // the same JS function stays valid and may be passed to later calls.
        String version = V2TIMManager.getInstance().getVersion();
        // With a null callback the version is still read but nothing is reported; the same guard
        // appears in every method here that builds its own reply.
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("version", version);
            result.put("type", "getVersion");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void login(JSONObject params, JSCallback callback) {
        // Login arguments are parsed by ImPlugin, not here; this method only forwards them with
        // the callback.
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.login(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getLoginUser(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance();
        // The value from the SDK goes into loginUser as is, with no check or conversion.
        String loginUser = V2TIMManager.getInstance().getLoginUser();
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("loginUser", loginUser);
            result.put("type", "getLoginUser");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void getLoginStatus(JSONObject jsonObject, JSCallback callback) {
        // ImPlugin builds the complete JSON answer; this method only relays it when a callback is
        // given.
        JSONObject result =  ImPlugin.getInstance().getLoginStatus();
        if (callback != null) {
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void logout(JSONObject params, JSCallback callback) {
        // params is not read; logout takes no arguments, and LogoutCallback is given the plugin
        // along with the JS function.
        ImPlugin plugin = ImPlugin.getInstance();
        // Logout completion is reported through LogoutCallback.
        V2TIMManager.getInstance().logout(new LogoutCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void setOfflinePushConfig(JSONObject params, JSCallback callback) {
        // Push configuration parameters are interpreted inside ImPlugin and reach the SDK from
        // there.
        ImPlugin.getInstance().setOfflinePushConfig(params, callback);
    }

    @JSMethod(uiThread = true)
    public void addIMSDKListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // The callback is stored before the listener is registered, so events that arrive right
        // after registration already have a target. A listener added before is unregistered first,
        // so calling this twice does not deliver events twice. The same applies to the other
        // add*Listener methods.
        plugin.connectCallback = callback;
        V2TIMManager.getInstance().removeIMSDKListener(plugin.imSdkListener);
        plugin.imSdkListener = new ImSdkConnectListener(plugin);
        V2TIMManager.getInstance().addIMSDKListener(plugin.imSdkListener);
        if (callback != null) {
            // The same JS function is now stored as connectCallback, so it must outlive this first
            // confirmation; invokeAndKeepAlive keeps it usable for later calls.
            JSONObject result = new JSONObject();
            result.put("type", "addIMSDKListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void removeIMSDKListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // The stored callback is cleared before anything else, so the plugin drops its reference
        // to the JS function even when no listener was registered.
        plugin.connectCallback = null;
        // The null check makes a repeated remove harmless: after the first call the field is null
        // and only the confirmation reply is sent.
        if (plugin.imSdkListener != null) {
            V2TIMManager.getInstance().removeIMSDKListener(plugin.imSdkListener);
            // A null field marks that nothing is registered; the next addIMSDKListener then passes
            // null to removeIMSDKListener before registering a fresh listener.
            plugin.imSdkListener = null;
        }
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "removeIMSDKListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void setSelfInfo(JSONObject params, JSCallback callback) {
        // setSelfInfo and setSelfProfile are separate JS entry points, each forwarding to its own
        // ImPlugin method with params untouched.
        ImPlugin.getInstance().setSelfInfo(params, callback);
    }

    @JSMethod(uiThread = true)
    public void setSelfProfile(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().setSelfProfile(params, callback);
    }

    @JSMethod(uiThread = true)
    public void addSimpleMsgListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // ImMessageListener is built from the plugin alone, not from the callback; the JS function
        // is kept on the plugin as messageCallback.
        plugin.messageCallback = callback;
        V2TIMManager.getInstance().removeSimpleMsgListener(plugin.simpleMsgListener);
        plugin.simpleMsgListener = new ImMessageListener(plugin);
        V2TIMManager.getInstance().addSimpleMsgListener(plugin.simpleMsgListener);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "addSimpleMsgListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void removeSimpleMsgListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Mirrors removeIMSDKListener: callback cleared first, listener removed and nulled only if
        // one exists.
        plugin.messageCallback = null;
        if (plugin.simpleMsgListener != null) {
            V2TIMManager.getInstance().removeSimpleMsgListener(plugin.simpleMsgListener);
            plugin.simpleMsgListener = null;
        }
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "removeSimpleMsgListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void addGroupListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // groupCallback and groupListener follow the same store, unregister, replace and register
        // order as the IM SDK listener above.
        plugin.groupCallback = callback;
        V2TIMManager.getInstance().removeGroupListener(plugin.groupListener);
        plugin.groupListener = new ImGroupListener(plugin);
        V2TIMManager.getInstance().addGroupListener(plugin.groupListener);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "addGroupListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void removeGroupListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Group events stop once the listener is removed, and groupCallback is nulled so the JS
        // function is no longer held.
        plugin.groupCallback = null;
        if (plugin.groupListener != null) {
            V2TIMManager.getInstance().removeGroupListener(plugin.groupListener);
            plugin.groupListener = null;
        }
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "removeGroupListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void getUsersInfo(JSONObject params, JSCallback callback) {
        // Profile and friendship operations from here on forward params and callback unchanged to
        // ImPlugin, except those that call the friendship manager directly with a bridge callback
        // object.
        ImPlugin.getInstance().getUsersInfo(params, callback);
    }

    @JSMethod(uiThread = true)
    public void addFriend(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().addFriend(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getFriendsInfo(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getFriendsInfo(params, callback);
    }

    @JSMethod(uiThread = true)
    public void setFriendInfo(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().setFriendInfo(params, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFromFriendList(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().deleteFromFriendList(params, callback);
    }

    @JSMethod(uiThread = true)
    public void checkFriend(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().checkFriend(params, callback);
    }

    /**
     * Takes only a callback, so the JS side calls it without a params object. FriendListCallback
     * receives both the plugin and the JS function and handles the SDK's asynchronous result.
     */
    @JSMethod(uiThread = true)
    public void getFriendList(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getFriendshipManager().getFriendList(new FriendListCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void addFriendListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Friend listeners are registered on the friendship manager rather than on V2TIMManager
        // itself, so adding and removing both go through getFriendshipManager().
        plugin.friendCallback = callback;
        V2TIMManager.getFriendshipManager().removeFriendListener(plugin.friendListener);
        plugin.friendListener = new FriendListener(plugin);
        V2TIMManager.getFriendshipManager().addFriendListener(plugin.friendListener);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "addFriendListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void removeFriendListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Same clearing order as the other remove methods: the callback first, then the SDK
        // registration if there is one.
        plugin.friendCallback = null;
        if (plugin.friendListener != null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(plugin.friendListener);
            plugin.friendListener = null;
        }
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "removeFriendListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void createFriendGroup(JSONObject params, JSCallback callback) {
        // Friend-group management (create, list, add, rename, remove members, delete) is forwarded
        // to ImPlugin in every case.
        ImPlugin.getInstance().createFriendGroup(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getFriendGroupList(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getFriendGroupList(params, callback);
    }

    @JSMethod(uiThread = true)
    public void addFriendsToFriendGroup(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().addFriendsToFriendGroup(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getBlackList(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // params is accepted but not read; the blacklist query has no arguments, and its result is
        // handled by BlackListCallback.
        V2TIMManager.getFriendshipManager().getBlackList(new BlackListCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void addToBlackList(JSONObject params, JSCallback callback) {
        // Adding to and removing from the blacklist forward params to ImPlugin, while the query
        // above calls the SDK directly.
        ImPlugin.getInstance().addToBlackList(params, callback);
    }

    @JSMethod(uiThread = true)
    public void renameFriendGroup(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().renameFriendGroup(params, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFriendsFromFriendGroup(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().deleteFriendsFromFriendGroup(params, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFriendGroup(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().deleteFriendGroup(params, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFromBlackList(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().deleteFromBlackList(params, callback);
    }

    @JSMethod(uiThread = true)
    public void searchFriends(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().searchFriends(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getFriendApplicationList(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // params is not read; the application list request takes only the bridge callback object.
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new FriendApplicationListCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void acceptFriendApplication(JSONObject params, JSCallback callback) {
        // Accept, refuse and delete of friend applications go through ImPlugin with params
        // unchanged.
        ImPlugin.getInstance().acceptFriendApplication(params, callback);
    }

    @JSMethod(uiThread = true)
    public void refuseFriendApplication(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().refuseFriendApplication(params, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFriendApplication(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().deleteFriendApplication(params, callback);
    }

    @JSMethod(uiThread = true)
    public void setFriendApplicationRead(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // No params are read here either; the SDK call takes only the callback object.
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(new SetFriendApplicationReadCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void createGroup(JSONObject params, JSCallback callback) {
        // Group operations forward params and callback unchanged to ImPlugin. The three with no
        // input, getJoinedGroupList, getGroupApplicationList and setGroupApplicationRead, take
        // only a callback and call the group manager directly.
        ImPlugin.getInstance().createGroup(params, callback);
    }

    @JSMethod(uiThread = true)
    public void createGroupWithMemberList(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().createGroupWithMemberList(params, callback);
    }

    @JSMethod(uiThread = true)
    public void dismissGroup(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().dismissGroup(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getGroupsInfo(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getGroupsInfo(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setGroupInfo(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().setGroupInfo(params, callback);
    }
    @JSMethod(uiThread = true)
    public void joinGroup(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().joinGroup(params, callback);
    }
    @JSMethod(uiThread = true)
    public void quitGroup(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().quitGroup(params, callback);
    }
    @JSMethod(uiThread = true)
    public void getGroupMemberList(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().getGroupMemberList(params, callback);
    }
    @JSMethod(uiThread = true)
    public void getGroupMembersInfo(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().getGroupMembersInfo(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setGroupMemberInfo(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().setGroupMemberInfo(params, callback);
    }
    @JSMethod(uiThread = true)
    public void searchGroupMembers(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().searchGroupMembers(params, callback);
    }
    @JSMethod(uiThread = true)
    public void kickGroupMember(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().kickGroupMember(params, callback);
    }
    @JSMethod(uiThread = true)
    public void inviteUserToGroup(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().inviteUserToGroup(params, callback);
    }
    @JSMethod(uiThread = true)
    public void getJoinedGroupList(JSCallback callback){
        ImPlugin plugin = ImPlugin.getInstance();
        // JoinedGroupListCallback receives the SDK's group list together with the plugin and the
        // JS function.
        V2TIMManager.getGroupManager().getJoinedGroupList(new JoinedGroupListCallback(plugin, callback));
    }
    @JSMethod(uiThread = true)
    public void searchGroups(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().searchGroups(params, callback);
    }
    @JSMethod(uiThread = true)
    public void initGroupAttributes(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().initGroupAttributes(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setGroupAttributes(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().setGroupAttributes(params, callback);
    }
    @JSMethod(uiThread = true)
    public void deleteGroupAttributes(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().deleteGroupAttributes(params, callback);
    }
    @JSMethod(uiThread = true)
    public void getGroupAttributes(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().getGroupAttributes(params, callback);
    }
    @JSMethod(uiThread = true)
    public void muteGroupMember(JSONObject params, JSCallback callback){
        // Muting, mute time, role changes and owner transfer are all forwarded with params
        // unchanged.
        ImPlugin.getInstance().muteGroupMember(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setGroupMemberMuteTime(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().setGroupMemberMuteTime(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setGroupMemberRole(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().setGroupMemberRole(params, callback);
    }
    @JSMethod(uiThread = true)
    public void transferGroupOwner(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().transferGroupOwner(params, callback);
    }
    @JSMethod(uiThread = true)
    public void getGroupOnlineMemberCount(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().getGroupOnlineMemberCount(params, callback);
    }
    @JSMethod(uiThread = true)
    public void getGroupApplicationList(JSCallback callback){
        ImPlugin plugin = ImPlugin.getInstance();
        // Like getJoinedGroupList, this takes only a callback and hands the result to a bridge
        // callback object.
        V2TIMManager.getGroupManager().getGroupApplicationList(new GroupApplicationListCallback(plugin, callback));
    }
    @JSMethod(uiThread = true)
    public void acceptGroupApplication(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().acceptGroupApplication(params, callback);
    }
    @JSMethod(uiThread = true)
    public void refuseGroupApplication(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().refuseGroupApplication(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setGroupApplicationRead(JSCallback callback){
        ImPlugin plugin = ImPlugin.getInstance();
        // No params argument at all; the request is built from the callback object alone.
        V2TIMManager.getGroupManager().setGroupApplicationRead(new SetGroupApplicationReadCallback(plugin, callback));
    }
    @JSMethod(uiThread = true)
    public void inviteInGroup(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().inviteInGroup(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setGroupReceiveMessageOpt(JSONObject params, JSCallback callback){
        ImPlugin.getInstance().setGroupReceiveMessageOpt(params, callback);
    }

    @JSMethod(uiThread = true)
    public void sendMessage(JSONObject params, JSCallback callback) {
        // Sending, revoking and history queries are forwarded to ImPlugin with params and callback
        // unchanged.
        ImPlugin.getInstance().sendMessage(params, callback);
    }

    @JSMethod(uiThread = true)
    public void revokeMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().revokeMessage(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getC2CHistoryMessageList(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getC2CHistoryMessageList(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getGroupHistoryMessageList(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getGroupHistoryMessageList(params, callback);
    }

    /**
     * Runs off the UI thread like initSDK, so the String from ImPlugin is returned straight to the
     * JS caller in addition to anything sent through the callback.
     */
    @JSMethod(uiThread = false)
    public String insertGroupMessageToLocalStorage(JSONObject params, JSCallback callback) {
        return ImPlugin.getInstance().insertGroupMessageToLocalStorage(params, callback);
    }

    @JSMethod(uiThread = false)
    public String insertC2CMessageToLocalStorage(JSONObject params, JSCallback callback) {
        // The C2C variant has the same threading and return contract as the group variant above.
        return ImPlugin.getInstance().insertC2CMessageToLocalStorage(params, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteMessageFromLocalStorage(JSONObject params, JSCallback callback) {
        // Local deletion and clearing of C2C or group history all forward to ImPlugin.
        ImPlugin.getInstance().deleteMessageFromLocalStorage(params, callback);
    }

    @JSMethod(uiThread = true)
    public void clearC2CHistoryMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().clearC2CHistoryMessage(params, callback);
    }

    @JSMethod(uiThread = true)
    public void clearGroupHistoryMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().clearGroupHistoryMessage(params, callback);
    }

    @JSMethod(uiThread = true)
    public void searchLocalMessages(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().searchLocalMessages(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getConversationList(JSONObject params, JSCallback callback) {
        // Conversation listing is forwarded; paging and filtering arguments, if any, are read
        // inside ImPlugin.
        ImPlugin.getInstance().getConversationList(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getImageUrl(JSONObject params, JSCallback callback) {
        // The four get*Url methods each forward params and callback to their ImPlugin counterpart.
        ImPlugin.getInstance().getImageUrl(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getVideoUrl(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getVideoUrl(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getSoundUrl(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getSoundUrl(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getFileUrl(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getFileUrl(params, callback);
    }

    @JSMethod(uiThread = true)
    public void findMessages(JSONObject params, JSCallback callback) {
        // findMessages is forwarded to ImPlugin; unlike createForwardMessage or modifyMessage
        // below, no lookup in messageList is done here.
        ImPlugin.getInstance().findMessages(params, callback);
    }
    /**
     * Three separate callbacks are passed on unchanged: one for success, one for an error, and one
     * for progress.
     */
    @JSMethod(uiThread = true)
    public void downloadFile(JSONObject params, JSCallback successCallback, JSCallback errorCallback,JSCallback progressCallback) {
        ImPlugin.getInstance().downloadFile(params,successCallback,errorCallback,progressCallback);
    }

    @JSMethod(uiThread = true)
    public void downloadImage(JSONObject params, JSCallback successCallback, JSCallback errorCallback,JSCallback progressCallback) {
        // Image, sound and video downloads use the same three-callback form as downloadFile.
        ImPlugin.getInstance().downloadImage(params,successCallback,errorCallback,progressCallback);
    }

    @JSMethod(uiThread = true)
    public void downloadSound(JSONObject params, JSCallback successCallback, JSCallback errorCallback,JSCallback progressCallback) {
        ImPlugin.getInstance().downloadSound(params,successCallback,errorCallback,progressCallback);
    }

    @JSMethod(uiThread = true)
    public void downloadVideo(JSONObject params, JSCallback successCallback, JSCallback errorCallback,JSCallback progressCallback) {
        ImPlugin.getInstance().downloadVideo(params,successCallback,errorCallback,progressCallback);
    }

    @JSMethod(uiThread = true)
    public void addAdvancedMsgListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // The plugin object itself is the advanced message listener, so the same instance is
        // registered every time instead of a new listener object as in the other add methods.
        plugin.advancedMsgCallback = callback;
        // No remove precedes this add, unlike the other add*Listener methods.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(plugin);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "addAdvancedMsgListener");
            callback.invokeAndKeepAlive(result);
        }
    }
    @JSMethod(uiThread = true)
    public void removeConversationListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Only the SDK registration is dropped; conversationCallback and conversationListener keep
        // their values until the next addConversationListener replaces them.
        V2TIMManager.getConversationManager().removeConversationListener(plugin.conversationListener);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "removeConversationListener");
            callback.invokeAndKeepAlive(result);
        }
    }
    @JSMethod(uiThread = true)
    public void addConversationListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Stored callback first, then the old ConversationSyncListener is removed and a new one
        // registered, in the same order as the IM SDK listener.
        plugin.conversationCallback = callback;
        V2TIMManager.getConversationManager().removeConversationListener(plugin.conversationListener);
        plugin.conversationListener = new ConversationSyncListener(plugin);
        V2TIMManager.getConversationManager().addConversationListener(plugin.conversationListener);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "addConversationListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void removeAdvancedMsgListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Clears the callback and removes the same plugin object that addAdvancedMsgListener
        // registered.
        plugin.advancedMsgCallback = null;
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(plugin);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "removeAdvancedMsgListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    @JSMethod(uiThread = true)
    public void deleteMessages(JSONObject params, JSCallback callback) {
        // Message deletion is forwarded; deleteMessages and removeMessages are separate ImPlugin
        // entry points.
        ImPlugin.getInstance().deleteMessages(params, callback);
    }
    @JSMethod(uiThread = true)
    public void addSignalingListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.signalingCallback = callback;
        V2TIMManager.getSignalingManager().removeSignalingListener(plugin.signalingListener);
        // plugin.new creates an inner-class instance bound to this plugin, which gives the
        // listener access to the plugin's fields such as signalingCallback.
        plugin.signalingListener = plugin.new SignalingListener();
        V2TIMManager.getSignalingManager().addSignalingListener(plugin.signalingListener);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "addSignalingListener");
            callback.invokeAndKeepAlive(result);
        }
    }
    @JSMethod(uiThread = true)
    public void removeSignalingListener(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // signalingCallback and signalingListener are left as they are after removal; a later
        // add replaces them.
        V2TIMManager.getSignalingManager().removeSignalingListener(plugin.signalingListener);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "removeSignalingListener");
            callback.invokeAndKeepAlive(result);
        }
    }
    @JSMethod(uiThread = true)
    public void invite(JSONObject params, JSCallback callback) {
        // invite, accept, reject and cancel forward to ImPlugin with params and callback
        // unchanged.
        ImPlugin.getInstance().invite(params, callback);
    }
    @JSMethod(uiThread = true)
    public void accept(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().accept(params, callback);
    }
    @JSMethod(uiThread = true)
    public void reject(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().reject(params, callback);
    }
    @JSMethod(uiThread = true)
    public void cancel(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().cancel(params, callback);
    }
    /* 消息功能 begin */
    /**
     * 获取总的未读数接口
     */
    @JSMethod(uiThread = true)
    public void getTotalUnreadMessageCount(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // params is not read; the count is requested from the conversation manager and reported
        // through UnreadMessageCountCallback.
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new UnreadMessageCountCallback(plugin, callback));
    }
    @JSMethod(uiThread = true)
    public void sendTextAtMessage(JSONObject params, JSCallback callback) {
        // At-message sending and pinning are forwarded; createTextAtMessage further down builds an
        // at-message without sending it.
        ImPlugin.getInstance().sendTextAtMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void pinConversation(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().pinConversation(params, callback);
    }

    @JSMethod(uiThread = true)
    public void getMessageReadReceipts(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // A missing msgIdList becomes an empty array, so the SDK is asked about an empty list
        // instead of this method failing on null.
        JSONArray msgIdArray = params.containsKey("msgIdList") ? params.getJSONArray("msgIdList") : new JSONArray();
        // Elements keep their JSON types; an id given as a number stays in the list and simply
        // matches nothing, because it is never equal to a String message id.
        List<Object> msgIdList = new ArrayList<>();
        for (Object msgId : msgIdArray) {
            msgIdList.add(msgId);
        }
        ArrayList<V2TIMMessage> messages = new ArrayList<>();
        // Output order follows msgIdList, not the cache. Example: msgIdList ["a","b"] with
        // messageList holding b then a gives [a, b]. A duplicated id adds the message twice, since
        // the inner loop has no break.
        for (Object msgId : msgIdList) {
            // Only messages already held in plugin.messageList can be found; an id with no cached
            // message is skipped with no error.
            for (V2TIMMessage message : plugin.messageList) {
                if (msgId.equals(message.getMsgID())) {
                    messages.add(message);
                }
            }
        }
        // The read receipts are reported through MessageReadReceiptsCallback, which receives both
        // the plugin and the JS function.
        V2TIMManager.getMessageManager().getMessageReadReceipts(messages, new MessageReadReceiptsCallback(plugin, callback));
    }
    @JSMethod(uiThread = true)
    public void markGroupMessageAsRead(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().markGroupMessageAsRead(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setC2CReceiveMessageOpt(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().setC2CReceiveMessageOpt(params, callback);
    }
    @JSMethod(uiThread = true)
    public void setConversationDraft(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().setConversationDraft(params, callback);
    }
    @JSMethod(uiThread = true)
    public void createForwardMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // msgId is null when absent. The equality test is written cached.getMsgID().equals(msgId),
        // so a null msgId matches nothing rather than throwing.
        String msgId = params.containsKey("msgId") ? params.getString("msgId") : null;
        V2TIMMessage message = null;
        List<V2TIMMessage> messageList = plugin.messageList;
        // messageList may be null here; the search is then skipped and message stays null.
        if (messageList != null) {
            for (V2TIMMessage cached : messageList) {
                if (cached.getMsgID().equals(msgId)) {
                    message = cached;
                    // The first cached message with this id is taken; later entries with the same
                    // id are ignored.
                    break;
                }
            }
        }
        // If no cached message matches, or the SDK returns null, the callback is never invoked and
        // JS gets no reply.
        if (message != null) {
            V2TIMMessage forwardMessage = V2TIMManager.getMessageManager().createForwardMessage(message);
            if (forwardMessage != null) {
                JSONObject result = plugin.messageToJson(forwardMessage);
                // nextMessageId from the plugin supplies the handle returned to JS as
                // createMessageId. The same handle is the key in createdMessages, linking the JSON
                // copy to the native message.
                String createMessageId = plugin.nextMessageId();
                result.put("createMessageId", createMessageId);
                Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
                // When createdMessages is null the message is not stored, but the JSON result with
                // its createMessageId is still returned.
                if (createdMessages != null) {
                    createdMessages.put(createMessageId, forwardMessage);
                }
                if (callback != null) {
                    callback.invokeAndKeepAlive(result);
                }
            }
        }
    }
    @JSMethod(uiThread = true)
    public void getC2CReceiveMessageOpt(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getC2CReceiveMessageOpt(params, callback);
    }
    @JSMethod(uiThread = true)
    public void markC2CMessageAsRead(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().markC2CMessageAsRead(params, callback);
    }

    @JSMethod(uiThread = true)
    public void modifyMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        String msgId = params.containsKey("msgId") ? params.getString("msgId") : null;
        V2TIMMessage message = null;
        // With no msgId the search is skipped, so message stays null and neither the SDK call nor
        // a reply happens.
        if (msgId != null) {
            for (V2TIMMessage cached : plugin.messageList) {
                if (cached.getMsgID().equals(msgId)) {
                    message = cached;
                    break;
                }
            }
        }
        if (message != null) {
            // Each field changes only when its key is present, so absent keys leave that part of
            // the message as it was.
            if (params.containsKey("localCustomData")) {
                message.setLocalCustomData(params.getString("localCustomData"));
            }
            if (params.containsKey("localCustomInt")) {
                // fastjson's getIntValue yields 0 for a null value, so "localCustomInt": null sets
                // 0.
                message.setLocalCustomInt(params.getIntValue("localCustomInt"));
            }
            if (params.containsKey("cloudCustomData")) {
                message.setCloudCustomData(params.getString("cloudCustomData"));
            }
            // Text is replaced only on a message that has a text element; for any other message
            // the text key is ignored.
            if (message.getTextElem() != null && params.containsKey("text")) {
                String text = params.getString("text");
                message.getTextElem().setText(text);
            }
            // The keys data and desc are read by more than one branch below; each branch acts only
            // when the message has that element.
            if (message.getCustomElem() != null) {
                if (params.containsKey("data")) {
                    String data = params.getString("data");
                    // String.getBytes() with no charset uses the platform default, which on
                    // Android is UTF-8, so the bytes match the UTF-8 form of the JS string.
                    message.getCustomElem().setData(data.getBytes());
                }
                if (params.containsKey("desc")) {
                    String desc = params.getString("desc");
                    message.getCustomElem().setDescription(desc);
                }
                if (params.containsKey("extension")) {
                    String extension = params.getString("extension");
                    message.getCustomElem().setExtension(extension.getBytes());
                }
            }
            // Longitude and latitude are set separately, so giving only one moves the point along
            // one axis and keeps the other.
            if (message.getLocationElem() != null) {
                if (params.containsKey("desc")) {
                    String desc = params.getString("desc");
                    message.getLocationElem().setDesc(desc);
                }
                if (params.containsKey("longitude")) {
                    double longitude = params.getDouble("longitude");
                    message.getLocationElem().setLongitude(longitude);
                }
                if (params.containsKey("latitude")) {
                    double latitude = params.getDouble("latitude");
                    message.getLocationElem().setLatitude(latitude);
                }
            }
            if (message.getFaceElem() != null) {
                if (params.containsKey("index")) {
                    int index = params.getIntValue("index");
                    // Face index and data are set separately; supplying only index keeps the old
                    // data bytes.
                    message.getFaceElem().setIndex(index);
                }
                if (params.containsKey("data")) {
                    String data = params.getString("data");
                    message.getFaceElem().setData(data.getBytes());
                }
            }
            // The edits were applied in place to the cached object before this call, so they stay
            // in messageList whatever ModifyMessageCallback later reports.
            V2TIMManager.getMessageManager().modifyMessage(message, new ModifyMessageCallback(plugin, callback));
        }
    }
    @JSMethod(uiThread = true)
    public void createFaceMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // getInteger returns a boxed value. If the key is present with a null value, unboxing
        // throws instead of falling back to 0.
        int faceIndex = params.containsKey("faceIndex") ? params.getInteger("faceIndex") : 0;
        // An absent faceData becomes "", which turns into an empty byte array for the SDK.
        String faceData = params.containsKey("faceData") ? params.getString("faceData") : "";
        // Face messages join the create pattern: the SDK builds the message from index and bytes,
        // and nothing is sent here.
        V2TIMMessage message = V2TIMManager.getMessageManager().createFaceMessage(faceIndex, faceData.getBytes());
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            // Same registration as createForwardMessage: the result carries createMessageId and
            // the native message is stored under it when the map exists.
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            // A null callback still leaves the message created and stored in createdMessages; only
            // the reply is skipped.
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void sendVideoMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendVideoMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void appendElem(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().appendElem(params, callback);
    }
    @JSMethod(uiThread = true)
    public void createLocationMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // An absent description becomes "", and the SDK receives the coordinate values without any
        // range check.
        String des = params.containsKey("des") ? params.getString("des") : "";
        // Coordinates are read as double and default to 0. An absent key therefore yields the point
        // 0,0 instead of an error.
        double longitude = params.containsKey("longitude") ? params.getDoubleValue("longitude") : 0.0;
        double latitude = params.containsKey("latitude") ? params.getDoubleValue("latitude") : 0.0;
        // As with the other create methods, a null message from the SDK means no reply at all.
        V2TIMMessage message = V2TIMManager.getMessageManager().createLocationMessage(des, longitude, latitude);
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void getConversation(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().getConversation(params, callback);
    }
    @JSMethod(uiThread = true)
    public void createVideoMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Path, type and snapshotPath default to "" and duration to 0 when their keys are missing;
        // no file or value check is done here.
        String path = params.containsKey("path") ? params.getString("path") : "";
        String type = params.containsKey("type") ? params.getString("type") : "";
        int duration = params.containsKey("duration") ? params.getIntValue("duration") : 0;
        String snapshotPath = params.containsKey("snapshotPath") ? params.getString("snapshotPath") : "";
        // The four values go to the SDK in the order path, type, duration, snapshotPath.
        V2TIMMessage message = V2TIMManager.getMessageManager().createVideoMessage(path, type, duration, snapshotPath);
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void sendLocationMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendLocationMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void createMergerMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Non-string entries in msgIdList are dropped. Example: ["m1", 7, "m2"] becomes
        // ["m1","m2"].
        JSONArray msgIdArray = params.containsKey("msgIdList") ? params.getJSONArray("msgIdList") : new JSONArray();
        ArrayList<String> msgIdList = new ArrayList<>();
        for (Object msgId : msgIdArray) {
            if (msgId instanceof String) {
                msgIdList.add((String) msgId);
            }
        }
        // abstractList is filtered the same way; its order is kept as given.
        JSONArray abstractArray = params.containsKey("abstractList") ? params.getJSONArray("abstractList") : new JSONArray();
        ArrayList<String> abstractList = new ArrayList<>();
        for (Object abstractText : abstractArray) {
            if (abstractText instanceof String) {
                abstractList.add((String) abstractText);
            }
        }
        // compatibleText and title stay null when absent and are passed to the SDK as null, not as
        // "".
        String compatibleText = params.containsKey("compatibleText") ? params.getString("compatibleText") : null;
        String title = null;
        if (params.containsKey("title")) {
            title = params.getString("title");
        }
        ArrayList<V2TIMMessage> messages = new ArrayList<>();
        List<V2TIMMessage> messageList = plugin.messageList;
        if (messageList != null) {
            // The outer loop runs over the cache, so the merged order follows messageList, not
            // msgIdList. Example: msgIdList ["b","a"] with cache [a, b] gives [a, b]. The break
            // stops matching once a cached message has been added, so each cached message is added
            // at most once.
            for (V2TIMMessage cached : messageList) {
                for (String msgId : msgIdList) {
                    if (cached.getMsgID().equals(msgId)) {
                        messages.add(cached);
                        break;
                    }
                }
            }
        }
        // messages may be empty when nothing matched; the SDK decides what to return in that case,
        // and a null result means no reply.
        V2TIMMessage message = V2TIMManager.getMessageManager().createMergerMessage(messages, title, abstractList, compatibleText);
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void removeMessages(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().removeMessages(params, callback);
    }
    @JSMethod(uiThread = true)
    public void sendFileMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendFileMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void createSoundMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Path defaults to "" and duration to 0; the pair goes to the SDK unchanged.
        String path = params.containsKey("path") ? params.getString("path") : "";
        int duration = params.containsKey("duration") ? params.getIntValue("duration") : 0;
        V2TIMMessage message = V2TIMManager.getMessageManager().createSoundMessage(path, duration);
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void createImageMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Only a path is needed for an image message; a missing key gives "".
        String path = params.containsKey("path") ? params.getString("path") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createImageMessage(path);
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void sendC2CTextMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendC2CTextMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void deleteConversation(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().deleteConversation(params, callback);
    }
    @JSMethod(uiThread = true)
    public void sendFaceMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendFaceMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void downloadMergerMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().downloadMergerMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void createTextMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // A missing textMsg becomes "", so an empty text message is created rather than an error
        // raised.
        String textMsg = params.containsKey("textMsg") ? params.getString("textMsg") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(textMsg);
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void createCustomMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // All three fields default to ""; data and extension are turned into bytes with the
        // platform default charset, while desc stays a String.
        String customMsg = params.containsKey("customMsg") ? params.getString("customMsg") : "";
        String desc = params.containsKey("desc") ? params.getString("desc") : "";
        String extension = params.containsKey("extension") ? params.getString("extension") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(customMsg.getBytes(), desc, extension.getBytes());
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void sendMessageReadReceipts(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Same id collection and cache matching as getMessageReadReceipts: order follows msgIdList
        // and duplicates repeat.
        JSONArray msgIdArray = params.containsKey("msgIdList") ? params.getJSONArray("msgIdList") : new JSONArray();
        List<Object> msgIdList = new ArrayList<>();
        for (Object msgId : msgIdArray) {
            msgIdList.add(msgId);
        }
        ArrayList<V2TIMMessage> messages = new ArrayList<>();
        for (Object msgId : msgIdList) {
            for (V2TIMMessage message : plugin.messageList) {
                if (msgId.equals(message.getMsgID())) {
                    messages.add(message);
                }
            }
        }
        // The receipts are sent for the matched messages only and reported through
        // SendReadReceiptsCallback.
        V2TIMManager.getMessageManager().sendMessageReadReceipts(messages, new SendReadReceiptsCallback(plugin, callback));
    }
    @JSMethod(uiThread = true)
    public void createTextAtMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        String textMsg = params.containsKey("textMsg") ? params.getString("textMsg") : "";
        JSONArray userIdArray = params.containsKey("userIdList") ? params.getJSONArray("userIdList") : new JSONArray();
        // A raw ArrayList holds the ids as their JSON objects, with "all" swapped for the marker
        // below.
        ArrayList userIdList = new ArrayList<>();
        for (Object userId : userIdArray) {
            // "all" is mapped to the SDK's @all marker
            if (userId.equals("all")) {
                userId = "__kImSDK_MesssageAtALL__";
            }
            userIdList.add(userId);
        }
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextAtMessage(textMsg, userIdList);
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void createFileMessage(JSONObject params, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        // Path and fileName both default to ""; fileName is passed separately from the path.
        String path = params.containsKey("path") ? params.getString("path") : "";
        String fileName = params.containsKey("fileName") ? params.getString("fileName") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createFileMessage(path, fileName);
        if (message != null) {
            JSONObject result = plugin.messageToJson(message);
            String createMessageId = plugin.nextMessageId();
            result.put("createMessageId", createMessageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(createMessageId, message);
            }
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
        }
    }
    @JSMethod(uiThread = true)
    public void sendC2CCustomMessage(JSONObject params, JSCallback callback) {
        // The C2C and group send shortcuts are forwarded to ImPlugin.
        ImPlugin.getInstance().sendC2CCustomMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void sendSoundMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendSoundMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void sendGroupTextMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendGroupTextMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void sendGroupCustomMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendGroupCustomMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void sendImageMessage(JSONObject params, JSCallback callback) {
        ImPlugin.getInstance().sendImageMessage(params, callback);
    }
    @JSMethod(uiThread = true)
    public void deleteGroup(JSONObject params, JSCallback callback) {
        // Group deletion is forwarded to ImPlugin, separate from dismissGroup above.
        ImPlugin.getInstance().deleteGroup(params, callback);
    }

    @Override
    public void destroy() {
        // Nothing is released when the module is destroyed, so listeners and callbacks stored on
        // the plugin stay registered with the SDK afterwards.
        return;
    }
}
