package app.trtc.bridge.meeting.core;

/**
 * A participant of the meeting: profile from IM, audio/video state from TRTC.
 */
public class UserInfo {
    public String userId;
    public String userName;
    public String userAvatar;
    public boolean audioAvailable;
    public boolean videoAvailable;

    public UserInfo(String userId) {
        this.userId = userId;
    }
}
