package app.trtc.bridge.room.client;

import java.util.List;

/**
 * Answers getRoomInfos once with the rooms found; the list is never null (empty on error).
 */
public interface RoomInfoCallback {
    /**
     * On success the code is 0, and rooms that IM did not find are left out.
     */
    void onResult(int code, String msg, List<RoomInfo> roomInfos);
}
