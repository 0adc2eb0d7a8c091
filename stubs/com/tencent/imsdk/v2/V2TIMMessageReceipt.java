// Stand-in for the IM SDK's read receipt of one message (one-to-one: read by the peer; group: read and unread counts).
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    String msgID;
    String userID;
    String groupID;
    boolean peerRead;
    long timestamp;
    long readCount;
    long unreadCount;

    public String getMsgID() { return msgID; }

    public String getUserID() { return userID; }

    public String getGroupID() { return groupID; }

    public boolean isPeerRead() { return peerRead; }

    public long getTimestamp() { return timestamp; }

    public long getReadCount() { return readCount; }

    public long getUnreadCount() { return unreadCount; }
}
