// Stand-in for the IM SDK's group profile; counts and the signed-in user's role, receive option and join time are read live.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    public static final int V2TIM_GROUP_ADD_FORBID = 0;
    public static final int V2TIM_GROUP_ADD_AUTH = 1;
    public static final int V2TIM_GROUP_ADD_ANY = 2;

    String groupID;
    String groupType;
    String groupName;
    String notification;
    String introduction;
    String faceUrl;
    String owner;
    long createTime;
    Integer groupAddOpt;
    Boolean allMuted;

    public String getGroupID() { return groupID; }

    public void setGroupID(String groupID) { this.groupID = groupID; }

    public String getGroupType() { return groupType; }

    public void setGroupType(String groupType) { this.groupType = groupType; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public String getNotification() { return notification; }

    public void setNotification(String notification) { this.notification = notification; }

    public String getIntroduction() { return introduction; }

    public void setIntroduction(String introduction) { this.introduction = introduction; }

    public String getFaceUrl() { return faceUrl; }

    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }

    public int getGroupAddOpt() { return groupAddOpt == null ? V2TIM_GROUP_ADD_ANY : groupAddOpt; }

    public void setGroupAddOpt(int groupAddOpt) { this.groupAddOpt = groupAddOpt; }

    public boolean isAllMuted() { return allMuted != null && allMuted; }

    public void setAllMuted(boolean allMuted) { this.allMuted = allMuted; }

    public String getOwner() { return owner; }

    public long getCreateTime() { return createTime; }

    /**
     * Counted from the stub's in-memory members on each call, whereas in the SDK the count is part
     * of the fetched profile.
     */
    public int getMemberCount() { IMServer.Group g = IMServer.groups.get(groupID); return g == null ? 0 : g.members.size(); }

    public int getOnlineCount() { return IMServer.onlineCount(groupID); }

    public int getRole() { V2TIMGroupMemberFullInfo m = IMServer.selfIn(groupID); return m == null ? 0 : m.role; }

    public int getRecvOpt() { IMServer.Group g = IMServer.groups.get(groupID); return g == null ? 0 : IMServer.optOf(g.recvOpts, V2TIMManager.loginUser); }

    public long getJoinTime() { V2TIMGroupMemberFullInfo m = IMServer.selfIn(groupID); return m == null ? 0 : m.joinTime; }
}
