package app.trtc.bridge.meeting.core;

/**
 * Answer of a meeting task: code 0 and "" on success, the SDK's code and text otherwise.
 */
public interface ResultCallback {
    void onResult(int code, String message);
}
