package app.trtc.bridge.room.client;

/**
 * A user of the live room; streamId is set for anchors.
 */
public class UserInfo {
    public String userId;
    public String userName;
    public String userAvatar;
    public String streamId;

    /**
     * Leaves streamId null, which is right for any user who is not an anchor.
     */
    static UserInfo of(String userId, String userName, String userAvatar) {
        UserInfo info = new UserInfo();
        info.userId = userId;
        info.userName = userName;
        info.userAvatar = userAvatar;
        return info;
    }
}
