// Stand-in for the IM SDK's group member as others see it: id, name card, and the profile's nick name and avatar.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    String userID;
    String nameCard;

    public String getUserID() { return userID; }

    public void setUserID(String userID) { this.userID = userID; }

    public String getNameCard() { return nameCard; }

    public void setNameCard(String nameCard) { this.nameCard = nameCard; }

    public String getNickName() { V2TIMUserFullInfo p = IMServer.profileOf(userID); return p == null ? null : p.nickName; }

    public String getFaceUrl() { V2TIMUserFullInfo p = IMServer.profileOf(userID); return p == null ? null : p.faceUrl; }

    public String getFriendRemark() { return IMServer.remarkOf(userID); }
}
