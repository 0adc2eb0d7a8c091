package app.trtc.bridge.meeting.core.impl;

import java.util.ArrayList;
import java.util.List;

import app.trtc.bridge.meeting.core.ResultCallback;
import app.trtc.bridge.meeting.core.UserInfo;
import app.trtc.bridge.meeting.core.UserInfoCallback;

/**
 * Answers the meeting's participants with their IM profiles.
 */
public class GetUserInfoListTask extends Task {
    private final UserInfoCallback callback;

    public GetUserInfoListTask(TRTCEngine engine, UserInfoCallback callback) {
        super(engine);
        this.callback = callback;
    }

    @Override
    public void run() {
        List<UserInfo> users = new ArrayList<>(engine.users.values());
        ResultCallback answer = usersAnswer(users, callback);
        if (inMeeting(answer)) {
            loadProfiles(users, answer);
        }
    }
}
