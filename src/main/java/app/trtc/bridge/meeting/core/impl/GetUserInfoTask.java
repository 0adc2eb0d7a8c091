package app.trtc.bridge.meeting.core.impl;

import java.util.ArrayList;
import java.util.List;

import app.trtc.bridge.meeting.core.ResultCallback;
import app.trtc.bridge.meeting.core.UserInfo;
import app.trtc.bridge.meeting.core.UserInfoCallback;

/**
 * Answers one participant with the IM profile, in a list of one.
 */
public class GetUserInfoTask extends Task {
    private final String userId;
    private final UserInfoCallback callback;

    public GetUserInfoTask(TRTCEngine engine, String userId, UserInfoCallback callback) {
        super(engine);
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<UserInfo> found = new ArrayList<>();
        ResultCallback answer = usersAnswer(found, callback);
        if (!inMeeting(answer)) {
            return;
        }
        if (!engine.users.containsKey(userId)) {
            answer(answer, -1, "user not in the meeting");
            return;
        }
        found.add(engine.users.get(userId));
        loadProfiles(found, answer);
    }
}
