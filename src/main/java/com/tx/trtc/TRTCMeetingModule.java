/*
 * Bridges Weex JavaScript calls to a meeting engine for real-time audio and video. Each exposed
 * method reads its arguments, using a default when an option key is absent. It then looks up the
 * TRTCEngine for the Weex instance's context through MeetingEngineHolder and passes execute a task
 * object built for that one operation. Tasks that report back do so through ResultCallback or
 * UserInfoCallback; the result is packed into a JSON object tagged with the calling method's name
 * under "type" and handed to the JavaScript callback. Methods that draw video first ask TRTCModule
 * to bind a Weex view by id, and build their task only once that view is ready.
 */
package com.tx.trtc;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.List;

import app.trtc.bridge.meeting.core.ResultCallback;
import app.trtc.bridge.meeting.core.UserInfoCallback;
import app.trtc.bridge.meeting.core.UserInfo;
import app.trtc.bridge.meeting.core.impl.StartScreenCaptureTask;
import app.trtc.bridge.meeting.core.impl.GetUserInfoTask;
import app.trtc.bridge.meeting.core.impl.StopScreenCaptureTask;
import app.trtc.bridge.meeting.core.impl.TRTCEngine;
import app.trtc.bridge.meeting.core.impl.PauseScreenCaptureTask;
import app.trtc.bridge.meeting.core.impl.SetRemoteViewRotationTask;
import app.trtc.bridge.meeting.core.impl.ResumeScreenCaptureTask;
import app.trtc.bridge.meeting.core.impl.MuteRemoteAudioTask;
import app.trtc.bridge.meeting.core.impl.SendRoomTextMsgTask;
import app.trtc.bridge.meeting.core.impl.MuteRemoteVideoStreamTask;
import app.trtc.bridge.meeting.core.impl.SendRoomCustomMsgTask;
import app.trtc.bridge.meeting.core.impl.StartLocalPreviewTask;
import app.trtc.bridge.meeting.core.impl.CreateMeetingTask;
import app.trtc.bridge.meeting.core.impl.StopCameraPreviewTask;
import app.trtc.bridge.meeting.core.impl.SwitchCameraTask;
import app.trtc.bridge.meeting.core.impl.SetVideoResolutionTask;
import app.trtc.bridge.meeting.core.impl.LogoutTask;
import app.trtc.bridge.meeting.core.impl.SetVideoFpsTask;
import app.trtc.bridge.meeting.core.impl.SetVideoBitrateTask;
import app.trtc.bridge.meeting.core.impl.SetLocalViewMirrorTask;
import app.trtc.bridge.meeting.core.impl.SetNetworkQosParamTask;
import app.trtc.bridge.meeting.core.impl.LoginTask;
import app.trtc.bridge.meeting.core.impl.StartMicrophoneTask;
import app.trtc.bridge.meeting.core.impl.StopMicrophoneTask;
import app.trtc.bridge.meeting.core.impl.SetAudioQualityTask;
import app.trtc.bridge.meeting.core.impl.DestroyMeetingTask;
import app.trtc.bridge.meeting.core.impl.SetSpeakerTask;
import app.trtc.bridge.meeting.core.impl.MuteLocalAudioTask;
import app.trtc.bridge.meeting.core.impl.SetAudioCaptureVolumeTask;
import app.trtc.bridge.meeting.core.impl.SetSelfProfileTask;
import app.trtc.bridge.meeting.core.impl.SetAudioPlayoutVolumeTask;
import app.trtc.bridge.meeting.core.impl.StartFileDumpingTask;
import app.trtc.bridge.meeting.core.impl.EnterMeetingTask;
import app.trtc.bridge.meeting.core.impl.StopFileDumpingTask;
import app.trtc.bridge.meeting.core.impl.LeaveMeetingTask;
import app.trtc.bridge.meeting.core.impl.EnableAudioEvaluationTask;
import app.trtc.bridge.meeting.core.impl.GetUserInfoListTask;
import app.trtc.bridge.meeting.core.impl.SetRemoteViewFillModeTask;
import app.trtc.bridge.meeting.core.impl.StopRemoteViewTask;
import app.trtc.bridge.meeting.core.impl.StartRemoteViewTask;
import app.trtc.bridge.meeting.core.MeetingEngineHolder;
import app.trtc.bridge.VideoViewCallback;
import app.trtc.bridge.UserSigGenerator;
import app.trtc.bridge.TRTCModule;

