/*
 * Wraps a command and a message in a JSON object and sends it as a custom message to the engine's
 * group, but only while inMeeting accepts the callback.
 */
package app.trtc.bridge.meeting.core.impl;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Sends {"cmd", "msg"} as a custom message to the meeting's IM group.
 */
public class SendRoomCustomMsgTask extends Task {
    private final String cmd;
    private final String message;
    private final ResultCallback callback;

    public SendRoomCustomMsgTask(TRTCEngine engine, String cmd, String message, ResultCallback callback) {
        super(engine);
        this.cmd = cmd;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        // When inMeeting is false, nothing is sent and this task does not answer the callback
        // itself.
        if (inMeeting(callback)) {
            JSONObject data = new JSONObject();
            data.put("cmd", cmd);
            data.put("msg", message);
            // The JSON text is sent as bytes from getBytes, which uses the platform default
            // charset, at normal priority; the group id comes from the engine at send time.
            V2TIMManager.getInstance().sendGroupCustomMessage(data.toJSONString().getBytes(), engine.groupId(),
                    V2TIMMessage.V2TIM_PRIORITY_NORMAL, imValueCallback(callback, null));
        }
    }
}
