// Stand-in for the IM SDK's conversation of the signed-in user: its messages, unread count, draft and pin; name, avatar and last message are read live.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its messages, unread count, draft and pin in its own fields, and reads the show name,
 * avatar, group type and receive option from the static IMServer tables on each call, with no
 * local database or service behind it.
 */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    final String conversationID;
    final int type;
    final String userID;
    final String groupID;
    int unreadCount;
    String draftText;
    long draftTimestamp;
    boolean pinned;
    long active;
    final List<V2TIMMessage> messages = new ArrayList<>();

    V2TIMConversation(String conversationID) {
        this.conversationID = conversationID;
        type = conversationID.startsWith(IMServer.GROUP_PREFIX) ? V2TIM_GROUP : V2TIM_C2C;
        userID = type == V2TIM_C2C ? conversationID.substring(IMServer.C2C_PREFIX.length()) : null;
        groupID = type == V2TIM_GROUP ? conversationID.substring(IMServer.GROUP_PREFIX.length()) : null;
    }

    public String getConversationID() { return conversationID; }

    public int getType() { return type; }

    public String getUserID() { return userID; }

    public String getGroupID() { return groupID; }

    public String getGroupType() { IMServer.Group g = IMServer.groups.get(groupID); return g == null ? null : g.info.groupType; }

    public String getShowName() {
        if (type == V2TIM_GROUP) {
            IMServer.Group g = IMServer.groups.get(groupID);
            return g == null ? groupID : g.info.groupName;
        }
        String remark = IMServer.remarkOf(userID);
        V2TIMUserFullInfo p = IMServer.profileOf(userID);
        return remark != null && !remark.isEmpty() ? remark : p != null && p.nickName != null ? p.nickName : userID;
    }

    public String getFaceUrl() {
        if (type == V2TIM_GROUP) {
            IMServer.Group g = IMServer.groups.get(groupID);
            return g == null ? null : g.info.faceUrl;
        }
        V2TIMUserFullInfo p = IMServer.profileOf(userID);
        return p == null ? null : p.faceUrl;
    }

    public int getRecvOpt() {
        if (type == V2TIM_GROUP) {
            IMServer.Group g = IMServer.groups.get(groupID);
            return g == null ? 0 : IMServer.optOf(g.recvOpts, V2TIMManager.loginUser);
        }
        IMServer.User me = IMServer.users.get(V2TIMManager.loginUser);
        return me == null ? 0 : IMServer.optOf(me.recvOpts, userID);
    }

    public int getUnreadCount() { return unreadCount; }

    public V2TIMMessage getLastMessage() {
        synchronized (IMServer.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public String getDraftText() { return draftText; }

    public long getDraftTimestamp() { return draftTimestamp; }

    public boolean isPinned() { return pinned; }
}
