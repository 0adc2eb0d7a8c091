package app.trtc.bridge.meeting.core;

/**
 * A participant of the meeting, with the profile from IM.
 */
public class UserInfo {
    public String userId;
    public String userName;
    public String userAvatar;

    public UserInfo(String userId) {
        this.userId = userId;
    }
}
