// Stand-in for the IM cloud service: the in-memory store of this process, and the calls a test or the host example makes as another user.
package com.tencent.imsdk.v2;

import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMServer {
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_IO_OPERATION_FAILED = 6022;
    static final int ERR_SDK_SIGNALING_INVALID_INVITE_ID = 8010;
    static final int ERR_SDK_SIGNALING_NO_PERMISSION = 8011;
    static final int ERR_SVR_GROUP_INVALID_PARAMETERS = 10004;
    static final int ERR_SVR_GROUP_PERMISSION_DENY = 10007;
    static final int ERR_SVR_GROUP_OWNER_CANNOT_QUIT = 10009;
    static final int ERR_SVR_GROUP_NOT_FOUND = 10010;
    static final int ERR_SVR_GROUP_ALREADY_MEMBER = 10013;
    static final int ERR_SVR_GROUP_SHUTUP_DENY = 10017;
    static final int ERR_SVR_GROUP_GROUPID_IN_USE = 10021;
    static final int ERR_SVR_MSG_IN_PEER_BLACKLIST = 20007;
    static final int ERR_SVR_MSG_REVOKE_TIME_LIMIT = 20016;
    static final int ERR_SVR_FRIENDSHIP_INVALID = 30001;
    static final int ERR_SVR_FRIENDSHIP_IN_SELF_BLACKLIST = 30515;
    static final int ERR_SVR_FRIENDSHIP_ALLOW_TYPE_DENY_ANY = 30516;
    static final int ERR_SVR_FRIENDSHIP_IN_PEER_BLACKLIST = 30525;
    static final int ERR_SVR_FRIENDSHIP_ALLOW_TYPE_NEED_CONFIRM = 30539;
    static final int ERR_SVR_ACCOUNT_NOT_FOUND = 70107;
    static final String C2C_PREFIX = "c2c_";
    static final String GROUP_PREFIX = "group_";

    /** The service refuses a call: its error code and text. */
    static class Fail extends RuntimeException {
        final int code;
        final String desc;

        Fail(int code, String desc) {
            super(code + " " + desc);
            this.code = code;
            this.desc = desc;
        }
    }

    static final class User {
        final V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
        final Map<String, V2TIMFriendInfo> friends = new LinkedHashMap<>();
        final Set<String> blackList = new LinkedHashSet<>();
        final Set<String> friendGroups = new LinkedHashSet<>();
        final List<V2TIMFriendApplication> applications = new ArrayList<>();
        final Map<String, V2TIMConversation> conversations = new LinkedHashMap<>();
        final Map<String, Integer> recvOpts = new HashMap<>();
        boolean online;
    }

    static final class Group {
        final V2TIMGroupInfo info = new V2TIMGroupInfo();
        final Map<String, V2TIMGroupMemberFullInfo> members = new LinkedHashMap<>();
        final Map<String, String> attributes = new LinkedHashMap<>();
        final Map<String, Integer> recvOpts = new HashMap<>();
    }

    static final class Invite {
        String inviter;
        final List<String> invitees = new ArrayList<>();
        final List<String> pending = new ArrayList<>();
    }

    /**
     * All of the service's state sits in these static collections of one process; reset clears
     * them, and nothing is kept once the process ends.
     */
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final List<V2TIMGroupApplication> groupApplications = new ArrayList<>();
    static final Map<String, Invite> invites = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    private static int sequence;

    static Fail fail(int code, String desc) { return new Fail(code, desc); }

    /** The wall time when the service starts, moved on with the main looper's clock (as the page's waits are). */
    private static final long START = System.currentTimeMillis() - SystemClock.uptimeMillis();

    /**
     * Seconds follow Robolectric's SystemClock, so the service's time moves only as fast as the
     * test moves the main looper's clock.
     */
    static long now() { return (START + SystemClock.uptimeMillis()) / 1000; }

    static int next() { return ++sequence; }

    static boolean empty(String s) { return s == null || s.isEmpty(); }

    static <T> List<T> listOf(List<T> list) { return list == null ? Collections.<T>emptyList() : list; }

    /** The signed-in user, after the checks every call makes first. */
    static String me() {
        if (!V2TIMManager.initialized) throw fail(ERR_SDK_NOT_INITIALIZED, "the SDK is not initialised");
        if (V2TIMManager.loginUser == null) throw fail(ERR_SDK_NOT_LOGGED_IN, "not logged in");
        return V2TIMManager.loginUser;
    }

    static User register(String userID) {
        User user = users.get(userID);
        if (user == null) {
            user = new User();
            user.profile.userID = userID;
            users.put(userID, user);
        }
        return user;
    }

    /** A user acting through this server side: known from then on, and online. */
    private static void peer(String userID) {
        if (empty(userID)) throw fail(ERR_INVALID_PARAMETERS, "no user id");
        register(userID).online = true;
    }

    static User user(String userID) {
        User user = userID == null ? null : users.get(userID);
        if (user == null) throw fail(ERR_SVR_ACCOUNT_NOT_FOUND, "user does not exist: " + userID);
        return user;
    }

    static Group group(String groupID) {
        Group group = groupID == null ? null : groups.get(groupID);
        if (group == null) throw fail(ERR_SVR_GROUP_NOT_FOUND, "group does not exist: " + groupID);
        return group;
    }

    static V2TIMGroupMemberFullInfo member(Group group, String userID) {
        V2TIMGroupMemberFullInfo member = group.members.get(userID);
        if (member == null) throw fail(ERR_SVR_GROUP_PERMISSION_DENY, userID + " is not a member of " + group.info.groupID);
        return member;
    }

    static V2TIMUserFullInfo profileOf(String userID) {
        User user = userID == null ? null : users.get(userID);
        return user == null ? null : user.profile;
    }

    /** The signed-in user's remark for a friend. */
    static String remarkOf(String userID) {
        User me = V2TIMManager.loginUser == null ? null : users.get(V2TIMManager.loginUser);
        V2TIMFriendInfo friend = me == null || userID == null ? null : me.friends.get(userID);
        return friend == null ? null : friend.friendRemark;
    }

    static V2TIMGroupMemberFullInfo selfIn(String groupID) {
        Group group = groupID == null ? null : groups.get(groupID);
        return group == null || V2TIMManager.loginUser == null ? null : group.members.get(V2TIMManager.loginUser);
    }

    static int onlineCount(String groupID) {
        Group group = groupID == null ? null : groups.get(groupID);
        int count = 0;
        for (String userID : group == null ? Collections.<String>emptySet() : group.members.keySet()) {
            if (users.get(userID).online) count++;
        }
        return count;
    }

    static int optOf(Map<String, Integer> opts, String key) {
        Integer opt = key == null ? null : opts.get(key);
        return opt == null ? V2TIMMessageManager.V2TIM_RECEIVE_MESSAGE : opt;
    }

    /** Keeps the file's bytes under a new url and answers its uuid. */
    static String upload(String path) {
        byte[] data;
        try {
            // Reads the local file right away. A null or empty path is read as a file named "-".
            data = Files.readAllBytes(new File(empty(path) ? "-" : path).toPath());
        } catch (IOException e) {
            throw fail(ERR_IO_OPERATION_FAILED, "cannot read the file " + path);
        }
        String uuid = "file" + next();
        files.put(urlOf(uuid), data);
        return uuid;
    }

    static String urlOf(String uuid) { return "imfile://" + uuid; }

    static V2TIMMessage find(String userID, String msgID) {
        for (V2TIMConversation conversation : user(userID).conversations.values()) {
            for (V2TIMMessage message : conversation.messages) {
                if (message.msgID.equals(msgID)) return message;
            }
        }
        throw fail(ERR_INVALID_PARAMETERS, "message not found: " + msgID);
    }

    // ---- The server side: each call acts as the user named first, who is known from then on. ----

    public static synchronized void reset() {
        users.clear();
        groups.clear();
        groupApplications.clear();
        invites.clear();
        files.clear();
        V2TIMManager.resetClient();
    }

    public static synchronized void setProfile(String userId, String nickName, String faceUrl, int allowType) {
        peer(userId);
        V2TIMUserFullInfo profile = users.get(userId).profile;
        profile.nickName = nickName;
        profile.faceUrl = faceUrl;
        profile.allowType = allowType;
    }

    /** The user signs in on another device: the signed-in client of that user is put offline. */
    public static synchronized void kickOffline(String userId) {
        peer(userId);
        if (userId.equals(V2TIMManager.loginUser)) {
            V2TIMManager.emit(userId, V2TIMManager.sdkListeners, V2TIMSDKListener::onKickedOffline);
            V2TIMManager.loginUser = null;
        }
    }

    public static synchronized String sendC2CText(String from, String to, String text) {
        peer(from);
        return V2TIMMessageManager.send(from, V2TIMManager.getMessageManager().createTextMessage(text), to, null, false).msgID;
    }

    public static synchronized String sendC2CCustom(String from, String to, String data) {
        peer(from);
        return V2TIMMessageManager.send(from, V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(), null, null), to, null, false).msgID;
    }

    public static synchronized String sendGroupText(String from, String groupId, String text) {
        peer(from);
        return V2TIMMessageManager.send(from, V2TIMManager.getMessageManager().createTextMessage(text), null, groupId, false).msgID;
    }

    public static synchronized String sendGroupCustom(String from, String groupId, String data) {
        peer(from);
        return V2TIMMessageManager.send(from, V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(), null, null), null, groupId, false).msgID;
    }

    /** What the user got in a conversation ("c2c_" + user id or "group_" + group id): the text or custom data of each message, oldest first. */
    public static synchronized List<String> received(String userId, String conversationId) {
        List<String> received = new ArrayList<>();
        V2TIMConversation conversation = user(userId).conversations.get(conversationId);
        for (V2TIMMessage message : conversation == null ? Collections.<V2TIMMessage>emptyList() : conversation.messages) {
            if (userId.equals(message.sender)) continue;
            if (message.elem instanceof V2TIMTextElem) received.add(((V2TIMTextElem) message.elem).text);
            if (message.elem instanceof V2TIMCustomElem) received.add(new String(((V2TIMCustomElem) message.elem).data));
        }
        return received;
    }

    public static synchronized void revokeMessage(String from, String msgId) {
        peer(from);
        V2TIMMessageManager.revoke(from, find(from, msgId));
    }

    /** Sends a read receipt for a message the user received. */
    public static synchronized void readMessage(String from, String msgId) {
        peer(from);
        V2TIMMessageManager.sendReceipts(from, Collections.singletonList(find(from, msgId)));
    }

    public static synchronized void markC2CMessageAsRead(String from, String userId) {
        peer(from);
        V2TIMMessageManager.markRead(from, C2C_PREFIX + userId);
    }

    public static synchronized void applyFriend(String from, String to, String wording) {
        peer(from);
        V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(to);
        application.addWording = wording;
        V2TIMFriendOperationResult result = V2TIMFriendshipManager.add(from, application);
        if (result.resultCode != 0 && result.resultCode != ERR_SVR_FRIENDSHIP_ALLOW_TYPE_NEED_CONFIRM) throw fail(result.resultCode, result.resultInfo);
    }

    public static synchronized void acceptFriend(String from, String applicant) {
        peer(from);
        V2TIMFriendshipManager.accept(from, applicant, V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD);
    }

    public static synchronized void deleteFriend(String from, String userId) {
        peer(from);
        V2TIMFriendshipManager.delete(from, Collections.singletonList(userId), V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH);
    }

    public static synchronized String createGroup(String owner, String groupType, String groupId, String groupName) {
        peer(owner);
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.groupType = groupType;
        info.groupID = groupId;
        info.groupName = groupName;
        return V2TIMGroupManager.create(owner, info, null);
    }

    public static synchronized void joinGroup(String from, String groupId) {
        applyJoinGroup(from, groupId, "");
    }

    /** Joins, or applies to join where the group asks for approval. */
    public static synchronized void applyJoinGroup(String from, String groupId, String reason) {
        peer(from);
        V2TIMGroupManager.join(from, groupId, reason);
    }

    public static synchronized void quitGroup(String from, String groupId) {
        peer(from);
        V2TIMGroupManager.quit(from, groupId);
    }

    public static synchronized void kickGroupMember(String from, String groupId, String userId) {
        peer(from);
        V2TIMGroupManager.kick(from, groupId, Collections.singletonList(userId));
    }

    public static synchronized void dismissGroup(String from, String groupId) {
        peer(from);
        V2TIMGroupManager.dismiss(from, groupId);
    }

    public static synchronized void setGroupMemberRole(String from, String groupId, String userId, int role) {
        peer(from);
        V2TIMGroupManager.setRole(from, groupId, userId, role);
    }

    /** An owner or admin agrees to or refuses the pending application of a user to join the group. */
    public static synchronized void handleGroupApplication(String from, String groupId, String applicant, boolean agree) {
        peer(from);
        for (V2TIMGroupApplication application : groupApplications) {
            if (application.groupID.equals(groupId) && application.fromUser.equals(applicant) && application.handledBy == null) {
                V2TIMGroupManager.handle(from, application, "", agree);
                return;
            }
        }
        throw fail(ERR_SVR_GROUP_INVALID_PARAMETERS, "no pending application of " + applicant + " to " + groupId);
    }

    /** Invites one user, in a group when groupId is not null. */
    public static synchronized String invite(String from, String groupId, String invitee, String data) {
        peer(from);
        String inviteId = "invite" + next();
        V2TIMSignalingManager.invite(from, inviteId, groupId == null ? null : group(groupId).info.groupID, Collections.singletonList(invitee), data, 0);
        return inviteId;
    }

    public static synchronized void accept(String from, String inviteId, String data) {
        peer(from);
        V2TIMSignalingManager.answer(from, inviteId, data, true);
    }

    public static synchronized void reject(String from, String inviteId, String data) {
        peer(from);
        V2TIMSignalingManager.answer(from, inviteId, data, false);
    }

    public static synchronized void cancel(String from, String inviteId, String data) {
        peer(from);
        V2TIMSignalingManager.cancel(from, inviteId, data);
    }
}
