package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMManager;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Joins the meeting's IM group and enters the room.
 */
public class EnterMeetingTask extends Task {
    private final int roomId;
    private final ResultCallback callback;

    public EnterMeetingTask(TRTCEngine engine, int roomId, ResultCallback callback) {
        super(engine);
        this.roomId = roomId;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!loggedIn(callback)) {
            return;
        }
        V2TIMManager.getInstance().joinGroup(String.valueOf(roomId), "", imCallback(callback, new Runnable() {
            @Override
            public void run() {
                engine.enterRoom(roomId, false, callback);
            }
        }));
    }
}
