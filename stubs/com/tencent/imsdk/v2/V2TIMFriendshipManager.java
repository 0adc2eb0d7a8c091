// Stand-in for the IM SDK's friendship calls: friends and remarks, applications (as the user asked allows), black list and friend groups.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every user's friends, applications, black list and friend group names in the IMServer user
 * records in this process. Each call updates both sides of a relation itself, with no service in
 * between.
 */
public class V2TIMFriendshipManager {
    static final List<V2TIMFriendshipListener> listeners = new CopyOnWriteArrayList<>();
    private static V2TIMFriendshipListener listener;

    public void setFriendListener(V2TIMFriendshipListener friendshipListener) {
        synchronized (listeners) {
            listeners.remove(listener);
            listener = friendshipListener;
            V2TIMManager.add(listeners, friendshipListener);
        }
    }

    public void addFriendListener(V2TIMFriendshipListener friendshipListener) { V2TIMManager.add(listeners, friendshipListener); }

    public void removeFriendListener(V2TIMFriendshipListener friendshipListener) { listeners.remove(friendshipListener); }

    static void reset() {
        listeners.clear();
        listener = null;
    }

    private static IMServer.User user(String userID) { return IMServer.users.get(userID); }

    private static V2TIMFriendOperationResult result(String userID, int code, String info) {
        return new V2TIMFriendOperationResult(userID, code, info);
    }

    /** Bit 1: in the user's list; bit 2: the user is in the other's list (the relation types). */
    private static int relation(String userID, String otherID) {
        IMServer.User other = user(otherID);
        return (user(userID).friends.containsKey(otherID) ? 1 : 0) | (other != null && other.friends.containsKey(userID) ? 2 : 0);
    }

    private static V2TIMFriendInfo friend(String userID, String friendID) {
        V2TIMFriendInfo friend = friendID == null ? null : user(userID).friends.get(friendID);
        if (friend == null) throw IMServer.fail(IMServer.ERR_SVR_FRIENDSHIP_INVALID, friendID + " is not a friend");
        return friend;
    }

