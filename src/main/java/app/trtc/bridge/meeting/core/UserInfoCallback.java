package app.trtc.bridge.meeting.core;

import java.util.List;

/**
 * Answer of the user-info tasks. userInfos is never null.
 */
public interface UserInfoCallback {
    void onResult(int code, String message, List<UserInfo> userInfos);
}
