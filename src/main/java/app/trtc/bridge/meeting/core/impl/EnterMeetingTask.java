package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.List;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Joins the meeting's IM group and enters the room, as owner when the group's owner is the user.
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
                V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(String.valueOf(roomId)),
                        new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMGroupInfoResult> results) {
                                String owner = results.get(0).getGroupInfo().getOwner();
                                engine.enterRoom(roomId, engine.userId.equals(owner), callback);
                            }

                            @Override
                            public void onError(int code, String desc) {
                                answer(callback, code, desc);
                            }
                        });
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
