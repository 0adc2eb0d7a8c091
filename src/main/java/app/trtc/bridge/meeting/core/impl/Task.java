/*
 * Gives meeting jobs a common base. A job reaches TRTC through the engine's cloud(), guards itself
 * with loggedIn or inMeeting, which answer the refusal themselves, and chains IM calls through
 * adapters. The adapters run the next step on success and answer the callback with the first IM
 * error. Because each guard and adapter answers only on its own path, a subclass answers its
 * callback just by returning after a failed guard or by ending a chain.
 */
package app.trtc.bridge.meeting.core.impl;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.List;

import app.trtc.bridge.meeting.core.ResultCallback;
import app.trtc.bridge.meeting.core.UserInfo;
import app.trtc.bridge.meeting.core.UserInfoCallback;

/**
 * One meeting job run by TRTCEngine.execute. A task answers its callback, if it has one, once.
 */
public abstract class Task implements Runnable {
    protected final TRTCEngine engine;

    protected Task(TRTCEngine engine) {
        this.engine = engine;
    }

    protected TRTCCloud cloud() {
        return engine.cloud();
    }

    /**
     * A null callback is allowed; the answer is then dropped.
     */
    protected static void answer(ResultCallback callback, int code, String message) {
        if (callback != null) {
            callback.onResult(code, message);
        }
    }

    /** Whether a user is logged in; answers the error otherwise. */
    protected boolean loggedIn(ResultCallback callback) {
        // The engine's userId starts empty, so every task run before a login stops here with -1.
        if (engine.userId.isEmpty()) {
            answer(callback, -1, "not logged in");
            return false;
        }
        return true;
    }

    /** Whether a meeting is entered; answers the error otherwise. */
    protected boolean inMeeting(ResultCallback callback) {
        // Login is checked first, so a logged-out caller gets "not logged in" rather than "not in
        // a meeting".
        if (!loggedIn(callback)) {
            return false;
        }
        if (engine.roomId == 0) {
            answer(callback, -1, "not in a meeting");
            return false;
        }
        return true;
    }

    /** IM answer: on success runs next, or answers 0 when there is none; on error answers it. */
    protected static <T> V2TIMValueCallback<T> imValueCallback(final ResultCallback callback, final Runnable next) {
        // next is the following step and must answer callback itself. Success with no next ends
        // the chain with (0, ""). The success value is ignored.
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T value) {
                if (next != null) {
                    next.run();
                } else {
                    answer(callback, 0, "");
                }
            }

            @Override
            public void onError(int code, String desc) {
                answer(callback, code, desc);
            }
        };
    }

    /**
     * Reuses the value adapter with a null value, so both kinds of IM callback follow the same
     * success and error rule.
     */
    protected static V2TIMCallback imCallback(final ResultCallback callback, final Runnable next) {
        final V2TIMValueCallback<Void> answer = imValueCallback(callback, next);
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                answer.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                answer.onError(code, desc);
            }
        };
    }

    /** Answers callback with users, whatever the code. */
    protected static ResultCallback usersAnswer(final List<UserInfo> users, final UserInfoCallback callback) {
        // Answers with the very list passed in, so fields filled in before the answer (by
        // loadProfiles, for example) reach the caller. It answers on error as well, with whatever
        // the list then holds.
        return new ResultCallback() {
            @Override
            public void onResult(int code, String message) {
                if (callback != null) {
                    callback.onResult(code, message, users);
                }
            }
        };
    }

    /** Fills users' names and avatars from their IM profiles, then answers. */
    protected void loadProfiles(final List<UserInfo> users, final ResultCallback answer) {
        // Ids are collected from the list, but profiles are written into engine.users. An entry in
        // the list changes only if it is the same object the engine holds, and ids that IM returns
        // no profile for keep their old name and avatar.
        List<String> userIds = new ArrayList<>();
        for (UserInfo user : users) {
            userIds.add(user.userId);
        }
        V2TIMManager.getInstance().getUsersInfo(userIds, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> profiles) {
                for (V2TIMUserFullInfo profile : profiles) {
                    UserInfo user = engine.users.get(profile.getUserID());
                    if (user != null) {
                        user.userName = profile.getNickName();
                        user.userAvatar = profile.getFaceUrl();
                    }
                }
                answer.onResult(0, "");
            }

            @Override
            public void onError(int code, String desc) {
                answer.onResult(code, desc);
            }
        });
    }
}
