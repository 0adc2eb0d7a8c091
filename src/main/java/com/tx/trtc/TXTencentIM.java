/*
 * Exposes an instant-messaging SDK to Weex JavaScript as one module whose methods hold no state of
 * their own. Most methods hand the options JSON and JS callback to the ImPlugin singleton
 * unchanged. The rest talk to V2TIMManager directly, through a bridge callback or listener object
 * built around that same plugin. Listener methods write the JS callback into a plugin field before
 * registering, and add/remove pairs share the listener objects kept on the plugin. The synchronous
 * create*Message methods return the message as JSON with a createMessageId and also store the
 * message in plugin.createdMessages under that id.
 */
package com.tx.trtc;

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
import app.trtc.bridge.ConversationListener;
import app.trtc.bridge.FriendApplicationListCallback;
import app.trtc.bridge.FriendListCallback;
import app.trtc.bridge.FriendListener;
import app.trtc.bridge.GroupApplicationListCallback;
import app.trtc.bridge.ImGroupListener;
import app.trtc.bridge.ImPlugin;
import app.trtc.bridge.ImSdkEventListener;
import app.trtc.bridge.ImSimpleMsgListener;
import app.trtc.bridge.JoinedGroupListCallback;
import app.trtc.bridge.LogoutCallback;
import app.trtc.bridge.SetFriendApplicationReadCallback;
import app.trtc.bridge.SetGroupApplicationReadCallback;
import app.trtc.bridge.TRTCModule;
import app.trtc.bridge.UnreadMessageCountCallback;

/**
 * Every method fetches ImPlugin.getInstance() on each call instead of keeping a reference, so all
 * module instances act on one shared plugin, one set of SDK listeners and one set of stored JS
 * callbacks.
 */
public class TXTencentIM extends WXSDKEngine.DestroyableModule {

    /**
     * Runs with uiThread = false, so the boolean from the plugin goes back to JS as the call's own
     * return value. The Weex instance's context is passed along with the options and callback.
     */
    @JSMethod(uiThread = false)
    public boolean initSDK(JSONObject options, JSCallback callback) {
        return ImPlugin.getInstance().initSDK(options, mWXSDKInstance.getContext(), callback);
    }

    /**
     * Returns nothing; the plugin reports the outcome to JS only through the callback.
     */
    @JSMethod(uiThread = true)
    public void unInitSDK(JSCallback callback) {
        ImPlugin.getInstance().unInitSDK(callback);
    }

    /**
     * Synchronous: the plugin's status object is returned to JS as is, with no copying or
     * reshaping here.
     */
    @JSMethod(uiThread = false)
    public JSONObject getLoginStatus() {
        return ImPlugin.getInstance().getLoginStatus();
    }

    /**
     * Synchronous; the returned string is whatever the SDK reports as the current login user, read
     * straight from V2TIMManager rather than through a plugin method.
     */
    @JSMethod(uiThread = false)
    public String getLoginUser() {
        ImPlugin.getInstance();
        return V2TIMManager.getInstance().getLoginUser();
    }

    /**
     * Logout goes straight to the SDK. LogoutCallback relays the outcome to the JS callback.
     */
    @JSMethod(uiThread = true)
    public void logout(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getInstance().logout(new LogoutCallback(plugin, callback));
    }

