package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMManager;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Quits the meeting's IM group, then leaves the room. IM refuses the owner, who ends the meeting with DestroyMeetingTask.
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
        V2TIMManager.getInstance().quitGroup(engine.groupId(), imCallback(callback, new Runnable() {
            @Override
            public void run() {
                engine.closeMeeting();
                answer(callback, 0, "");
            }
        }));
    }
}
