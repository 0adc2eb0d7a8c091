// Stand-in for the IM SDK's application to join a group, and how it was handled.
package com.tencent.imsdk.v2;

import java.util.HashSet;
import java.util.Set;

public class V2TIMGroupApplication {
    public static final int V2TIM_GROUP_JOIN_APPLICATION_NEED_APPROVED_BY_ADMIN = 0;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_STATUS_UNHANDLED = 0;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_OTHER = 1;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_SELF = 2;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_RESULT_REFUSE = 0;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_RESULT_AGREE = 1;

    String groupID;
    String fromUser;
    String toUser;
    long addTime;
    String requestMsg;
    String handledMsg;
    String handledBy;
    int handleResult;
    final Set<String> readBy = new HashSet<>();

    public String getGroupID() { return groupID; }

    public String getFromUser() { return fromUser; }

    public String getFromUserNickName() { V2TIMUserFullInfo p = IMServer.profileOf(fromUser); return p == null ? null : p.nickName; }

    public String getFromUserFaceUrl() { V2TIMUserFullInfo p = IMServer.profileOf(fromUser); return p == null ? null : p.faceUrl; }

    public String getToUser() { return toUser; }

    public long getAddTime() { return addTime; }

    public String getRequestMsg() { return requestMsg; }

    public String getHandledMsg() { return handledMsg; }

    /**
     * Always the join-by-admin type here, whereas the SDK also reports invitation applications
     * awaiting the invitee or an admin.
     */
    public int getType() { return V2TIM_GROUP_JOIN_APPLICATION_NEED_APPROVED_BY_ADMIN; }

    public int getHandleStatus() {
        if (handledBy == null) return V2TIM_GROUP_APPLICATION_HANDLE_STATUS_UNHANDLED;
        return handledBy.equals(V2TIMManager.loginUser) ? V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_SELF : V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_OTHER;
    }

    public int getHandleResult() { return handleResult; }
}
