// Stand-in for the IM SDK's initial member of a group being created, with its role.
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    String userID;
    int role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;

    public void setUserID(String userID) { this.userID = userID; }

    public void setRole(int role) { this.role = role; }
}
