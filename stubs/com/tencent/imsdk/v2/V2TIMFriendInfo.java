// Stand-in for the IM SDK's friend record of the signed-in user: remark, friend groups and the friend's profile.
package com.tencent.imsdk.v2;

import java.util.HashSet;

public class V2TIMFriendInfo {
    public static final int V2TIM_FRIEND_TYPE_SINGLE = 1;
    public static final int V2TIM_FRIEND_TYPE_BOTH = 2;

    String userID;
    String friendRemark;
    final HashSet<String> friendGroups = new HashSet<>();

    public String getUserID() { return userID; }

    public void setUserID(String userID) { this.userID = userID; }

    public String getFriendRemark() { return friendRemark; }

    public void setFriendRemark(String friendRemark) { this.friendRemark = friendRemark; }

    public HashSet<String> getFriendGroups() { return friendGroups; }

    public V2TIMUserFullInfo getUserProfile() { return IMServer.profileOf(userID); }
}
