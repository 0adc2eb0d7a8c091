/*
 * Sends a plain text message to the engine's group at normal priority, provided inMeeting accepts
 * the callback.
 */
package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Sends a text message to the meeting's IM group.
 */
public class SendRoomTextMsgTask extends Task {
    private final String message;
    private final ResultCallback callback;

    public SendRoomTextMsgTask(TRTCEngine engine, String message, ResultCallback callback) {
        super(engine);
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Outside a meeting nothing is sent, and this task does not answer the callback itself.
        if (inMeeting(callback)) {
            V2TIMManager.getInstance().sendGroupTextMessage(message, engine.groupId(), V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                    imValueCallback(callback, null));
        }
    }
}
