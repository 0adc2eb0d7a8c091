package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMCallback;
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
        V2TIMManager.getInstance().joinGroup(String.valueOf(roomId), "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                engine.enterRoom(roomId, false, callback);
            }

            @Override
            public void onError(int code, String desc) {
                // 10013: a member already (membership outlives a logout), so go on as joined
                if (code == 10013) {
                    onSuccess();
                } else {
                    answer(callback, code, desc);
                }
            }
        });
    }
}
