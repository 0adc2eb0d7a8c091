package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMManager;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Leaves the room and quits the meeting's IM group.
 */
public class LeaveMeetingTask extends Task {
    private final ResultCallback callback;

    public LeaveMeetingTask(TRTCEngine engine, ResultCallback callback) {
        super(engine);
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!inMeeting(callback)) {
            return;
        }
        String groupId = engine.groupId();
        engine.closeMeeting();
        V2TIMManager.getInstance().quitGroup(groupId, imCallback(callback, null));
    }
}
