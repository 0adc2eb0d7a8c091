// Stand-in for the IM SDK's group calls: groups by type and join rule, members with roles and mute, profile, attributes and join applications.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class V2TIMGroupManager {
    private static final List<String> TYPES = Arrays.asList("Work", "Public", "Meeting", "AVChatRoom");
    private static final int MEMBER = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
    private static final int ADMIN = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
    private static final int OWNER = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;

    /** Group events reach every member, the one acting included. */
    private static void toMembers(IMServer.Group group, Consumer<V2TIMGroupListener> event) {
        for (String userID : new ArrayList<>(group.members.keySet())) {
            V2TIMManager.emit(userID, V2TIMManager.groupListeners, event);
        }
    }

    private static IMServer.Group managed(String userID, String groupID) {
        IMServer.Group group = IMServer.group(groupID);
        if (IMServer.member(group, userID).role == MEMBER) throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, "only the owner or an admin of " + groupID + " can do this");
        return group;
    }

    private static V2TIMGroupMemberFullInfo addMember(IMServer.Group group, String userID, int role) {
        V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
        member.userID = userID;
        member.role = role;
        member.joinTime = IMServer.now();
        group.members.put(userID, member);
        return member;
    }

    // ---- Groups ----

    public void createGroup(final V2TIMGroupInfo info, final List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        V2TIMManager.value(callback, me -> create(me, info, memberList));
    }

    static String create(String owner, V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList) {
        if (info == null || !TYPES.contains(info.groupType)) throw IMServer.fail(IMServer.ERR_SVR_GROUP_INVALID_PARAMETERS, "unknown group type " + (info == null ? null : info.groupType));
        if (IMServer.empty(info.groupName)) throw IMServer.fail(IMServer.ERR_SVR_GROUP_INVALID_PARAMETERS, "a group needs a name");
        String groupID = info.groupID;
        if (IMServer.empty(groupID)) {
            do {
                groupID = "group" + IMServer.next();
            } while (IMServer.groups.containsKey(groupID));
        } else if (IMServer.groups.containsKey(groupID)) {
            throw IMServer.fail(IMServer.ERR_SVR_GROUP_GROUPID_IN_USE, "the group id is in use: " + groupID);
        }
        for (V2TIMCreateGroupMemberInfo member : IMServer.listOf(memberList)) {
            IMServer.user(member.userID);
            if (member.role == OWNER) throw IMServer.fail(IMServer.ERR_SVR_GROUP_INVALID_PARAMETERS, "a group has one owner");
        }
        IMServer.Group group = new IMServer.Group();
        V2TIMGroupInfo stored = group.info;
        stored.groupID = groupID;
        stored.groupType = info.groupType;
        stored.groupName = info.groupName;
        stored.notification = info.notification;
        stored.introduction = info.introduction;
        stored.faceUrl = info.faceUrl;
        stored.allMuted = info.allMuted;
        stored.groupAddOpt = info.groupAddOpt != null ? info.groupAddOpt : "Work".equals(info.groupType) ? V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID
                : "Public".equals(info.groupType) ? V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH : V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY;
        stored.owner = owner;
        stored.createTime = IMServer.now();
        addMember(group, owner, OWNER);
        for (V2TIMCreateGroupMemberInfo member : IMServer.listOf(memberList)) {
            addMember(group, member.userID, member.role);
        }
        IMServer.groups.put(groupID, group);
        final String id = groupID;
        V2TIMManager.emit(owner, V2TIMManager.groupListeners, l -> l.onGroupCreated(id));
        return groupID;
    }

    /** Joins where anyone may, applies where an owner or admin approves, and is refused where members are only invited. */
    static void join(final String userID, final String groupID, final String message) {
        IMServer.Group group = IMServer.group(groupID);
        if (group.members.containsKey(userID)) throw IMServer.fail(IMServer.ERR_SVR_GROUP_ALREADY_MEMBER, userID + " is already a member of " + groupID);
        int addOpt = group.info.getGroupAddOpt();
        if ("Work".equals(group.info.groupType) || addOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID) {
            throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, groupID + " takes members by invitation only");
        }
        if (addOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY) {
            enter(group, Collections.singletonList(userID));
            return;
        }
        for (V2TIMGroupApplication application : IMServer.groupApplications) {
            if (application.groupID.equals(groupID) && application.fromUser.equals(userID) && application.handledBy == null) return;
        }
        V2TIMGroupApplication application = new V2TIMGroupApplication();
        application.groupID = groupID;
        application.fromUser = userID;
        application.toUser = group.info.owner;
        application.addTime = IMServer.now();
        application.requestMsg = message;
        IMServer.groupApplications.add(application);
        final V2TIMGroupMemberInfo applicant = new V2TIMGroupMemberInfo();
        applicant.userID = userID;
        for (V2TIMGroupMemberFullInfo member : group.members.values()) {
            if (member.role != MEMBER) V2TIMManager.emit(member.userID, V2TIMManager.groupListeners, l -> l.onReceiveJoinApplication(groupID, applicant, message));
        }
    }

    private static void enter(IMServer.Group group, List<String> userIDs) {
        final List<V2TIMGroupMemberInfo> entered = new ArrayList<>();
        for (String userID : userIDs) {
            entered.add(addMember(group, userID, MEMBER));
        }
        final String groupID = group.info.groupID;
        toMembers(group, l -> l.onMemberEnter(groupID, entered));
    }

    static void quit(final String userID, final String groupID) {
        IMServer.Group group = IMServer.group(groupID);
        final V2TIMGroupMemberFullInfo member = IMServer.member(group, userID);
        if (member.role == OWNER) throw IMServer.fail(IMServer.ERR_SVR_GROUP_OWNER_CANNOT_QUIT, "the owner cannot quit " + groupID + "; dismiss it or transfer it first");
        group.members.remove(userID);
        toMembers(group, l -> l.onMemberLeave(groupID, member));
    }

    static void dismiss(String userID, final String groupID) {
        IMServer.Group group = IMServer.group(groupID);
        final V2TIMGroupMemberFullInfo owner = IMServer.member(group, userID);
        if (owner.role != OWNER) throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, "only the owner can dismiss " + groupID);
        IMServer.groups.remove(groupID);
        IMServer.groupApplications.removeIf(application -> application.groupID.equals(groupID));
        toMembers(group, l -> l.onGroupDismissed(groupID, owner));
    }

    public void getGroupsInfo(final List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMManager.value(callback, me -> {
            if (IMServer.listOf(groupIDList).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no group ids");
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String groupID : groupIDList) {
                IMServer.Group group = groupID == null ? null : IMServer.groups.get(groupID);
                results.add(group == null ? new V2TIMGroupInfoResult(IMServer.ERR_SVR_GROUP_NOT_FOUND, "group does not exist: " + groupID, null)
                        : new V2TIMGroupInfoResult(0, "", group.info));
            }
            return results;
        });
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMManager.value(callback, me -> {
            List<V2TIMGroupInfo> joined = new ArrayList<>();
            for (IMServer.Group group : IMServer.groups.values()) {
                if (group.members.containsKey(me)) joined.add(group.info);
            }
            return joined;
        });
    }

    public void setGroupInfo(final V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> setInfo(me, info));
    }

    /** Owner or admin (any member of a Work group); each changed name, introduction, notification or avatar is told. */
    static void setInfo(String userID, V2TIMGroupInfo info) {
        IMServer.Group group = IMServer.group(info == null ? null : info.groupID);
        if (!"Work".equals(group.info.groupType)) managed(userID, info.groupID);
        IMServer.member(group, userID);
        V2TIMGroupInfo stored = group.info;
        final List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        if (info.groupName != null && !info.groupName.equals(stored.groupName)) {
            stored.groupName = info.groupName;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME, info.groupName));
        }
        if (info.introduction != null && !info.introduction.equals(stored.introduction)) {
            stored.introduction = info.introduction;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION, info.introduction));
        }
        if (info.notification != null && !info.notification.equals(stored.notification)) {
            stored.notification = info.notification;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NOTIFICATION, info.notification));
        }
        if (info.faceUrl != null && !info.faceUrl.equals(stored.faceUrl)) {
            stored.faceUrl = info.faceUrl;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL, info.faceUrl));
        }
        if (info.groupAddOpt != null) stored.groupAddOpt = info.groupAddOpt;
        if (info.allMuted != null) stored.allMuted = info.allMuted;
        final String groupID = stored.groupID;
        if (!changes.isEmpty()) toMembers(group, l -> l.onGroupInfoChanged(groupID, changes));
    }

    public void searchGroups(final V2TIMGroupSearchParam searchParam, V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMManager.value(callback, me -> {
            if (searchParam == null || IMServer.listOf(searchParam.keywordList).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no keywords");
            List<V2TIMGroupInfo> found = new ArrayList<>();
            for (IMServer.Group group : IMServer.groups.values()) {
                if (!group.members.containsKey(me)) continue;
                for (String keyword : searchParam.keywordList) {
                    if (!IMServer.empty(keyword) && (group.info.groupID.contains(keyword) || group.info.groupName.contains(keyword))) {
                        found.add(group.info);
                        break;
                    }
                }
            }
            return found;
        });
    }

    // ---- Members ----

    public void getGroupMemberList(final String groupID, final int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        // The nextSeq argument is never read, and every member that passes the filter comes back
        // in one list. The SDK instead returns members in pages, each with the sequence for the
        // next call.
        V2TIMManager.value(callback, me -> {
            IMServer.Group group = IMServer.group(groupID);
            IMServer.member(group, me);
            List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();
            for (V2TIMGroupMemberFullInfo member : group.members.values()) {
                if (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL
                        || filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER && member.role == OWNER
                        || filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN && member.role == ADMIN
                        || filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON && member.role == MEMBER) {
                    members.add(member);
                }
            }
            return new V2TIMGroupMemberInfoResult(0, members);
        });
    }

    public void getGroupMembersInfo(final String groupID, final List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        V2TIMManager.value(callback, me -> {
            IMServer.Group group = IMServer.group(groupID);
            IMServer.member(group, me);
            List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();
            for (String userID : IMServer.listOf(memberList)) {
                if (group.members.containsKey(userID)) members.add(group.members.get(userID));
            }
            return members;
        });
    }

    /** A member sets its own name card; an owner or admin also those of members below it. */
    public void setGroupMemberInfo(final String groupID, final V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            IMServer.Group group = IMServer.group(groupID);
            V2TIMGroupMemberFullInfo self = IMServer.member(group, me);
            V2TIMGroupMemberFullInfo member = IMServer.member(group, info == null ? null : info.userID);
            if (member != self && (self.role == MEMBER || self.role <= member.role)) throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, "cannot change the card of " + member.userID);
            // Only the name card is taken from info. The SDK also applies the member's custom
            // fields.
            if (info.nameCard != null) member.nameCard = info.nameCard;
        });
    }

    public void searchGroupMembers(final V2TIMGroupMemberSearchParam param, V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> callback) {
        V2TIMManager.value(callback, me -> {
            if (param == null || IMServer.listOf(param.keywordList).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no keywords");
            HashMap<String, List<V2TIMGroupMemberFullInfo>> found = new LinkedHashMap<>();
            for (IMServer.Group group : IMServer.groups.values()) {
                if (!group.members.containsKey(me) || !IMServer.listOf(param.groupIDList).isEmpty() && !param.groupIDList.contains(group.info.groupID)) continue;
                List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();
                for (V2TIMGroupMemberFullInfo member : group.members.values()) {
                    for (String keyword : param.keywordList) {
                        if (!IMServer.empty(keyword) && (member.userID.contains(keyword) || String.valueOf(member.getNickName()).contains(keyword)
                                || String.valueOf(member.nameCard).contains(keyword))) {
                            members.add(member);
                            break;
                        }
                    }
                }
                if (!members.isEmpty()) found.put(group.info.groupID, members);
            }
            return found;
        });
    }

    public void inviteUserToGroup(final String groupID, final List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMManager.value(callback, me -> invite(me, groupID, userList));
    }

    /** Any member of a Work group, an owner or admin of a Public one; Meeting and AVChatRoom groups take no invitations. */
    static List<V2TIMGroupMemberOperationResult> invite(String userID, final String groupID, List<String> userList) {
        IMServer.Group group = IMServer.group(groupID);
        String type = group.info.groupType;
        if ("Meeting".equals(type) || "AVChatRoom".equals(type)) throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, type + " groups take no invitations");
        final V2TIMGroupMemberFullInfo inviter = IMServer.member(group, userID);
        if (!"Work".equals(type)) managed(userID, groupID);
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        final List<V2TIMGroupMemberInfo> invited = new ArrayList<>();
        for (String invitee : IMServer.listOf(userList)) {
            int result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC;
            if (IMServer.users.get(invitee) == null) result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL;
            else if (group.members.containsKey(invitee)) result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID;
            else invited.add(addMember(group, invitee, MEMBER));
            results.add(new V2TIMGroupMemberOperationResult(invitee, result));
        }
        if (!invited.isEmpty()) toMembers(group, l -> l.onMemberInvited(groupID, inviter, invited));
        return results;
    }

    public void kickGroupMember(final String groupID, final List<String> memberList, String reason, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        // The reason argument is never used here, whereas the SDK sends it to the server with the
        // kick request.
        V2TIMManager.value(callback, me -> kick(me, groupID, memberList));
    }

    /** An owner or admin removes members of a lower role; the removed members hear of it as well. */
    static List<V2TIMGroupMemberOperationResult> kick(String userID, final String groupID, List<String> memberList) {
        IMServer.Group group = managed(userID, groupID);
        final V2TIMGroupMemberFullInfo kicker = group.members.get(userID);
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        final List<V2TIMGroupMemberInfo> kicked = new ArrayList<>();
        for (String memberID : IMServer.listOf(memberList)) {
            V2TIMGroupMemberFullInfo member = group.members.get(memberID);
            int result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC;
            if (member == null) result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID;
            else if (member.role >= kicker.role) result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL;
            else kicked.add(group.members.remove(memberID));
            results.add(new V2TIMGroupMemberOperationResult(memberID, result));
        }
        List<String> told = new ArrayList<>(group.members.keySet());
        for (V2TIMGroupMemberInfo member : kicked) {
            told.add(member.userID);
        }
        for (String member : told) {
            V2TIMManager.emit(member, V2TIMManager.groupListeners, l -> l.onMemberKicked(groupID, kicker, kicked));
        }
        return results;
    }

    public void muteGroupMember(final String groupID, final String userID, final int seconds, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> mute(me, groupID, userID, seconds));
    }

    static void mute(String userID, final String groupID, final String memberID, final int seconds) {
        IMServer.Group group = managed(userID, groupID);
        V2TIMGroupMemberFullInfo member = IMServer.member(group, memberID);
        if (member.role >= group.members.get(userID).role) throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, "cannot mute " + memberID);
        if (seconds < 0) throw IMServer.fail(IMServer.ERR_SVR_GROUP_INVALID_PARAMETERS, "seconds must not be negative");
        member.muteUntil = seconds == 0 ? 0 : IMServer.now() + seconds;
        final List<V2TIMGroupMemberChangeInfo> changes = Collections.singletonList(new V2TIMGroupMemberChangeInfo(memberID, seconds));
        toMembers(group, l -> l.onMemberInfoChanged(groupID, changes));
    }

    public void setGroupMemberRole(final String groupID, final String userID, final int role, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> setRole(me, groupID, userID, role));
    }

    /** The owner makes members admins and back. */
    static void setRole(String userID, final String groupID, String memberID, int role) {
        IMServer.Group group = IMServer.group(groupID);
        final V2TIMGroupMemberFullInfo owner = IMServer.member(group, userID);
        if (owner.role != OWNER) throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, "only the owner of " + groupID + " sets roles");
        V2TIMGroupMemberFullInfo member = IMServer.member(group, memberID);
        if (role != MEMBER && role != ADMIN || member.role == OWNER) throw IMServer.fail(IMServer.ERR_SVR_GROUP_INVALID_PARAMETERS, "cannot give " + memberID + " the role " + role);
        if (member.role == role) return;
        member.role = role;
        final List<V2TIMGroupMemberInfo> changed = Collections.<V2TIMGroupMemberInfo>singletonList(member);
        toMembers(group, role == ADMIN ? l -> l.onGrantAdministrator(groupID, owner, changed) : l -> l.onRevokeAdministrator(groupID, owner, changed));
    }

    public void transferGroupOwner(final String groupID, final String userID, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            IMServer.Group group = IMServer.group(groupID);
            V2TIMGroupMemberFullInfo owner = IMServer.member(group, me);
            if (owner.role != OWNER) throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, "only the owner of " + groupID + " can hand it on");
            V2TIMGroupMemberFullInfo member = IMServer.member(group, userID);
            if (member == owner) throw IMServer.fail(IMServer.ERR_SVR_GROUP_INVALID_PARAMETERS, me + " owns " + groupID + " already");
            member.role = OWNER;
            owner.role = MEMBER;
            group.info.owner = userID;
            final List<V2TIMGroupChangeInfo> changes = Collections.singletonList(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER, userID));
            toMembers(group, l -> l.onGroupInfoChanged(groupID, changes));
        });
    }

    public void getGroupOnlineMemberCount(final String groupID, V2TIMValueCallback<Integer> callback) {
        V2TIMManager.value(callback, me -> {
            IMServer.member(IMServer.group(groupID), me);
            return IMServer.onlineCount(groupID);
        });
    }

    // ---- Attributes ----

    public void initGroupAttributes(final String groupID, final HashMap<String, String> attributes, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> setAttributes(me, groupID, attributes, true));
    }

    public void setGroupAttributes(final String groupID, final HashMap<String, String> attributes, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> setAttributes(me, groupID, attributes, false));
    }

    static void setAttributes(String userID, String groupID, Map<String, String> attributes, boolean replace) {
        IMServer.Group group = IMServer.group(groupID);
        IMServer.member(group, userID);
        if (replace) group.attributes.clear();
        if (attributes != null) group.attributes.putAll(attributes);
        attributesChanged(group);
    }

    private static void attributesChanged(IMServer.Group group) {
        final String groupID = group.info.groupID;
        final Map<String, String> attributes = new HashMap<>(group.attributes);
        toMembers(group, l -> l.onGroupAttributeChanged(groupID, attributes));
    }

    /** No keys: all of them. */
    public void deleteGroupAttributes(final String groupID, final List<String> keys, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            IMServer.Group group = IMServer.group(groupID);
            IMServer.member(group, me);
            if (IMServer.listOf(keys).isEmpty()) group.attributes.clear();
            else group.attributes.keySet().removeAll(keys);
            attributesChanged(group);
        });
    }

    public void getGroupAttributes(final String groupID, final List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
        V2TIMManager.value(callback, me -> {
            IMServer.Group group = IMServer.group(groupID);
            IMServer.member(group, me);
            Map<String, String> attributes = new HashMap<>(group.attributes);
            if (!IMServer.listOf(keys).isEmpty()) attributes.keySet().retainAll(keys);
            return attributes;
        });
    }

    // ---- Join applications ----

    /** The applications to the groups the signed-in user owns or administers. */
    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        V2TIMManager.value(callback, me -> {
            List<V2TIMGroupApplication> list = visibleApplications(me);
            int unread = 0;
            for (V2TIMGroupApplication application : list) {
                if (application.handledBy == null && !application.readBy.contains(me)) unread++;
            }
            return new V2TIMGroupApplicationResult(unread, list);
        });
    }

    private static List<V2TIMGroupApplication> visibleApplications(String userID) {
        List<V2TIMGroupApplication> list = new ArrayList<>();
        for (V2TIMGroupApplication application : IMServer.groupApplications) {
            V2TIMGroupMemberFullInfo member = IMServer.groups.get(application.groupID).members.get(userID);
            if (member != null && member.role != MEMBER) list.add(application);
        }
        return list;
    }

    public void acceptGroupApplication(final V2TIMGroupApplication application, final String reason, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> handle(me, application, reason, true));
    }

    public void refuseGroupApplication(final V2TIMGroupApplication application, final String reason, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> handle(me, application, reason, false));
    }

    static void handle(String userID, final V2TIMGroupApplication application, final String reason, final boolean agree) {
        if (application == null || !IMServer.groupApplications.contains(application)) throw IMServer.fail(IMServer.ERR_SVR_GROUP_INVALID_PARAMETERS, "no such group application");
        IMServer.Group group = managed(userID, application.groupID);
        if (application.handledBy != null) throw IMServer.fail(IMServer.ERR_SVR_GROUP_INVALID_PARAMETERS, "the application was handled already");
        application.handledBy = userID;
        application.handledMsg = reason;
        application.handleResult = agree ? V2TIMGroupApplication.V2TIM_GROUP_APPLICATION_HANDLE_RESULT_AGREE : V2TIMGroupApplication.V2TIM_GROUP_APPLICATION_HANDLE_RESULT_REFUSE;
        final V2TIMGroupMemberFullInfo handler = group.members.get(userID);
        V2TIMManager.emit(application.fromUser, V2TIMManager.groupListeners, l -> l.onApplicationProcessed(application.groupID, handler, agree, reason));
        if (agree && !group.members.containsKey(application.fromUser)) enter(group, Collections.singletonList(application.fromUser));
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            for (V2TIMGroupApplication application : visibleApplications(me)) {
                application.readBy.add(me);
            }
        });
    }
}
