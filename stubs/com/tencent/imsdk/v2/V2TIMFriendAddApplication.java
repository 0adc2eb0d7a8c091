// Stand-in for the IM SDK's request to add a friend.
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {
    final String userID;
    String addWording;
    String addSource;
    String friendRemark;
    String friendGroup;
    int addType = V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH;

    public V2TIMFriendAddApplication(String userID) { this.userID = userID; }

    public void setAddWording(String addWording) { this.addWording = addWording; }

    public void setAddSource(String addSource) { this.addSource = addSource; }

    public void setFriendRemark(String friendRemark) { this.friendRemark = friendRemark; }

    public void setFriendGroup(String friendGroup) { this.friendGroup = friendGroup; }

    public void setAddType(int addType) { this.addType = addType; }
}
