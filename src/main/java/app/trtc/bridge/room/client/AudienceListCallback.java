package app.trtc.bridge.room.client;

import java.util.List;

/**
 * Answers the anchor or audience list once; the list is never null (empty on error).
 */
public interface AudienceListCallback {
    /**
     * Check code before trusting list, since an empty list does not tell an error from an empty
     * result.
     */
    void onResult(int code, String msg, List<UserInfo> list);
}