    // ---- Friends ----

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.value(callback, me -> new ArrayList<>(user(me).friends.values()));
    }

    public void getFriendsInfo(final List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        V2TIMManager.value(callback, me -> {
            if (IMServer.listOf(userIDList).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no user ids");
            List<V2TIMFriendInfoResult> results = new ArrayList<>();
            for (String userID : userIDList) {
                results.add(info(me, userID));
            }
            return results;
        });
    }

    private static V2TIMFriendInfoResult info(String me, String userID) {
        V2TIMFriendInfoResult result = new V2TIMFriendInfoResult();
        if (user(userID) == null) {
            result.resultCode = IMServer.ERR_SVR_ACCOUNT_NOT_FOUND;
            result.resultInfo = "user does not exist: " + userID;
            return result;
        }
        result.relation = relation(me, userID);
        result.friendInfo = user(me).friends.get(userID);
        if (result.friendInfo == null) {
            result.friendInfo = new V2TIMFriendInfo();
            result.friendInfo.userID = userID;
        }
        return result;
    }

    public void setFriendInfo(final V2TIMFriendInfo info, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            final V2TIMFriendInfo friend = friend(me, info == null ? null : info.userID);
            if (info.friendRemark != null) friend.friendRemark = info.friendRemark;
            V2TIMManager.emit(me, listeners, l -> l.onFriendInfoChanged(Collections.singletonList(friend)));
        });
    }

    public void searchFriends(final V2TIMFriendSearchParam searchParam, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        V2TIMManager.value(callback, me -> {
            if (searchParam == null || IMServer.listOf(searchParam.keywordList).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no keywords");
            List<V2TIMFriendInfoResult> results = new ArrayList<>();
            for (V2TIMFriendInfo friend : user(me).friends.values()) {
                for (String keyword : searchParam.keywordList) {
                    // Always matches the keyword against the id, the nick name and the remark, and
                    // one matching keyword is enough. This stub's search param has no switches to
                    // turn each of these fields on or off, as the SDK's search param does.
                    if (keyword != null && !keyword.isEmpty() && (friend.userID.contains(keyword)
                            || String.valueOf(friend.getUserProfile().nickName).contains(keyword) || String.valueOf(friend.friendRemark).contains(keyword))) {
                        results.add(info(me, friend.userID));
                        break;
                    }
                }
            }
            return results;
        });
    }

    public void addFriend(final V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMManager.value(callback, me -> add(me, application));
    }

    /** Adds at once, or leaves an application with both users, as the user asked allows. */
    static V2TIMFriendOperationResult add(String from, V2TIMFriendAddApplication application) {
        if (application == null) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no application");
        String to = application.userID;
        IMServer.User target = IMServer.user(to);
        if (from.equals(to)) return result(to, IMServer.ERR_SVR_FRIENDSHIP_INVALID, "a user cannot add itself");
        if (user(from).blackList.contains(to)) return result(to, IMServer.ERR_SVR_FRIENDSHIP_IN_SELF_BLACKLIST, to + " is in your black list");
        if (target.blackList.contains(from)) return result(to, IMServer.ERR_SVR_FRIENDSHIP_IN_PEER_BLACKLIST, "you are in the black list of " + to);
        int allowType = target.profile.getAllowType();
        if (allowType == V2TIMUserFullInfo.V2TIM_FRIEND_DENY_ANY) return result(to, IMServer.ERR_SVR_FRIENDSHIP_ALLOW_TYPE_DENY_ANY, to + " accepts no friends");
        if (allowType == V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM && !target.friends.containsKey(from)) {
            dropApplications(from, to);
            apply(to, from, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN, application);
            apply(from, to, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_SEND_OUT, application);
            return result(to, IMServer.ERR_SVR_FRIENDSHIP_ALLOW_TYPE_NEED_CONFIRM, "waiting for " + to + " to agree");
        }
        befriend(from, to, application.friendRemark, application.friendGroup);
        if (application.addType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH) befriend(to, from, null, null);
        return result(to, 0, "");
    }

    private static void apply(String owner, String other, int type, V2TIMFriendAddApplication request) {
        final V2TIMFriendApplication application = new V2TIMFriendApplication();
        application.userID = other;
        application.type = type;
        application.addTime = IMServer.now();
        application.addSource = request.addSource;
        application.addWording = request.addWording;
        user(owner).applications.add(application);
        V2TIMManager.emit(owner, listeners, l -> l.onFriendApplicationListAdded(Collections.singletonList(application)));
    }

    /** Removes the applications between two users from both lists. */
    private static void dropApplications(String a, String b) {
        for (String[] pair : new String[][]{{a, b}, {b, a}}) {
            Iterator<V2TIMFriendApplication> iterator = user(pair[0]).applications.iterator();
            boolean removed = false;
            while (iterator.hasNext()) {
                if (iterator.next().userID.equals(pair[1])) {
                    iterator.remove();
                    removed = true;
                }
            }
            if (removed) V2TIMManager.emit(pair[0], listeners, l -> l.onFriendApplicationListDeleted(Collections.singletonList(pair[1])));
        }
    }

    private static void befriend(String owner, String userID, String remark, String group) {
        IMServer.User user = user(owner);
        if (user.friends.containsKey(userID)) return;
        final V2TIMFriendInfo friend = new V2TIMFriendInfo();
        friend.userID = userID;
        friend.friendRemark = remark;
        if (!IMServer.empty(group)) {
            user.friendGroups.add(group);
            friend.friendGroups.add(group);
        }
        user.friends.put(userID, friend);
        V2TIMManager.emit(owner, listeners, l -> l.onFriendListAdded(Collections.singletonList(friend)));
    }

    private static void unfriend(String owner, final String userID) {
        IMServer.User user = user(owner);
        if (user != null && user.friends.remove(userID) != null) {
            V2TIMManager.emit(owner, listeners, l -> l.onFriendListDeleted(Collections.singletonList(userID)));
        }
    }

    public void deleteFromFriendList(final List<String> userIDList, final int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.value(callback, me -> delete(me, userIDList, deleteType));
    }

    static List<V2TIMFriendOperationResult> delete(String userID, List<String> userIDList, int deleteType) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String friendID : IMServer.listOf(userIDList)) {
            if (!user(userID).friends.containsKey(friendID)) {
                results.add(result(friendID, IMServer.ERR_SVR_FRIENDSHIP_INVALID, friendID + " is not a friend"));
                continue;
            }
            unfriend(userID, friendID);
            if (deleteType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH) unfriend(friendID, userID);
            results.add(result(friendID, 0, ""));
        }
        return results;
    }

    public void checkFriend(final List<String> userIDList, final int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        V2TIMManager.value(callback, me -> {
            List<V2TIMFriendCheckResult> results = new ArrayList<>();
            for (String userID : IMServer.listOf(userIDList)) {
                V2TIMFriendCheckResult result = new V2TIMFriendCheckResult();
                result.userID = userID;
                if (user(userID) == null) {
                    result.resultCode = IMServer.ERR_SVR_ACCOUNT_NOT_FOUND;
                    result.resultInfo = "user does not exist: " + userID;
                } else {
                    result.resultType = relation(me, userID) & (checkType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_SINGLE ? 1 : 3);
                }
                results.add(result);
            }
            return results;
        });
    }

    // ---- Applications ----

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        V2TIMManager.value(callback, me -> {
            int unread = 0;
            for (V2TIMFriendApplication application : user(me).applications) {
                if (!application.read && application.type == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN) unread++;
            }
            return new V2TIMFriendApplicationResult(unread, new ArrayList<>(user(me).applications));
        });
    }

    private static V2TIMFriendApplication application(String userID, V2TIMFriendApplication application, int type) {
        if (application == null || !user(userID).applications.contains(application) || application.type != type) {
            throw IMServer.fail(IMServer.ERR_SVR_FRIENDSHIP_INVALID, "no such friend application");
        }
        return application;
    }

    public void acceptFriendApplication(final V2TIMFriendApplication application, final int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMManager.value(callback, me -> accept(me, application(me, application, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN).userID, responseType));
    }

    static V2TIMFriendOperationResult accept(String userID, String applicant, int responseType) {
        boolean pending = false;
        for (V2TIMFriendApplication application : user(userID).applications) {
            pending |= application.userID.equals(applicant) && application.type == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN;
        }
        if (!pending) throw IMServer.fail(IMServer.ERR_SVR_FRIENDSHIP_INVALID, "no friend application from " + applicant);
        dropApplications(userID, applicant);
        befriend(applicant, userID, null, null);
        if (responseType == V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD) befriend(userID, applicant, null, null);
        return result(applicant, 0, "");
    }

    public void refuseFriendApplication(final V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMManager.value(callback, me -> {
            String applicant = application(me, application, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN).userID;
            dropApplications(me, applicant);
            return result(applicant, 0, "");
        });
    }

    public void deleteFriendApplication(final V2TIMFriendApplication application, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            user(me).applications.remove(application(me, application, application == null ? 0 : application.type));
            V2TIMManager.emit(me, listeners, l -> l.onFriendApplicationListDeleted(Collections.singletonList(application.userID)));
        });
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            for (V2TIMFriendApplication application : user(me).applications) {
                application.read = true;
            }
            V2TIMManager.emit(me, listeners, V2TIMFriendshipListener::onFriendApplicationListRead);
        });
    }

    // ---- Black list ----

    public void addToBlackList(final List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.value(callback, me -> block(me, userIDList));
    }

    /** A blocked user is no friend either way any more. */
    static List<V2TIMFriendOperationResult> block(String userID, List<String> userIDList) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        final List<V2TIMFriendInfo> blocked = new ArrayList<>();
        for (String otherID : IMServer.listOf(userIDList)) {
            if (user(otherID) == null || otherID.equals(userID)) {
                results.add(result(otherID, IMServer.ERR_SVR_ACCOUNT_NOT_FOUND, "cannot block " + otherID));
                continue;
            }
            user(userID).blackList.add(otherID);
            unfriend(userID, otherID);
            unfriend(otherID, userID);
            blocked.add(blackListed(otherID));
            results.add(result(otherID, 0, ""));
        }
        if (!blocked.isEmpty()) V2TIMManager.emit(userID, listeners, l -> l.onBlackListAdd(blocked));
        return results;
    }

    private static V2TIMFriendInfo blackListed(String userID) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = userID;
        return info;
    }

    public void deleteFromBlackList(final List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.value(callback, me -> {
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            final List<String> removed = new ArrayList<>();
            for (String userID : IMServer.listOf(userIDList)) {
                boolean listed = user(me).blackList.remove(userID);
                if (listed) removed.add(userID);
                results.add(listed ? result(userID, 0, "") : result(userID, IMServer.ERR_SVR_FRIENDSHIP_INVALID, userID + " is not in the black list"));
            }
            if (!removed.isEmpty()) V2TIMManager.emit(me, listeners, l -> l.onBlackListDeleted(removed));
            return results;
        });
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.value(callback, me -> {
            List<V2TIMFriendInfo> list = new ArrayList<>();
            for (String userID : user(me).blackList) {
                list.add(blackListed(userID));
            }
            return list;
        });
    }

    // ---- Friend groups ----

    private static void checkGroup(String userID, String groupName, boolean exists) {
        if (IMServer.empty(groupName) || user(userID).friendGroups.contains(groupName) != exists) {
            throw IMServer.fail(IMServer.ERR_SVR_FRIENDSHIP_INVALID, exists ? "no friend group " + groupName : "cannot create the friend group " + groupName);
        }
    }

    private static List<V2TIMFriendOperationResult> regroup(String userID, String groupName, List<String> userIDList, boolean add) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String friendID : IMServer.listOf(userIDList)) {
            V2TIMFriendInfo friend = user(userID).friends.get(friendID);
            if (friend == null) {
                results.add(result(friendID, IMServer.ERR_SVR_FRIENDSHIP_INVALID, friendID + " is not a friend"));
                continue;
            }
            if (add) friend.friendGroups.add(groupName);
            else friend.friendGroups.remove(groupName);
            results.add(result(friendID, 0, ""));
        }
        return results;
    }

    public void createFriendGroup(final String groupName, final List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.value(callback, me -> {
            checkGroup(me, groupName, false);
            user(me).friendGroups.add(groupName);
            return regroup(me, groupName, userIDList, true);
        });
    }

    public void getFriendGroups(final List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        V2TIMManager.value(callback, me -> {
            List<V2TIMFriendGroup> groups = new ArrayList<>();
            for (String name : user(me).friendGroups) {
                if (!IMServer.listOf(groupNameList).isEmpty() && !groupNameList.contains(name)) continue;
                List<String> ids = new ArrayList<>();
                for (V2TIMFriendInfo friend : user(me).friends.values()) {
                    if (friend.friendGroups.contains(name)) ids.add(friend.userID);
                }
                groups.add(new V2TIMFriendGroup(name, ids));
            }
            return groups;
        });
    }

    public void deleteFriendGroup(final List<String> groupNameList, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            for (String name : IMServer.listOf(groupNameList)) {
                checkGroup(me, name, true);
            }
            for (String name : IMServer.listOf(groupNameList)) {
                user(me).friendGroups.remove(name);
                for (V2TIMFriendInfo friend : user(me).friends.values()) {
                    friend.friendGroups.remove(name);
                }
            }
        });
    }

    public void renameFriendGroup(final String oldName, final String newName, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            checkGroup(me, oldName, true);
            checkGroup(me, newName, false);
            user(me).friendGroups.remove(oldName);
            user(me).friendGroups.add(newName);
            for (V2TIMFriendInfo friend : user(me).friends.values()) {
                if (friend.friendGroups.remove(oldName)) friend.friendGroups.add(newName);
            }
        });
    }

    public void addFriendsToFriendGroup(final String groupName, final List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.value(callback, me -> {
            checkGroup(me, groupName, true);
            return regroup(me, groupName, userIDList, true);
        });
    }

    public void deleteFriendsFromFriendGroup(final String groupName, final List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.value(callback, me -> {
            checkGroup(me, groupName, true);
            return regroup(me, groupName, userIDList, false);
        });
    }
}
