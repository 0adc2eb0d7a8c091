package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMManager;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * The owner leaves the room and dismisses the meeting's IM group.
 */
public class DestroyMeetingTask extends Task {
    private final ResultCallback callback;

    public DestroyMeetingTask(TRTCEngine engine, ResultCallback callback) {
        super(engine);
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!inMeeting(callback)) {
            return;
        }
        if (!engine.isOwner) {
            answer(callback, -1, "not the owner of the meeting");
            return;
        }
        String groupId = engine.groupId();
        engine.closeMeeting();
        V2TIMManager.getInstance().dismissGroup(groupId, imCallback(callback, null));
    }
}
