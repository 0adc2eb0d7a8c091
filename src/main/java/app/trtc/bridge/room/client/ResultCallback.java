package app.trtc.bridge.room.client;

/**
 * Answers a live-room task once: code 0 and "" on success, the SDK's code and text (or -1) on error.
 */
public interface ResultCallback {
    /**
     * A task built with a null callback never calls this, because RoomService.answer skips a null
     * one.
     */
    void onResult(int code, String msg);
}