/**
 * 会议相关 API 的 Weex 模块
 */
public class TRTCMeetingModule  extends WXSDKEngine.DestroyableModule {

    /**
     * The body is empty, so tearing down the module releases nothing. An event callback stored by
     * addDelegate stays on the engine until removeDelegate clears it.
     */
    @Override
    public void destroy() {
    }

    /**
     * Runs on the UI thread, as every exposed method here does. eventCallback is not invoked here;
     * it is only stored on the engine for later use, while callback gets an immediate
     * confirmation.
     */
    @JSMethod(uiThread = true)
    public void addDelegate(JSCallback eventCallback, JSCallback callback) {
        // This is a plain field assignment, so a second addDelegate replaces the first event
        // callback rather than adding another listener.
        MeetingEngineHolder.get(mWXSDKInstance.getContext()).delegate = eventCallback;
        // Confirmation is sent synchronously with code 0 because storing the field cannot report
        // failure. A null callback just skips the reply.
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("type", "addDelegate");
            data.put("code", 0);
            callback.invoke(data);
        }
    }

    @JSMethod(uiThread = true)
    public void removeDelegate(JSCallback callback) {
        // Setting null drops whatever addDelegate stored. Calling this when nothing is set still
        // reports code 0.
        MeetingEngineHolder.get(mWXSDKInstance.getContext()).delegate = null;
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("type", "removeDelegate");
            data.put("code", 0);
            callback.invoke(data);
        }
    }


    /**
     * 创建会议
     */
    @JSMethod(uiThread = true)
    public void createMeeting(JSONObject option, JSCallback callback) {
        // Defaults to room 0 when "roomId" is absent. option itself must be non-null, because
        // containsKey is called on it directly.
        int roomId = 0;
        if (option.containsKey("roomId")) {
            // fastjson's getIntValue converts the stored value, so a string "1234" becomes 1234. A
            // key present with a null value yields 0.
            roomId = option.getIntValue("roomId");
        }

        // The engine is fetched on each call rather than kept in a field, so every call uses
        // whatever MeetingEngineHolder returns for this context at that moment.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        // The task receives the engine, the room id and the reply callback. When, and on which
        // thread, onResult fires is decided by the task and the engine, not here.
        engine.execute(new CreateMeetingTask(
                        engine,
                        roomId,
                        new ResultCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                // This is the reply shape shared by the ResultCallback methods:
                                // {message, code, type}. type names the JS method, so one shared
                                // JS handler can tell replies apart.
                                JSONObject data = new JSONObject();
                                data.put("message", message);
                                data.put("code", code);
                                data.put("type", "createMeeting");
                                // The null check happens when the result arrives, since JS may
                                // call without a callback; the task runs either way.
                                if (callback != null) {
                                    callback.invoke(data);
                                }
                            }
                        }
                ));
    }

    /**
     * 销毁会议
     */
    @JSMethod(uiThread = true)
    public void destroyMeeting(JSONObject option, JSCallback callback) {
        int roomId = 0;
        if (option.containsKey("roomId")) {
            roomId = option.getIntValue("roomId");
        }

        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new DestroyMeetingTask(
                        engine,
                        new ResultCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                JSONObject data = new JSONObject();
                                data.put("message", message);
                                data.put("code", code);
                                // "destroyMeeting" as type lets the JS side match this reply to
                                // its request.
                                data.put("type", "destroyMeeting");
                                if (callback != null) {
                                    callback.invoke(data);
                                }
                            }
                        }
                ));
    }

    /**
     * 开启/关闭音量提示
     */
    @JSMethod(uiThread = true)
    public void enableAudioEvaluation(boolean enable) {
        // Fire-and-forget: no callback is taken, so JS gets no confirmation or error code from
        // this task. The other setters without a JSCallback below behave the same way.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new EnableAudioEvaluationTask(engine, enable)
                );
    }

    /**
     * 入会
     */
    @JSMethod(uiThread = true)
    public void enterMeeting(JSONObject option, JSCallback callback) {
        // Same defaulting as createMeeting: a missing "roomId" sends room 0 to EnterMeetingTask.
        int roomId = 0;
        if (option.containsKey("roomId")) {
            roomId = option.getIntValue("roomId");
        }

        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new EnterMeetingTask(
                        engine,
                        roomId,
                        new ResultCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                JSONObject data = new JSONObject();
                                data.put("message", message);
                                data.put("code", code);
                                // The reply arrives only when the task calls onResult, so JS
                                // should treat "enterMeeting" as asynchronous.
                                data.put("type", "enterMeeting");
                                if (callback != null) {
                                    callback.invoke(data);
                                }
                            }
                        }
                ));
    }

    /**
     * 获取指定用户的信息
     */
    @JSMethod(uiThread = true)
    public void getUserInfo(JSONObject option, JSCallback callback) {
        // Defaults to an empty string. A key present with a null value makes getString return
        // null, which is passed to the task unchanged.
        String userId = "";
        if (option.containsKey("userId")) {
            userId = option.getString("userId");
        }
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new GetUserInfoTask(
                                engine,
                                userId,
                                new UserInfoCallback() {
                                    @Override
                                    public void onResult(int code, String message, List<UserInfo> userInfos) {
                                        // This reply adds "userInfoList" to the usual message,
                                        // code and type fields.
                                        JSONObject data = new JSONObject();
                                        data.put("message", message);
                                        data.put("code", code);
                                        List<JSONObject> infos = new ArrayList<JSONObject>();
                                        // userInfos is iterated directly, so the task must supply
                                        // a non-null list even when code reports failure. An empty
                                        // list produces "userInfoList": [].
                                        for (UserInfo userInfo : userInfos) {
                                            JSONObject info = new JSONObject();
                                            // Null fields are left out rather than written as
                                            // null. For example, a user with userId "u1", a null
                                            // avatar and userName "n1" becomes {userId:"u1",
                                            // userName:"n1"}.
                                            if (userInfo.userId != null) {
                                                info.put("userId", userInfo.userId);
                                            }
                                            if (userInfo.userAvatar != null) {
                                                info.put("userAvatar", userInfo.userAvatar);
                                            }
                                            if (userInfo.userName != null) {
                                                info.put("userName", userInfo.userName);
                                            }
                                            // Every UserInfo adds one entry, even when all three
                                            // fields were null and the entry is empty, so list
                                            // length and order match the task's list.
                                            infos.add(info);
                                        }
                                        // The key is "userInfoList" even though one user was asked
                                        // for, so JS can parse getUserInfo and getUserInfoList
                                        // replies with the same code.
                                        data.put("userInfoList", infos);
                                        data.put("type", "getUserInfo");
                                        if (callback != null) {
                                            callback.invoke(data);
                                        }
                                    }
                                }
                        )
                );
    }

    /**
     * 获取用户列表
     */
    @JSMethod(uiThread = true)
    public void getUserInfoList(JSCallback callback) {
        // No arguments are read: the task alone decides which users are listed.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new GetUserInfoListTask(
                                engine,
                                new UserInfoCallback() {
                                    @Override
                                    public void onResult(int code, String message, List<UserInfo> userInfos) {
                                        JSONObject data = new JSONObject();
                                        data.put("message", message);
                                        data.put("code", code);
                                        List<JSONObject> infos = new ArrayList<JSONObject>();
                                        // Same conversion as getUserInfo: one JSON object per
                                        // UserInfo, with null fields omitted.
                                        for (UserInfo userInfo : userInfos) {
                                            JSONObject info = new JSONObject();
                                            if (userInfo.userId != null) {
                                                info.put("userId", userInfo.userId);
                                            }
                                            if (userInfo.userAvatar != null) {
                                                info.put("userAvatar", userInfo.userAvatar);
                                            }
                                            if (userInfo.userName != null) {
                                                info.put("userName", userInfo.userName);
                                            }
                                            infos.add(info);
                                        }
                                        data.put("userInfoList", infos);
                                        // Only type differs from the getUserInfo reply, so JS must
                                        // check type to know which request answered.
                                        data.put("type", "getUserInfoList");
                                        if (callback != null) {
                                            callback.invoke(data);
                                        }
                                    }
                                }
                        )
                );
    }

    /**
     * 离会
     */
    @JSMethod(uiThread = true)
    public void leaveMeeting(JSCallback callback) {
        // Leaving takes no room id; which meeting is left is up to the task and the engine's
        // state.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new LeaveMeetingTask(
                        engine,
                        new ResultCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                JSONObject data = new JSONObject();
                                data.put("message", message);
                                data.put("code", code);
                                data.put("type", "leaveMeeting");
                                if (callback != null) {
                                    callback.invoke(data);
                                }
                            }
                        }
                ));
    }

    /**
     * 登录
     */
    @JSMethod(uiThread = true)
    public void login(JSONObject option, JSCallback callback) {
        // Each field defaults on its own. Missing userId, userSig or sdkAppKey become empty
        // strings, and a missing sdkAppId becomes 0.
        String userId = "";
        if (option.containsKey("userId")) {
            userId = option.getString("userId");
        }

        String userSig = "";
        if (option.containsKey("userSig")) {
            userSig = option.getString("userSig");
        }

        // getIntValue gives 0 for a present but null "sdkAppId", the same as when the key is
        // absent.
        int sdkAppId = 0;
        if (option.containsKey("sdkAppId")) {
            sdkAppId = option.getIntValue("sdkAppId");
        }

        String sdkAppKey = "";
        if (option.containsKey("sdkAppKey")) {
            sdkAppKey = option.getString("sdkAppKey");
        }

        // 未传入 userSig 时，用 sdkAppKey 在本地生成
        if (userSig == null || userSig.isEmpty()) {
            // Both null and empty count as missing; null comes from a key present with a null
            // value. For example, {userId:"u1", sdkAppId:42, sdkAppKey:"k"} with no userSig makes
            // genUserSig("u1", 42, "k") produce the signature passed to LoginTask.
            userSig = UserSigGenerator.genUserSig(userId, sdkAppId, sdkAppKey);
        }

        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        // sdkAppKey is not passed to the task; it only feeds the local signature generation above.
        // Argument order is sdkAppId, userSig, userId.
        engine.execute(new LoginTask(
                        engine,
                        sdkAppId,
                        userSig,
                        userId,
                        new ResultCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                JSONObject data = new JSONObject();
                                data.put("message", message);
                                data.put("code", code);
                                data.put("type", "login");
                                if (callback != null) {
                                    callback.invoke(data);
                                }
                            }
                        }
                ));
    }

    /**
     * 登出
     */
    @JSMethod(uiThread = true)
    public void logout(JSCallback callback) {
        // Takes no user id; the task works from whatever login state the engine holds.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new LogoutTask(
                        engine,
                        new ResultCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                JSONObject data = new JSONObject();
                                data.put("message", message);
                                data.put("code", code);
                                data.put("type", "logout");
                                if (callback != null) {
                                    callback.invoke(data);
                                }
                            }
                        }
                ));
    }

    /**
     * 静音本地音频
     */
    @JSMethod(uiThread = true)
    public void muteLocalAudio(boolean mute) {
        // mute is passed to the task as received, with no reply to JS.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new MuteLocalAudioTask(engine, mute)
                );
    }

    /**
     * 静音/不静音指定用户
     */
    @JSMethod(uiThread = true)
    public void muteRemoteAudio(String userId, boolean mute) {
        // userId comes straight from JS with no default or null check, unlike the option-based
        // methods.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new MuteRemoteAudioTask(engine, userId, mute)
                );
    }


    /**
     * 暂停/恢复接收指定用户的视频
     */
    @JSMethod(uiThread = true)
    public void muteRemoteVideoStream(String userId, boolean mute) {
        // Same argument pattern as muteRemoteAudio, but it targets the user's video stream; there
        // is no reply.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new MuteRemoteVideoStreamTask(engine, userId, mute)
                );
    }

    /**
     * 暂停屏幕分享
     *
     */
    @JSMethod(uiThread = true)
    public void pauseScreenCapture() {
        // No arguments and no reply. Whether pausing without an active share has any effect is
        // left to the task.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new PauseScreenCaptureTask(engine)
                );
    }

    /**
     * 恢复屏幕分享
     *
     */
    @JSMethod(uiThread = true)
    public void resumeScreenCapture() {
        // The counterpart of pauseScreenCapture, with the same no-argument, no-reply pattern.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new ResumeScreenCaptureTask(engine)
                );
    }

    /**
     * 发送房间自定义消息
     */
    @JSMethod(uiThread = true)
    public void sendRoomCustomMsg(JSONObject option, JSCallback callback) {
        // cmd and message both default to empty strings. The JS key "msg" fills the local named
        // message.
        String cmd = "";
        if (option.containsKey("cmd")) {
            cmd = option.getString("cmd");
        }
        String message = "";
        if (option.containsKey("msg")) {
            message = option.getString("msg");
        }
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new SendRoomCustomMsgTask(
                                engine,
                                cmd,
                                message,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String message) {
                                        // The onResult parameter message shadows the outer local
                                        // holding the sent text. The reply's "msg" therefore
                                        // carries the task's result message, not what was sent.
                                        JSONObject data = new JSONObject();
                                        // This reply uses the key "msg" where most replies here
                                        // use "message", so JS must read the key per type.
                                        data.put("msg", message);
                                        data.put("code", code);
                                        data.put("type", "sendRoomCustomMsg");
                                        if (callback != null) {
                                            callback.invoke(data);
                                        }
                                    }
                                }
                        )
                );
    }

    /**
     * 发送房间文本消息
     */
    @JSMethod(uiThread = true)
    public void sendRoomTextMsg(JSONObject option, JSCallback callback) {
        // The text comes from the "msg" key and defaults to an empty string.
        String message = "";
        if (option.containsKey("msg")) {
            message = option.getString("msg");
        }
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new SendRoomTextMsgTask(
                                engine,
                                message,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String message) {
                                        JSONObject data = new JSONObject();
                                        // As in sendRoomCustomMsg, "msg" holds the task's result
                                        // message because the parameter shadows the outgoing text.
                                        data.put("msg", message);
                                        data.put("code", code);
                                        data.put("type", "sendRoomTextMsg");
                                        if (callback != null) {
                                            callback.invoke(data);
                                        }
                                    }
                                }
                        )
                );
    }

    /**
     * 设置麦克风采集音量
     */
    @JSMethod(uiThread = true)
    public void setAudioCaptureVolume(int volume) {
        // No range check happens here; the int goes to the task exactly as JS sent it.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new SetAudioCaptureVolumeTask(
                                engine,
                                volume
                        )
                );
    }

    /**
     * 设置播放音量
     */
    @JSMethod(uiThread = true)
    public void setAudioPlayoutVolume(int volume) {
        // Like setAudioCaptureVolume, the value is passed through unchecked and nothing is
        // reported back.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new SetAudioPlayoutVolumeTask(
                                engine,
                                volume
                        )
                );
    }

    /**
     * 设置音频质量
     */
    @JSMethod(uiThread = true)
    public void setAudioQuality(int quality) {
        // quality is a raw int from JS; its meaning is defined by the task and engine, not here.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new SetAudioQualityTask(
                                engine,
                                quality
                        )
                );
    }

    /**
     * 设置本地画面的镜像模式
     */
    @JSMethod(uiThread = true)
    public void setLocalViewMirror(int mirror) {
        // mirror is passed through as an int mode value without validation.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new SetLocalViewMirrorTask(
                                engine,
                                mirror
                        )
                );
    }

    /**
     * 设置网络流控相关参数
     */
    @JSMethod(uiThread = true)
    public void setNetworkQosParam(JSONObject option) {
        // Starts from a freshly constructed TRTCNetworkQosParam, so keys JS leaves out keep the
        // class's defaults and only present keys overwrite them.
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        if (option.containsKey("preference")) {
            // A present key with a null value overwrites the default with 0, because getIntValue
            // maps null to 0.
            qosParam.preference = option.getIntValue("preference");
        }
        if (option.containsKey("controlMode")) {
            qosParam.controlMode = option.getIntValue("controlMode");
        }

        // The whole param object goes to the task in one call, so preference and controlMode are
        // applied together.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new SetNetworkQosParamTask(
                                engine,
                                qosParam
                        )
                );
    }

    /**
     * 设置指定用户画面的显示模式
     */
    @JSMethod(uiThread = true)
    public void setRemoteViewFillMode(String userId, int mode) {
        // userId and mode are passed through unchecked. The mode value's meaning belongs to the
        // task.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new SetRemoteViewFillModeTask(engine, userId, mode));
    }

    /**
     * 设置指定用户画面的旋转角度
     */
    @JSMethod(uiThread = true)
    public void setRemoteViewRotation(String userId, int rotation) {
        // rotation is forwarded as given; no mapping to specific angles happens here.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new SetRemoteViewRotationTask(engine, userId, rotation));
    }

    /**
     * 修改自己的信息
     */
    @JSMethod(uiThread = true)
    public void setSelfProfile(JSONObject option, JSCallback callback) {
        // Both profile fields default to empty strings when absent.
        String userName = "";
        if (option.containsKey("userName")) {
            userName = option.getString("userName");
        }
        // The JS key is "userAvatar", but the value is stored as userAvatarURL and sent to the
        // task as the second string, after userName.
        String userAvatarURL = "";
        if (option.containsKey("userAvatar")) {
            userAvatarURL = option.getString("userAvatar");
        }
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        // Argument order matters: userName comes before userAvatarURL, and swapping them would set
        // the name to the URL.
        engine.execute(
                        new SetSelfProfileTask(
                                engine,
                                userName,
                                userAvatarURL,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String message) {
                                        JSONObject data = new JSONObject();
                                        data.put("message", message);
                                        data.put("code", code);
                                        data.put("type", "setSelfProfile");
                                        if (callback != null) {
                                            callback.invoke(data);
                                        }
                                    }
                                }
                        )
                );
    }

    /**
     * 设置是否使用扬声器播放
     */
    @JSMethod(uiThread = true)
    public void setSpeaker(boolean useSpeaker) {
        // true or false is passed straight to the task; there is no reply.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new SetSpeakerTask(engine, useSpeaker));
    }

    /**
     * 设置视频编码码率
     */
    @JSMethod(uiThread = true)
    public void setVideoBitrate(int bitrateKbps) {
        // The bitrate int is forwarded unchanged; no clamping happens here.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new SetVideoBitrateTask(engine,bitrateKbps));
    }

    /**
     * 设置视频编码帧率
     */
    @JSMethod(uiThread = true)
    public void setVideoFps(int fps) {
        // fps goes to the task as received, with no range check in this module.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new SetVideoFpsTask(engine, fps));
    }


    /**
     * 设置视频分辨率
     */
    @JSMethod(uiThread = true)
    public void setVideoResolution(int resolution) {
        // resolution is a raw int from JS that SetVideoResolutionTask interprets.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new SetVideoResolutionTask(
                                engine,
                                resolution
                        )
                );
    }

    /**
     * 开启文件录音
     */
    @JSMethod(uiThread = true)
    public void startFileDumping(JSONObject option) {
        // Begins from a default TRTCAudioRecordingParams; only "filePath" and "recordingContent"
        // present in option override its fields.
        TRTCCloudDef.TRTCAudioRecordingParams params = new TRTCCloudDef.TRTCAudioRecordingParams();
        if (option.containsKey("filePath")) {
            // A present key with a null value sets filePath to null, while an absent key keeps the
            // constructed default.
            params.filePath = option.getString("filePath");
        }
        if (option.containsKey("recordingContent")) {
            // recordingContent becomes 0 when the key is present but null.
            params.recordingContent = option.getIntValue("recordingContent");
        }
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new StartFileDumpingTask(
                                engine,
                                params
                        )
                );
    }

    /**
     * 开启本地麦克风采集
     *
     */
    @JSMethod(uiThread = true)
    public void startMicrophone() {
        // Takes no arguments and returns nothing to JS. Stopping is done by stopMicrophone.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new StartMicrophoneTask(engine)
                );
    }

    /**
     * 开始屏幕分享
     */
    @JSMethod(uiThread = true)
    public void startScreenCapture(JSONObject params, JSCallback callback) {
        // Unlike the other option readers, this one accepts a null params: every key check is
        // guarded, leaving all encoder fields at their constructed defaults.
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        if(params != null && params.containsKey("enableAdjustRes"))
            encParams.enableAdjustRes = params.getBoolean("enableAdjustRes");
        if(params != null && params.containsKey("videoResolution"))
            encParams.videoResolution = params.getInteger("videoResolution");
        // The JS key "resMode" sets videoResolutionMode, while the other keys match their field
        // names.
        if(params != null && params.containsKey("resMode"))
            encParams.videoResolutionMode = params.getInteger("resMode");
        if(params != null && params.containsKey("videoFps"))
            encParams.videoFps = params.getInteger("videoFps");
        if(params != null && params.containsKey("videoBitrate"))
            encParams.videoBitrate = params.getInteger("videoBitrate");

        // The screen-share params are passed freshly constructed; no field is set from JS.
        TRTCCloudDef.TRTCScreenShareParams shareParams = new TRTCCloudDef.TRTCScreenShareParams();
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new StartScreenCaptureTask(
                        engine,
                        encParams,
                        shareParams
                ));
        // The reply is built right after the task is handed to execute, with ret 0, and does not
        // wait for any outcome of StartScreenCaptureTask. It uses "ret" instead of "code" and
        // carries no type.
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            if (null != callback) {
                // invokeAndKeepAlive leaves the Weex callback usable for later invocations instead
                // of releasing it after this one.
                callback.invokeAndKeepAlive(result);
            }
        } catch (JSONException e) {
            // fastjson's JSONException is unchecked. If building the result throws, the trace is
            // printed and the callback is not invoked.
            e.printStackTrace();
        }
    }

    /**
     * 绑定视图后开启本地摄像头预览
     */
    @JSMethod(uiThread = true)
    public void startCameraPreview(boolean frontCamera, String viewId) {
        // A preview needs a real TXCloudVideoView, so the task is built only inside
        // onVideoViewReady. If the view with viewId never becomes ready, no preview task runs and
        // nothing is reported.
        TRTCModule.getInstance(mWXSDKInstance.getContext()).bindVideoView(mWXSDKInstance, viewId, new VideoViewCallback() {
            @Override
            public void onVideoViewReady(TXCloudVideoView view) {
                // The engine is looked up when the view becomes ready, not when startCameraPreview
                // was called.
                TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
                // frontCamera is captured from the outer parameter and sent to the task together
                // with the resolved view.
                engine.execute(new StartLocalPreviewTask(engine, frontCamera, view));
            }
        });
    }

    /**
     * 停止摄像头采集
     */
    @JSMethod(uiThread = true)
    public void stopCameraPreview() {
        // There is no view argument: stopping needs only the engine, unlike startCameraPreview.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new StopCameraPreviewTask(engine));
    }

    /**
     * 停止音频录制
     */
    @JSMethod(uiThread = true)
    public void stopFileDumping() {
        // Ends recording started by startFileDumping; there are no arguments and no reply.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new StopFileDumpingTask(engine)
                );
    }

    /**
     * 关闭麦克风采集
     */
    @JSMethod(uiThread = true)
    public void stopMicrophone() {
        // The counterpart of startMicrophone, with no arguments and no reply.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new StopMicrophoneTask(engine));
    }

    /**
     * 停止显示指定用户的视频画面
     */
    @JSMethod(uiThread = true)
    public void stopRemoteView(String userId, JSCallback callback) {
        // Stopping needs only the userId, since no view has to be bound. The reply comes from the
        // task's result.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new StopRemoteViewTask(
                                engine,
                                userId,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String message) {
                                        JSONObject data = new JSONObject();
                                        data.put("message", message);
                                        data.put("code", code);
                                        // type "stopRemoteView" lets JS pair this reply with its
                                        // start counterpart.
                                        data.put("type", "stopRemoteView");
                                        if (callback != null) {
                                            callback.invoke(data);
                                        }
                                    }
                                }
                        )
                );
    }

    /**
     * 停止屏幕分享
     */
    @JSMethod(uiThread = true)
    public void stopScreenCapture() {
        // Ends a share begun by startScreenCapture. The kept-alive callback from that call is not
        // invoked here.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(
                        new StopScreenCaptureTask(engine)
                );
    }

    /**
     * 切换前后摄像头
     */
    @JSMethod(uiThread = true)
    public void switchCamera(boolean frontCamera) {
        // frontCamera tells the task which camera to use rather than toggling, so repeating the
        // same value requests the same camera.
        TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
        engine.execute(new SwitchCameraTask(engine, frontCamera));
    }

    /**
     * 显示指定用户的视频画面，需要传入用户 id 和用于显示的视图 id
     */
    @JSMethod(uiThread = true)
    public void startRemoteView(String userId, String viewId, JSCallback callback) {
        // Uses the same two-step flow as startCameraPreview: bind the view, then run the task. JS
        // gets a reply only after both steps, so a viewId that never binds yields no reply at all.
        TRTCModule.getInstance(mWXSDKInstance.getContext()).bindVideoView(mWXSDKInstance, viewId, new VideoViewCallback() {
            @Override
            public void onVideoViewReady(TXCloudVideoView view) {
                // The engine is resolved inside the view callback, at the moment the view is
                // ready.
                TRTCEngine engine = MeetingEngineHolder.get(mWXSDKInstance.getContext());
                engine.execute(
                                new StartRemoteViewTask(
                                        engine,
                                        userId,
                                        view,
                                        new ResultCallback() {
                                            @Override
                                            public void onResult(int code, String message) {
                                                // The reply reports the task's result for showing
                                                // this user's video on the bound view, using the
                                                // same {message, code, type} shape as the other
                                                // result replies.
                                                JSONObject data = new JSONObject();
                                                data.put("message", message);
                                                data.put("code", code);
                                                data.put("type", "startRemoteView");
                                                if (callback != null) {
                                                    callback.invoke(data);
                                                }
                                            }
                                        }
                                )
                        );
            }
        });
    }

}
