// Stand-in for the IM SDK's pending friend application, seen by the applicant (sent out) and by the user asked (come in).
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    public static final int V2TIM_FRIEND_APPLICATION_COME_IN = 1;
    public static final int V2TIM_FRIEND_APPLICATION_SEND_OUT = 2;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD = 1;

    String userID;
    long addTime;
    String addSource;
    String addWording;
    int type;
    boolean read;

    public String getUserID() { return userID; }

    public String getNickname() { return IMServer.profileOf(userID) == null ? null : IMServer.profileOf(userID).getNickName(); }

    public String getFaceUrl() { return IMServer.profileOf(userID) == null ? null : IMServer.profileOf(userID).getFaceUrl(); }

    public long getAddTime() { return addTime; }

    public String getAddSource() { return addSource; }

    public String getAddWording() { return addWording; }

    public int getType() { return type; }
}
