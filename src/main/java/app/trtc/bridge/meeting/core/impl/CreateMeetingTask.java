package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMManager;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Creates the meeting's IM group (named after the room id) and enters the room as its owner.
 */
public class CreateMeetingTask extends Task {
    private final int roomId;
    private final ResultCallback callback;

    public CreateMeetingTask(TRTCEngine engine, int roomId, ResultCallback callback) {
        super(engine);
        this.roomId = roomId;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!loggedIn(callback)) {
            return;
        }
        String groupId = String.valueOf(roomId);
        V2TIMManager.getInstance().createGroup(V2TIMManager.GROUP_TYPE_MEETING, groupId, groupId,
                imValueCallback(callback, new Runnable() {
                    @Override
                    public void run() {
                        engine.enterRoom(roomId, true, callback);
                    }
                }));
    }
}