    /**
     * This and the other no-option queries down to getJoinedGroupList skip the plugin's own
     * methods. Each one wraps the plugin and the JS callback in a bridge callback object and
     * passes it to the matching SDK manager, so JS gets an answer only when the SDK calls that
     * object back, and the wrapper decides what JSON is sent.
     */
    @JSMethod(uiThread = true)
    public void getTotalUnreadMessageCount(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new UnreadMessageCountCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void getGroupApplicationList(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getGroupManager().getGroupApplicationList(new GroupApplicationListCallback(plugin, callback));
    }

    /**
     * Takes no options, so the call carries no group or application id from JS; the SDK call
     * receives only the bridge callback.
     */
    @JSMethod(uiThread = true)
    public void setGroupApplicationRead(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getGroupManager().setGroupApplicationRead(new SetGroupApplicationReadCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void getBlackList(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getFriendshipManager().getBlackList(new BlackListCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void getFriendApplicationList(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new FriendApplicationListCallback(plugin, callback));
    }

    /**
     * Like setGroupApplicationRead, no ids are passed; the bridge callback reports the SDK's
     * result.
     */
    @JSMethod(uiThread = true)
    public void setFriendApplicationRead(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(new SetFriendApplicationReadCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void getFriendList(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getFriendshipManager().getFriendList(new FriendListCallback(plugin, callback));
    }

    @JSMethod(uiThread = true)
    public void getJoinedGroupList(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getGroupManager().getJoinedGroupList(new JoinedGroupListCallback(plugin, callback));
    }

    /**
     * Pure forwarding: the options and callback go unchanged to the plugin method of the same
     * name. The many one-line methods like this below have the same shape, so reading and checking
     * the option keys happens in ImPlugin, not in this module.
     */
    @JSMethod(uiThread = true)
    public void setSelfProfile(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setSelfProfile(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setSelfInfo(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setSelfInfo(options, callback);
    }

    @JSMethod(uiThread = true)
    public void addToBlackList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().addToBlackList(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFromFriendList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteFromFriendList(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getGroupsInfo(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getGroupsInfo(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getFriendsInfo(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getFriendsInfo(options, callback);
    }

    @JSMethod(uiThread = true)
    public void initGroupAttributes(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().initGroupAttributes(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteMessages(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteMessages(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setFriendInfo(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setFriendInfo(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFromBlackList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteFromBlackList(options, callback);
    }

    @JSMethod(uiThread = true)
    public void dismissGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().dismissGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void inviteUserToGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().inviteUserToGroup(options, callback);
    }

    /**
     * The JS callback is stored on plugin.friendCallback before FriendListener is built from the
     * plugin, so the listener reaches JS through that field. A later call overwrites the field,
     * which leaves only the newest JS callback reachable.
     */
    @JSMethod(uiThread = true)
    public void setFriendListener(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.friendCallback = callback;
        V2TIMManager.getFriendshipManager().setFriendListener(new FriendListener(plugin));
    }

    @JSMethod(uiThread = true)
    public void getUsersInfo(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getUsersInfo(options, callback);
    }

    @JSMethod(uiThread = true)
    public void createGroupWithMemberList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().createGroupWithMemberList(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getGroupOnlineMemberCount(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getGroupOnlineMemberCount(options, callback);
    }

    @JSMethod(uiThread = true)
    public void sendGroupCustomMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendGroupCustomMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setC2CReceiveMessageOpt(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setC2CReceiveMessageOpt(options, callback);
    }

    /**
     * Here the plugin object itself is the registered listener, not a wrapper.
     * removeAdvancedMsgListener passes that same plugin instance, which is what lets the SDK match
     * the two calls.
     */
    @JSMethod(uiThread = true)
    public void addAdvancedMsgListener(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.advancedMsgCallback = callback;
        V2TIMManager.getMessageManager().addAdvancedMsgListener(plugin);
    }

    @JSMethod(uiThread = true)
    public void pinConversation(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().pinConversation(options, callback);
    }

    @JSMethod(uiThread = true)
    public void clearC2CHistoryMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().clearC2CHistoryMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void joinGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().joinGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void quitGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().quitGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getGroupAttributes(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getGroupAttributes(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setGroupReceiveMessageOpt(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setGroupReceiveMessageOpt(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getC2CReceiveMessageOpt(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getC2CReceiveMessageOpt(options, callback);
    }

    /**
     * Same order as setFriendListener: conversationCallback is set first, then a new
     * ConversationListener built on the plugin is handed to the conversation manager.
     */
    @JSMethod(uiThread = true)
    public void setConversationListener(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.conversationCallback = callback;
        V2TIMManager.getConversationManager().setConversationListener(new ConversationListener(plugin));
    }

    @JSMethod(uiThread = true)
    public void sendC2CCustomMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendC2CCustomMessage(options, callback);
    }

    /**
     * The callback is stored before the listener is set. A new ImGroupListener replaces any earlier
     * one.
     */
    @JSMethod(uiThread = true)
    public void setGroupListener(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.groupCallback = callback;
        V2TIMManager.getInstance().setGroupListener(new ImGroupListener(plugin));
    }

    @JSMethod(uiThread = true)
    public void invite(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().invite(options, callback);
    }

    @JSMethod(uiThread = true)
    public void markC2CMessageAsRead(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().markC2CMessageAsRead(options, callback);
    }

    @JSMethod(uiThread = true)
    public void transferGroupOwner(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().transferGroupOwner(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setGroupMemberRole(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setGroupMemberRole(options, callback);
    }

    @JSMethod(uiThread = true)
    public void refuseFriendApplication(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().refuseFriendApplication(options, callback);
    }

    @JSMethod(uiThread = true)
    public void clearGroupHistoryMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().clearGroupHistoryMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getGroupMembersInfo(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getGroupMembersInfo(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFriendApplication(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteFriendApplication(options, callback);
    }

    /**
     * The listener is kept on the plugin so removeIMSDKListener can pass the same instance back to
     * the SDK. A second call unregisters the one stored before.
     */
    @JSMethod(uiThread = true)
    public void addIMSDKListener(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.connectCallback = callback;
        // On the first call plugin.imSdkListener has not yet been set by this module, so whatever
        // the field holds is what the SDK is asked to remove.
        V2TIMManager.getInstance().removeIMSDKListener(plugin.imSdkListener);
        plugin.imSdkListener = new ImSdkEventListener(plugin);
        V2TIMManager.getInstance().addIMSDKListener(plugin.imSdkListener);
    }

    @JSMethod(uiThread = true)
    public void getSoundUrl(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getSoundUrl(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setGroupMemberInfo(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setGroupMemberInfo(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getFriendGroupList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getFriendGroupList(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setGroupAttributes(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setGroupAttributes(options, callback);
    }

    @JSMethod(uiThread = true)
    public void downloadMergerMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().downloadMergerMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void markGroupMessageAsRead(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().markGroupMessageAsRead(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteConversation(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteConversation(options, callback);
    }

    @JSMethod(uiThread = true)
    public void refuseGroupApplication(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().refuseGroupApplication(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFriendGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteFriendGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void sendGroupTextMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendGroupTextMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void addFriendsToFriendGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().addFriendsToFriendGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getImageUrl(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getImageUrl(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteFriendsFromFriendGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteFriendsFromFriendGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setGroupMemberMuteTime(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setGroupMemberMuteTime(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getVideoUrl(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getVideoUrl(options, callback);
    }

    @JSMethod(uiThread = true)
    public void sendC2CTextMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendC2CTextMessage(options, callback);
    }

    /**
     * Same remove-then-add pattern as addIMSDKListener: the signaling listener stored on the
     * plugin is unregistered, a new one is stored, and then it is registered. This keeps
     * plugin.signalingListener pointing at the registered instance.
     */
    @JSMethod(uiThread = true)
    public void addSignalingListener(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.signalingCallback = callback;
        V2TIMManager.getSignalingManager().removeSignalingListener(plugin.signalingListener);
        // SignalingListener is an inner class of ImPlugin, so plugin.new ties the new listener to
        // this plugin instance instead of passing the plugin as a constructor argument.
        plugin.signalingListener = plugin.new SignalingListener();
        V2TIMManager.getSignalingManager().addSignalingListener(plugin.signalingListener);
    }

    @JSMethod(uiThread = true)
    public void sendSoundMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendSoundMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteMessageFromLocalStorage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteMessageFromLocalStorage(options, callback);
    }

    /**
     * messageCallback is replaced first, then the stored ImSimpleMsgListener is swapped out.
     * removeSimpleMsgListener depends on plugin.simpleMsgListener holding the one that was added.
     */
    @JSMethod(uiThread = true)
    public void addSimpleMsgListener(JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.messageCallback = callback;
        V2TIMManager.getInstance().removeSimpleMsgListener(plugin.simpleMsgListener);
        plugin.simpleMsgListener = new ImSimpleMsgListener(plugin);
        V2TIMManager.getInstance().addSimpleMsgListener(plugin.simpleMsgListener);
    }

    @JSMethod(uiThread = true)
    public void sendFaceMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendFaceMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getFileUrl(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getFileUrl(options, callback);
    }

    @JSMethod(uiThread = true)
    public void acceptGroupApplication(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().acceptGroupApplication(options, callback);
    }

    /**
     * TRTCModule is fetched through a context-taking getInstance, and the same Weex context is
     * passed again to startScreenActivity. The result reaches JS through the callback.
     */
    @JSMethod(uiThread = true)
    public void screenOn(JSCallback callback) {
        TRTCModule.getInstance(mWXSDKInstance.getContext()).startScreenActivity(mWXSDKInstance.getContext(), callback);
    }

    /**
     * Unlike the other methods, downloads take three JS callbacks, for success, error and
     * progress, and all three go unchanged to the plugin.
     */
    @JSMethod(uiThread = true)
    public void downloadSound(JSONObject options, JSCallback successCallback, JSCallback errorCallback, JSCallback progressCallback) {
        ImPlugin.getInstance().downloadSound(options, successCallback, errorCallback, progressCallback);
    }

    @JSMethod(uiThread = true)
    public void renameFriendGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().renameFriendGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setOfflinePushConfig(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setOfflinePushConfig(options, callback);
    }

    @JSMethod(uiThread = true)
    public void addFriend(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().addFriend(options, callback);
    }

    @JSMethod(uiThread = true)
    public void sendTextAtMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendTextAtMessage(options, callback);
    }

    /**
     * The stored callback is cleared before the plugin is unregistered, so any event that still
     * arrives finds advancedMsgCallback set to null.
     */
    @JSMethod(uiThread = true)
    public void removeAdvancedMsgListener() {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.advancedMsgCallback = null;
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(plugin);
    }

    @JSMethod(uiThread = true)
    public void acceptFriendApplication(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().acceptFriendApplication(options, callback);
    }

    /**
     * The SDK is handed null where a listener would go, and friendCallback is cleared first,
     * matching the order used in removeAdvancedMsgListener.
     */
    @JSMethod(uiThread = true)
    public void removeFriendListener() {
        ImPlugin.getInstance().friendCallback = null;
        V2TIMManager.getFriendshipManager().setFriendListener(null);
    }

    @JSMethod(uiThread = true)
    public void setConversationDraft(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setConversationDraft(options, callback);
    }

    @JSMethod(uiThread = true)
    public void searchLocalMessages(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().searchLocalMessages(options, callback);
    }

    @JSMethod(uiThread = true)
    public void sendImageMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendImageMessage(options, callback);
    }

    /**
     * Same three-callback shape as downloadSound; the plugin decides when each is called.
     */
    @JSMethod(uiThread = true)
    public void downloadFile(JSONObject options, JSCallback successCallback, JSCallback errorCallback, JSCallback progressCallback) {
        ImPlugin.getInstance().downloadFile(options, successCallback, errorCallback, progressCallback);
    }

    @JSMethod(uiThread = true)
    public void downloadVideo(JSONObject options, JSCallback successCallback, JSCallback errorCallback, JSCallback progressCallback) {
        ImPlugin.getInstance().downloadVideo(options, successCallback, errorCallback, progressCallback);
    }

    /**
     * The context goes to TRTCModule.getInstance; stopScreenActivities receives only the callback.
     */
    @JSMethod(uiThread = true)
    public void screenOff(JSCallback callback) {
        ImPlugin.getInstance();
        TRTCModule.getInstance(mWXSDKInstance.getContext()).stopScreenActivities(callback);
    }

    @JSMethod(uiThread = true)
    public void sendLocationMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendLocationMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getConversation(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getConversation(options, callback);
    }

    @JSMethod(uiThread = true)
    public void searchGroups(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().searchGroups(options, callback);
    }

    @JSMethod(uiThread = true)
    public void setGroupInfo(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().setGroupInfo(options, callback);
    }

    @JSMethod(uiThread = true)
    public void accept(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().accept(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getConversationList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getConversationList(options, callback);
    }

    @JSMethod(uiThread = true)
    public void searchFriends(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().searchFriends(options, callback);
    }

    @JSMethod(uiThread = true)
    public void searchGroupMembers(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().searchGroupMembers(options, callback);
    }

    @JSMethod(uiThread = true)
    public void cancel(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().cancel(options, callback);
    }

    @JSMethod(uiThread = true)
    public void muteGroupMember(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().muteGroupMember(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getC2CHistoryMessageList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getC2CHistoryMessageList(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getGroupMemberList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getGroupMemberList(options, callback);
    }

    @JSMethod(uiThread = true)
    public void findMessages(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().findMessages(options, callback);
    }

    @JSMethod(uiThread = true)
    public void revokeMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().revokeMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void sendFileMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendFileMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void kickGroupMember(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().kickGroupMember(options, callback);
    }

    @JSMethod(uiThread = true)
    public void removeMessages(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().removeMessages(options, callback);
    }

    @JSMethod(uiThread = true)
    public void getGroupHistoryMessageList(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().getGroupHistoryMessageList(options, callback);
    }

    /**
     * The context is not passed on; login receives only the options and the callback.
     */
    @JSMethod(uiThread = true)
    public void login(JSONObject options, JSCallback callback) {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.login(options, callback);
    }

    /**
     * Hands null to the conversation manager in place of a listener. plugin.conversationCallback
     * is not changed by this method.
     */
    @JSMethod(uiThread = true)
    public void removeConversationListener() {
        ImPlugin.getInstance();
        V2TIMManager.getConversationManager().setConversationListener(null);
    }

    /**
     * Synchronous. A missing "textMsg" key becomes an empty string, not null. For {"textMsg":"hi"}
     * the SDK message is turned into JSON by plugin.messageToJson and given a new createMessageId.
     * If the SDK returns null, JS receives null and nothing is stored.
     */
    @JSMethod(uiThread = false)
    public JSONObject createTextMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        String text = options.containsKey("textMsg") ? options.getString("textMsg") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(text);
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            // One id from nextMessageId is used both as the createMessageId in the returned JSON
            // and as the map key, so the JSON and the stored message always share a key.
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            // When the plugin's map is null the message is still returned to JS but is not stored
            // anywhere.
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    @JSMethod(uiThread = true)
    public void inviteInGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().inviteInGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void createGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().createGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void sendVideoMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendVideoMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void checkFriend(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().checkFriend(options, callback);
    }

    @JSMethod(uiThread = true)
    public void sendMessage(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().sendMessage(options, callback);
    }

    @JSMethod(uiThread = true)
    public void appendElem(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().appendElem(options, callback);
    }

    @JSMethod(uiThread = true)
    public void reject(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().reject(options, callback);
    }

    /**
     * Synchronous, yet it also takes a callback. The plugin's String result is returned directly,
     * and the callback is passed along for the plugin to use.
     */
    @JSMethod(uiThread = false)
    public String insertGroupMessageToLocalStorage(JSONObject options, JSCallback callback) {
        return ImPlugin.getInstance().insertGroupMessageToLocalStorage(options, callback);
    }

    /**
     * Same shape as insertGroupMessageToLocalStorage: a synchronous String return plus a callback
     * forwarded unchanged.
     */
    @JSMethod(uiThread = false)
    public String insertC2CMessageToLocalStorage(JSONObject options, JSCallback callback) {
        return ImPlugin.getInstance().insertC2CMessageToLocalStorage(options, callback);
    }

    /**
     * The description is read from the key "des", not "desc" as in createCustomMessage. Missing
     * coordinates default to 0.0, so {"longitude":1.5} gives description "", longitude 1.5 and
     * latitude 0.0. After that, creation, id assignment and storage follow createTextMessage.
     */
    @JSMethod(uiThread = false)
    public JSONObject createLocationMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        String desc = options.containsKey("des") ? options.getString("des") : "";
        double longitude = options.containsKey("longitude") ? options.getDoubleValue("longitude") : 0.0;
        double latitude = options.containsKey("latitude") ? options.getDoubleValue("latitude") : 0.0;
        V2TIMMessage message = V2TIMManager.getMessageManager().createLocationMessage(desc, longitude, latitude);
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Missing "path" or "fileName" become empty strings, and the SDK decides what an empty path
     * yields. A null message gives a null result.
     */
    @JSMethod(uiThread = false)
    public JSONObject createFileMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        String path = options.containsKey("path") ? options.getString("path") : "";
        String fileName = options.containsKey("fileName") ? options.getString("fileName") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createFileMessage(path, fileName);
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Both input arrays are filtered to strings only. For example msgIdList ["a", 3, "b"] becomes
     * ["a", "b"]. Unlike the other builders, title and compatibleText default to null rather than
     * "".
     */
    @JSMethod(uiThread = false)
    public JSONObject createMergerMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        JSONArray msgIdArray = options.containsKey("msgIdList") ? options.getJSONArray("msgIdList") : new JSONArray();
        List<String> msgIds = new ArrayList<>();
        for (Object item : msgIdArray) {
            if (item instanceof String) {
                msgIds.add((String) item);
            }
        }
        JSONArray abstractArray = options.containsKey("abstractList") ? options.getJSONArray("abstractList") : new JSONArray();
        ArrayList<String> abstractList = new ArrayList<>();
        for (Object item : abstractArray) {
            if (item instanceof String) {
                abstractList.add((String) item);
            }
        }
        JSONObject result = null;
        String compatibleText = options.containsKey("compatibleText") ? options.getString("compatibleText") : null;
        String title = options.containsKey("title") ? options.getString("title") : null;
        // pick the cached messages whose ids were requested
        ArrayList<V2TIMMessage> selected = new ArrayList<>();
        List<V2TIMMessage> messageList = plugin.messageList;
        // The outer loop runs over the cache, so selected messages keep the order of
        // plugin.messageList, not of msgIdList. The inner break means a duplicated id still
        // selects a message once, and ids not in the cache are skipped.
        if (messageList != null) {
            for (V2TIMMessage cached : messageList) {
                for (String msgId : msgIds) {
                    if (cached.getMsgID().equals(msgId)) {
                        selected.add(cached);
                        break;
                    }
                }
            }
        }
        // The SDK is called even when nothing matched, with an empty list. A null message leaves
        // result null, so JS gets null.
        V2TIMMessage message = V2TIMManager.getMessageManager().createMergerMessage(selected, title, abstractList, compatibleText);
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        }
        return result;
    }

    @JSMethod(uiThread = false)
    public JSONObject createForwardMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        JSONObject result = null;
        // A missing "msgId" gives null. equals(null) is false for every cached id, so original
        // stays null and the method returns null without calling the SDK.
        String msgId = options.containsKey("msgId") ? options.getString("msgId") : null;
        // look up the original message among the cached ones
        V2TIMMessage original = null;
        List<V2TIMMessage> messageList = plugin.messageList;
        if (messageList != null) {
            // The first cached message with a matching id wins. A null or empty messageList also
            // leads to a null result.
            for (V2TIMMessage cached : messageList) {
                if (cached.getMsgID().equals(msgId)) {
                    original = cached;
                    break;
                }
            }
        }
        // Only after a cached original is found is the SDK asked for a forward copy. That copy,
        // not the original, gets the new createMessageId and goes into createdMessages.
        if (original != null) {
            V2TIMMessage message = V2TIMManager.getMessageManager().createForwardMessage(original);
            if (message != null) {
                result = plugin.messageToJson(message);
                String messageId = plugin.nextMessageId();
                result.put("createMessageId", messageId);
                Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
                if (createdMessages != null) {
                    createdMessages.put(messageId, message);
                }
            }
        }
        return result;
    }

    /**
     * Defaults: empty path, type and snapshotPath, and a duration of 0 from getIntValue when
     * "duration" is missing. Creation and storage follow createTextMessage.
     */
    @JSMethod(uiThread = false)
    public JSONObject createVideoMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        String path = options.containsKey("path") ? options.getString("path") : "";
        String type = options.containsKey("type") ? options.getString("type") : "";
        int duration = options.containsKey("duration") ? options.getIntValue("duration") : 0;
        String snapshotPath = options.containsKey("snapshotPath") ? options.getString("snapshotPath") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createVideoMessage(path, type, duration, snapshotPath);
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * customMsg and extension are plain strings that are turned into bytes with String.getBytes,
     * which uses the platform default charset (UTF-8 on Android). Missing keys become empty byte
     * arrays, and desc stays a string.
     */
    @JSMethod(uiThread = false)
    public JSONObject createCustomMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        String customMsg = options.containsKey("customMsg") ? options.getString("customMsg") : "";
        String desc = options.containsKey("desc") ? options.getString("desc") : "";
        String extension = options.containsKey("extension") ? options.getString("extension") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(customMsg.getBytes(), desc, extension.getBytes());
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Missing path gives "", and missing duration gives 0. A null message gives a null result.
     */
    @JSMethod(uiThread = false)
    public JSONObject createSoundMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        String path = options.containsKey("path") ? options.getString("path") : "";
        int duration = options.containsKey("duration") ? options.getIntValue("duration") : 0;
        V2TIMMessage message = V2TIMManager.getMessageManager().createSoundMessage(path, duration);
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * faceIndex is read as a boxed Integer and unboxed into an int, and a missing key gives 0.
     * faceData goes to the SDK as bytes in the platform default charset.
     */
    @JSMethod(uiThread = false)
    public JSONObject createFaceMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        int index = options.containsKey("faceIndex") ? options.getInteger("faceIndex") : 0;
        String faceData = options.containsKey("faceData") ? options.getString("faceData") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createFaceMessage(index, faceData.getBytes());
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Only "path" is read, with "" when missing; the SDK does all other work on the image.
     */
    @JSMethod(uiThread = false)
    public JSONObject createImageMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        String path = options.containsKey("path") ? options.getString("path") : "";
        V2TIMMessage message = V2TIMManager.getMessageManager().createImageMessage(path);
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    @JSMethod(uiThread = false)
    public JSONObject createTextAtMessage(JSONObject options) {
        ImPlugin plugin = ImPlugin.getInstance();
        String text = options.containsKey("textMsg") ? options.getString("textMsg") : "";
        JSONArray userIds = options.containsKey("userIdList") ? options.getJSONArray("userIdList") : new JSONArray();
        // atUserList is a raw List, so entries of the JSON array, strings or not, go to the SDK as
        // they are. Only "all" is changed. For example ["u1","all"] becomes ["u1", the literal
        // below].
        List atUserList = new ArrayList<>();
        for (Object userId : userIds) {
            // "all" mentions every member of the group
            if (userId.equals("all")) {
                // equals is called on the Object, so only a String equal to "all" matches. The
                // replacement literal goes to the SDK unchanged along with the other ids.
                userId = "__kImSDK_MesssageAtALL__";
            }
            atUserList.add(userId);
        }
        // Built like the other create methods: a null message gives a null result, and otherwise
        // the JSON carries a new createMessageId stored in createdMessages.
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextAtMessage(text, atUserList);
        JSONObject result;
        if (message != null) {
            result = plugin.messageToJson(message);
            String messageId = plugin.nextMessageId();
            result.put("createMessageId", messageId);
            Map<String, V2TIMMessage> createdMessages = plugin.createdMessages;
            if (createdMessages != null) {
                createdMessages.put(messageId, message);
            }
        } else {
            result = null;
        }
        return result;
    }

    @JSMethod(uiThread = true)
    public void createFriendGroup(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().createFriendGroup(options, callback);
    }

    @JSMethod(uiThread = true)
    public void deleteGroupAttributes(JSONObject options, JSCallback callback) {
        ImPlugin.getInstance().deleteGroupAttributes(options, callback);
    }

    /**
     * Same success, error and progress callback shape as downloadFile and downloadVideo.
     */
    @JSMethod(uiThread = true)
    public void downloadImage(JSONObject options, JSCallback successCallback, JSCallback errorCallback, JSCallback progressCallback) {
        ImPlugin.getInstance().downloadImage(options, successCallback, errorCallback, progressCallback);
    }

    /**
     * groupCallback is cleared and the SDK gets null in place of the group listener set by
     * setGroupListener.
     */
    @JSMethod(uiThread = true)
    public void removeGroupListener() {
        ImPlugin.getInstance().groupCallback = null;
        V2TIMManager.getInstance().setGroupListener(null);
    }

    /**
     * The null check keeps null from being passed to the SDK here. Clearing the field afterwards
     * means a later addIMSDKListener passes null to its own remove step.
     */
    @JSMethod(uiThread = true)
    public void removeIMSDKListener() {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.connectCallback = null;
        if (plugin.imSdkListener != null) {
            V2TIMManager.getInstance().removeIMSDKListener(plugin.imSdkListener);
            plugin.imSdkListener = null;
        }
    }

    /**
     * Passes the stored listener to the SDK to unregister it. plugin.signalingListener and
     * signalingCallback stay as they were, so a later addSignalingListener asks the SDK to remove
     * that same object again before adding a new one.
     */
    @JSMethod(uiThread = true)
    public void removeSignalingListener() {
        ImPlugin plugin = ImPlugin.getInstance();
        V2TIMManager.getSignalingManager().removeSignalingListener(plugin.signalingListener);
    }

    /**
     * Mirrors removeIMSDKListener: the callback is cleared, the listener is removed only if one is
     * stored, and the field is reset to null.
     */
    @JSMethod(uiThread = true)
    public void removeSimpleMsgListener() {
        ImPlugin plugin = ImPlugin.getInstance();
        plugin.messageCallback = null;
        if (plugin.simpleMsgListener != null) {
            V2TIMManager.getInstance().removeSimpleMsgListener(plugin.simpleMsgListener);
            plugin.simpleMsgListener = null;
        }
    }

    /**
     * Does nothing, so destroying a module instance leaves every SDK listener and every callback
     * stored on the shared ImPlugin in place.
     */
    @Override
    public void destroy() {
    }
}
