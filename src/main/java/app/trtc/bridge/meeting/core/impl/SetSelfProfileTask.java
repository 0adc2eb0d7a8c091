/*
 * Builds a user info object holding only the non-empty name and avatar. It sends that object with
 * setSelfInfo and reports the result through imCallback.
 */
package app.trtc.bridge.meeting.core.impl;

import android.text.TextUtils;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import app.trtc.bridge.meeting.core.ResultCallback;

/**
 * Sets the user's name and avatar; an empty value leaves that field as it is.
 */
public class SetSelfProfileTask extends Task {
    private final String userName;
    private final String userAvatarURL;
    private final ResultCallback callback;

    public SetSelfProfileTask(TRTCEngine engine, String userName, String userAvatarURL, ResultCallback callback) {
        super(engine);
        this.userName = userName;
        this.userAvatarURL = userAvatarURL;
        this.callback = callback;
    }

    @Override
    public void run() {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        // TextUtils.isEmpty is true for both null and an empty string, so either one skips the
        // nickname.
        if (!TextUtils.isEmpty(userName)) {
            info.setNickname(userName);
        }
        if (!TextUtils.isEmpty(userAvatarURL)) {
            info.setFaceUrl(userAvatarURL);
        }
        // The info is sent even when both fields were skipped and nothing was set on it.
        V2TIMManager.getInstance().setSelfInfo(info, imCallback(callback, null));
    }
}
