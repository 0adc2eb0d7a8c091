// Stand-in for the IM SDK's message: id, sender, receiver or group, time, status, its chain of elements, receipts and custom data.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;
    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_LOCAL_IMPORTED = 5;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;
    private static final AtomicLong sequence = new AtomicLong();

    final String msgID = "msg-" + sequence.incrementAndGet();
    final V2TIMElem elem;
    String sender;
    String receiver;
    String groupID;
    long timestamp;
    int status = V2TIM_MSG_STATUS_SENDING;
    String localCustomData;
    int localCustomInt;
    String cloudCustomData;
    List<String> groupAtUserList = new ArrayList<>();
    final Set<String> readBy = Collections.synchronizedSet(new HashSet<String>());

    V2TIMMessage(V2TIMElem elem) {
        this.elem = elem;
    }

    public String getMsgID() { return msgID; }

    public long getTimestamp() { return timestamp; }

    public String getSender() { return sender; }

    public String getNickName() { V2TIMUserFullInfo p = IMServer.profileOf(sender); return p == null ? null : p.nickName; }

    public String getFaceUrl() { V2TIMUserFullInfo p = IMServer.profileOf(sender); return p == null ? null : p.faceUrl; }

    /** The other user of a one-to-one message, seen from the signed-in user; null for a group message. */
    public String getUserID() {
        if (groupID != null) return null;
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() { return groupID; }

    public int getStatus() { return status; }

    public boolean isSelf() { return sender == null || sender.equals(V2TIMManager.loginUser); }

    public boolean isRead() { return isSelf() || readBy.contains(V2TIMManager.loginUser); }

    public boolean isPeerRead() { return receiver != null && readBy.contains(receiver); }

    public List<String> getGroupAtUserList() { return groupAtUserList; }

    public String getLocalCustomData() { return localCustomData; }

    public void setLocalCustomData(String localCustomData) { this.localCustomData = localCustomData; }

    public int getLocalCustomInt() { return localCustomInt; }

    public void setLocalCustomInt(int localCustomInt) { this.localCustomInt = localCustomInt; }

    public String getCloudCustomData() { return cloudCustomData; }

    public void setCloudCustomData(String cloudCustomData) { this.cloudCustomData = cloudCustomData; }

    public int getElemType() { return elem == null ? V2TIM_ELEM_TYPE_NONE : elem.type; }

    public V2TIMTextElem getTextElem() { return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null; }

    public V2TIMCustomElem getCustomElem() { return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null; }

    public V2TIMImageElem getImageElem() { return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null; }

    public V2TIMSoundElem getSoundElem() { return elem instanceof V2TIMSoundElem ? (V2TIMSoundElem) elem : null; }

    public V2TIMVideoElem getVideoElem() { return elem instanceof V2TIMVideoElem ? (V2TIMVideoElem) elem : null; }

    public V2TIMFileElem getFileElem() { return elem instanceof V2TIMFileElem ? (V2TIMFileElem) elem : null; }

    public V2TIMLocationElem getLocationElem() { return elem instanceof V2TIMLocationElem ? (V2TIMLocationElem) elem : null; }

    public V2TIMFaceElem getFaceElem() { return elem instanceof V2TIMFaceElem ? (V2TIMFaceElem) elem : null; }

    public V2TIMMergerElem getMergerElem() { return elem instanceof V2TIMMergerElem ? (V2TIMMergerElem) elem : null; }
}
