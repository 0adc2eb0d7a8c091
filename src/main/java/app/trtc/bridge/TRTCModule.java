/*
 * Bridges a Weex page to the TRTC real-time audio and video SDK: calls from JS arrive as fastjson
 * objects, are turned into SDK parameter structs, and are passed to one shared TRTCCloud.
 * getInstance must run first, because it is the only place the static trtcCloud is assigned.
 * enterRoom stores the JS callback and installs a TRTCListener. From then on, every room event and
 * every background-music event becomes a JSONObject with a "type" key and is sent to that same
 * stored callback. The static flags and the static activity map are shared across the process, and
 * exitRoomAndReset clears the flags before leaving the room.
 */
package app.trtc.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ComponentObserver;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tx.trtc.TRTC;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Used as a lazily created singleton held in instance; most methods call through the static
 * trtcCloud, so getInstance must have run before them.
 */
public class TRTCModule {
    /**
     * Screen activities keyed by string; stopScreenActivities calls finish on every value in this
     * map.
     */
    public static Map<String, Activity> activities = new HashMap<>();
    public static TRTCModule instance;
    /**
     * Shared SDK handle; every getInstance call assigns it again from TRTCCloud.sharedInstance,
     * even when the singleton already exists.
     */
    public static TRTCCloud trtcCloud;
    /**
     * These static flags and localVideoView outlive any single module object; exitRoomAndReset
     * sets each of them back to false or null.
     */
    public static boolean localAudioStarted = false;
    public static boolean localVideoStarted = false;
    public static boolean bgmPlaying = false;
    public static boolean screenShareActive = false;
    public static boolean recordingActive = false;
    public static TXCloudVideoView localVideoView = null;
    /**
     * A new listener is created on each enterRoom and registered with the SDK, replacing the one
     * set before.
     */
    public TRTCCloudListener trtcListener;
    /**
     * The single JS callback that receives every SDK and BGM event; each enterRoom overwrites it,
     * so later events go to the newest caller.
     */
    public JSCallback jsCallback;
    public JSCallback eventCallback;
    public int localStreamType = -1;
    public int remoteStreamType = -1;
    public int audioRouteId = -1;
    public int recordingState = -1;
    public boolean initialized = false;
    public String lastRoomId;

    /**
     * Reads the room parameters from jsonObject, with each field falling back to a default when
     * its key is absent. It then registers a new listener and asks the SDK to enter the room. The
     * outcome arrives later as an onEnterRoom event, not as a return value. The callback is stored
     * first so that events raised during entry already have a target.
     */
    public void enterRoom(JSONObject jsonObject, JSCallback callback) {
        this.jsCallback = callback;
        int sdkAppId = 0;
        String userId = "";
        String userSig = "";
        String privateMapKey = "";
        String strRoomId = "";
        // Role defaults to 20 and scene to 0 when the caller omits them; both are passed to the
        // SDK unchanged.
        int role = 20;
        String streamId = "";
        String userDefineRecordId = "";
        int scene = 0;

        if (jsonObject.containsKey("appId")) {
            sdkAppId = jsonObject.getInteger("appId");
        }

        String appKey = "";
        if (jsonObject.containsKey("appKey")) {
            appKey = jsonObject.getString("appKey");
        }

        if (jsonObject.containsKey("userId")) {
            userId = jsonObject.getString("userId");
        }
        if (jsonObject.containsKey("userSig")) {
            userSig = jsonObject.getString("userSig");
        }
        // A signature is generated only when none was supplied or it is empty. For example,
        // {"userId":"u1","appId":N} with no userSig leads to UserSigGenerator.genUserSig("u1", N,
        // ""), because appKey stays "" when it is absent.
        if (userSig == null || userSig.equals("")) {
            userSig = UserSigGenerator.genUserSig(userId, sdkAppId, appKey);
        }

        int roomId = 0;
        if (jsonObject.containsKey("roomId")) {
            roomId = jsonObject.getInteger("roomId");
        }

        if (jsonObject.containsKey("strRoomId")) {
            strRoomId = jsonObject.getString("strRoomId");
        }

        if (jsonObject.containsKey("privateMapKey")) {
            privateMapKey = jsonObject.getString("privateMapKey");
        }
        if (jsonObject.containsKey("role")) {
            role = jsonObject.getInteger("role");
        }
        if (jsonObject.containsKey("streamId")) {
            streamId = jsonObject.getString("streamId");
        }
        if (jsonObject.containsKey("userDefineRecordId")) {
            userDefineRecordId = jsonObject.getString("userDefineRecordId");
        }
        if (jsonObject.containsKey("scene")) {
            scene = jsonObject.getInteger("scene");
        }
        // Both the numeric roomId (0 when absent) and strRoomId ("" when absent) are set on the
        // params.
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, privateMapKey, "");
        params.role = role;
        params.strRoomId = strRoomId;
        // streamId and userDefineRecordId are copied only when non-empty, so an empty value leaves
        // the struct's own default in place.
        if (!streamId.equals("")) {
            params.streamId = streamId;
        }
        if (!userDefineRecordId.equals("")) {
            params.userDefineRecordId = userDefineRecordId;
        }
        // The listener is set before enterRoom so that the entry result is delivered to it.
        this.trtcListener = new TRTCListener();
        trtcCloud.setListener(this.trtcListener);
        trtcCloud.enterRoom(params, scene);
    }

    /**
     * Finishes every activity in the static map, then reports {"code":0,"type":"screenOff"} once
     * through invoke, which releases the callback after one use. An empty map still produces the
     * same report.
     */
    public void stopScreenActivities(JSCallback callback) {
        Iterator iterator = activities.keySet().iterator();
        while (iterator.hasNext()) {
            // Each key is looked up again in the map; the map must not be changed structurally
            // while this loop runs, or the iterator throws ConcurrentModificationException.
            activities.get(iterator.next()).finish();
        }

        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("type", "screenOff");
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Works out a recording file path, starts SDK local recording and returns the path through a
     * callback that stays alive. The start, progress and end of recording arrive separately as
     * onLocalRecord* events on jsCallback.
     */
    public void startLocalRecording(Context context, JSONObject jsonObject, JSCallback callback) {
        String path = "";
        // The default path is built only when external storage is mounted. For example, a clock
        // reading of 123456 ms gives <external>/TRTCAudioDir/123456.mp4. Otherwise path stays ""
        // unless the caller supplies one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString() + "/TRTCAudioDir";
            File file = new File(path);

            if (!file.exists()) {
                // mkdir creates only the final directory level.
                file.mkdir();
            }

            path = path + "/" + String.valueOf(System.currentTimeMillis()) + ".mp4";
        }

        // A "path" from the caller replaces the default entirely, even after the default directory
        // was created.
        if (jsonObject.containsKey("path")) {
            path = jsonObject.getString("path");
        }
        TRTCCloudDef.TRTCLocalRecordingParams params = new TRTCCloudDef.TRTCLocalRecordingParams();
        params.filePath = path;
        // getIntValue yields 0 for a null value; when the key is absent, the struct keeps its own
        // default for recordType and interval.
        if (jsonObject.containsKey("recordType")) {
            params.recordType = jsonObject.getIntValue("recordType");
        }
        if (jsonObject.containsKey("interval")) {
            params.interval = jsonObject.getIntValue("interval");
        }
        trtcCloud.startLocalRecording(params);

        JSONObject result = new JSONObject();
        result.put("path", path);

        if (callback != null) {
            // invokeAndKeepAlive leaves the callback usable, so the same JS function can be called
            // again later.
            callback.invokeAndKeepAlive(result);
        }
    }

    /**
     * Creates the singleton on first use and, on every call, refreshes the static trtcCloud from
     * the SDK's shared instance for the given context.
     */
    public static TRTCModule getInstance(Context context) {
        if (instance == null) {
            instance = new TRTCModule();
        }

        trtcCloud = TRTCCloud.sharedInstance(context);
        return instance;
    }

    /**
     * Resets all static state flags and drops the local video view reference before asking the SDK
     * to leave the room; the exit is reported later through onExitRoom.
     */
    public void exitRoomAndReset() {
        localAudioStarted = false;
        recordingActive = false;
        screenShareActive = false;
        bgmPlaying = false;
        localVideoStarted = false;
        localVideoView = null;
        trtcCloud.exitRoom();
    }

    /**
     * Starts the TRTC activity and reports {"code":0,"type":"screenOn"} at once, before the
     * activity has necessarily appeared, using a one-shot invoke.
     */
    public void startScreenActivity(Context context, JSCallback callback) {
        Intent intent = new Intent(context, TRTC.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when context is not an Activity;
        // EXCLUDE_FROM_RECENTS keeps the new task out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);

        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("type", "screenOn");
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Plays one audio effect. Missing keys fall back to effectId 0, path "", loopCount 0, publish
     * true and volume 0, so a caller who leaves out volume gets volume 0.
     */
    public void startAudioEffect(JSONObject jsonObject) {
        int effectId = 0;
        if (jsonObject.containsKey("effectId")) {
            effectId = jsonObject.getInteger("effectId");
        }
        String path = "";
        if (jsonObject.containsKey("path")) {
            path = jsonObject.getString("path");
        }

        int loopCount = 0;
        if (jsonObject.containsKey("loopCount")) {
            loopCount = jsonObject.getIntValue("loopCount");
        }

        boolean publish = true;
        if (jsonObject.containsKey("publish")) {
            // getBooleanValue yields false for a null value, while a missing key keeps the default
            // of true.
            publish = jsonObject.getBooleanValue("publish");
        }
        int volume = 0;
        if (jsonObject.containsKey("volume")) {
            volume = jsonObject.getIntValue("volume");
        }

        TRTCCloudDef.TRTCAudioEffectParam effectParams = new TRTCCloudDef.TRTCAudioEffectParam(effectId, path);
        effectParams.loopCount = loopCount;
        effectParams.publish = publish;
        effectParams.volume = volume;
        trtcCloud.playAudioEffect(effectParams);
    }

    /**
     * Delivers the TXCloudVideoView of the component at ref to videoViewCallback, whether that
     * view already exists or is created later.
     */
    public void bindVideoView(final WXSDKInstance sdkInstance, final String ref, final VideoViewCallback videoViewCallback) {
        // The component is looked up by the page instance id together with the ref.
        WXComponent videoViewComponent = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(sdkInstance.getInstanceId(), ref);
        // The observer is set on the component's whole WXSDKInstance rather than on this component
        // alone, so it reports only a TXCloudVideoView created under this ref.
        videoViewComponent.getInstance().setComponentObserver(new ComponentObserver() {
            public void onCreate(WXComponent component) {
            }

            public void onViewCreated(WXComponent component, View view) {
                if (view instanceof TXCloudVideoView && ref.equals(component.getRef())) {
                    videoViewCallback.onVideoViewReady((TXCloudVideoView) view);
                }
            }

            public void onPreDestory(WXComponent component) {
            }
        });

        // The observer cannot see a view created before it was set, so an existing host view is
        // handed over at once. If a view is created later under the same ref, the observer calls
        // the callback again.
        if (videoViewComponent.getHostView() instanceof TXCloudVideoView) {
            videoViewCallback.onVideoViewReady((TXCloudVideoView) videoViewComponent.getHostView());
        }
    }

    public void setVideoMirror(Boolean isMirror) {
        // The Boolean is unboxed on this call and passed straight to the SDK's encoder mirror
        // setting.
        trtcCloud.setVideoEncoderMirror(isMirror);
    }

    @JSMethod
    public void playBackgroundMusic(String path) {
        trtcCloud.playBGM(path, new TRTCCloud.BGMNotify() {
            // 上报本地的BGM播放进度
            // progressMS: 已经播放的时间，单位毫秒
            // durationMS: BGM 总时长，单位毫秒
            public void onBGMProgress(long progressMS, long durationMS) {
                // For example, 1500 ms into a 30000 ms track gives
                // {"type":"onBGMProgress","progressMS":1500,"durationMS":30000}.
                JSONObject onBGMProgressInfo = new JSONObject();
                try {
                    onBGMProgressInfo.put("type", "onBGMProgress");
                    onBGMProgressInfo.put("progressMS", progressMS);
                    onBGMProgressInfo.put("durationMS", durationMS);
                    // The event is built but dropped while enterRoom has not yet set jsCallback.
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(onBGMProgressInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // BGM 开始播放
            // errorCode: 错误码
            public void onBGMStart(int errorCode) {
                JSONObject onBGMStartInfo = new JSONObject();
                try {
                    onBGMStartInfo.put("type", "onBGMStart");
                    // The SDK error code is forwarded under "code".
                    onBGMStartInfo.put("code", errorCode);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(onBGMStartInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 播放完毕
            // errorCode: 错误码
            public void onBGMComplete(int errorCode) {
                JSONObject onBGMCompleteInfo = new JSONObject();
                try {
                    onBGMCompleteInfo.put("type", "onBGMComplete");
                    onBGMCompleteInfo.put("code", errorCode);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(onBGMCompleteInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * A non-static inner class, so each handler reads the outer module's current jsCallback at
     * event time. Every handler builds a JSONObject whose "type" names the event, adds the
     * callback arguments, and sends it with invokeAndKeepAlive so the callback stays usable for
     * later events.
     */
    public class TRTCListener extends TRTCCloudListener {

        // 表示用户进入了房间
        public void onRemoteUserEnterRoom(String userId) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onRemoteUserEnterRoom");
                info.put("userId", userId);
                // With no jsCallback set, the event is built and then discarded.
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 表示用户离开房间
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onRemoteUserLeaveRoom");
                info.put("userId", userId);
                // The leave reason is sent under "code", the same key other handlers use for error
                // codes.
                info.put("code", reason);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 进房结果回调
        public void onEnterRoom(long result) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onEnterRoom");
                // The long result from the SDK is passed through unchanged under "code".
                info.put("code", result);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 错误码回调
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            JSONObject info = new JSONObject();
            try {
                // The type is "error", not "onError" like the naming used elsewhere, so JS
                // handlers must match this exact string.
                info.put("type", "error");
                info.put("code", errCode);
                info.put("message", errMsg);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 警告回调
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onWarning");
                info.put("code", warningCode);
                info.put("message", warningMsg);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 混流转码配置结果回调
        public void onSetMixTranscodingConfig(int status, String errMsg) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onSetMixTranscodingConfig");
                info.put("status", status);
                // Unlike most handlers, this one uses the keys "status" and "errMsg".
                info.put("errMsg", errMsg);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 退出房间的回调
        public void onExitRoom(int reason) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onExitRoom");
                info.put("code", reason);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 有新的用户加入房间
        public void onUserEnter(String userId) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onUserEnter");
                // Carries only the type and userId, with no reason code, unlike onUserExit.
                info.put("userId", userId);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 有用户离开房间
        public void onUserExit(String userId, int reason) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onUserExit");
                info.put("userId", userId);
                info.put("code", reason);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // userId 用户是否开启摄像头
        public void onUserVideoAvailable(String userId, boolean available) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onUserVideoAvailable");
                info.put("userId", userId);
                // available is sent as a JSON boolean; the two handlers below use the same shape.
                info.put("available", available);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // userId 用户是否开启辅路视频
        public void onUserSubStreamAvailable(String userId, boolean available) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onUserSubStreamAvailable");
                info.put("userId", userId);
                info.put("available", available);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // userId 用户是否开启音频
        public void onUserAudioAvailable(String userId, boolean available) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onUserAudioAvailable");
                info.put("userId", userId);
                info.put("available", available);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // userId 用户视频首帧显示
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            // The payload carries the user, streamType and the frame size.
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onFirstVideoFrame");
                info.put("userId", userId);
                info.put("streamType", streamType);
                info.put("width", width);
                info.put("height", height);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // userId 用户音频首帧
        public void onFirstAudioFrame(String userId) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onFirstAudioFrame");
                info.put("userId", userId);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // SDK 与服务器的连接已断开
        public void onConnectionLost() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onConnectionLost");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // SDK 正在尝试重新连接到服务器
        public void onTryToReconnect() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onTryToReconnect");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // SDK 与服务器的网络已经重新连接成功
        public void onConnectionRecovery() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onConnectionRecovery");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 房间内各用户的音量大小事件
        // userVolumes:userId 说话用户 id
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // Turns each volume entry into {"userId","volume"} and wraps the list with
            // totalVolume. For example, entries (u1,40) and (no id,60) with total 60 become
            // {"userVolumes":[{"userId":"u1","volume":40},{"volume":60}],"totalVolume":60,"type":"onUserVoiceVolume"}.
            JSONObject data = new JSONObject();
            try {
                ArrayList<JSONObject> volumes = new ArrayList<JSONObject>();
                Iterator<TRTCCloudDef.TRTCVolumeInfo> it = userVolumes.iterator();
                while (it.hasNext()) {
                    TRTCCloudDef.TRTCVolumeInfo volumeInfo = it.next();
                    JSONObject object = new JSONObject();
                    // The userId key is left out, rather than set to null, when an entry has no
                    // id.
                    if (volumeInfo.userId != null) {
                        object.put("userId", volumeInfo.userId);
                    }
                    object.put("volume", volumeInfo.volume);
                    volumes.add(object);
                }
                data.put("userVolumes", volumes);
                data.put("totalVolume", totalVolume);
                data.put("type", "onUserVoiceVolume");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports network quality: the local entry's userId and quality go at the top level, and
         * the remote entries go as a list under "remoteQuality".
         */
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            JSONObject data = new JSONObject();
            try {
                // A null localQuality leaves out the top-level userId and quality; the remote list
                // and the type are still sent.
                if (localQuality != null) {
                    if (localQuality.userId != null) {
                        data.put("userId", localQuality.userId);
                    }
                    data.put("quality", localQuality.quality);
                }
                ArrayList<JSONObject> qualities = new ArrayList<JSONObject>();
                Iterator<TRTCCloudDef.TRTCQuality> it = remoteQuality.iterator();
                while (it.hasNext()) {
                    TRTCCloudDef.TRTCQuality qualityInfo = it.next();
                    JSONObject object = new JSONObject();
                    if (qualityInfo.userId != null) {
                        object.put("userId", qualityInfo.userId);
                    }
                    object.put("quality", qualityInfo.quality);
                    qualities.add(object);
                }
                data.put("remoteQuality", qualities);
                data.put("type", "onNetworkQuality");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public void onSwitchRole(int errCode, String errMsg) {
            // The role-switch result is forwarded as code and message.
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onSwitchRole");
                info.put("code", errCode);
                info.put("message", errMsg);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 连接其他房间的回调
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onConnectOtherRoom");
                // userId is sent together with the result code and message of the cross-room
                // connection.
                info.put("userId", userId);
                info.put("code", errCode);
                info.put("message", errMsg);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 断开其他房间的连接回调
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onDisConnectOtherRoom");
                info.put("code", errCode);
                info.put("message", errMsg);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 收到 SEI 消息的回调
        public void onRecvSEIMsg(final String userId, byte[] data) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onRecvSEIMsg");
                info.put("userId", userId);
                // The SEI bytes are decoded with the platform default charset and sent as a
                // string.
                info.put("message", new String(data));
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 屏幕分享开始的事件回调
        public void onScreenCaptureStarted() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onScreenCaptureStarted");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 屏幕分享停止事件回调
        public void onScreenCaptureStopped(int reason) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onScreenCaptureStopped");
                // Uses the key "reason", while onExitRoom sends its reason under "code".
                info.put("reason", reason);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 屏幕分享暂停事件回调
        public void onScreenCapturePaused() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onScreenCapturePaused");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 屏幕分享恢复事件回调
        public void onScreenCaptureResumed() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onScreenCaptureResumed");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 已经发送第一帧视频数据后回调
        public void onSendFirstLocalVideoFrame(int streamType) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onSendFirstLocalVideoFrame");
                // Carries the stream type; the audio counterpart below sends only its type.
                info.put("streamType", streamType);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 已经发送第一帧音频数据后回调
        public void onSendFirstLocalAudioFrame() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onSendFirstLocalAudioFrame");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 已经停止本地录制后回调
        public void onLocalRecordComplete(int errCode, String storagePath) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onLocalRecordComplete");
                info.put("code", errCode);
                // The storagePath key is left out when the SDK passes null; the two recording
                // handlers below do the same.
                if (storagePath != null) {
                    info.put("storagePath", storagePath);
                }
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 已经开始本地录制后回调
        public void onLocalRecordBegin(int errCode, String storagePath) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onLocalRecordBegin");
                info.put("code", errCode);
                if (storagePath != null) {
                    info.put("storagePath", storagePath);
                }
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 本地录制进行中的回调
        public void onLocalRecording(long duration, String storagePath) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onLocalRecording");
                // duration is passed through unchanged as a long.
                info.put("duration", duration);
                if (storagePath != null) {
                    info.put("storagePath", storagePath);
                }
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 已经准备好摄像头后回调
        public void onCameraDidReady() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onCameraDidReady");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 已经准备好麦克风后回调
        public void onMicDidReady() {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onMicDidReady");
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // 收到自定义消息回调
        public void onRecvCustomCmdMsg(final String userId, int cmdID, int seq, byte[] message) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onRecvCustomCmdMsg");
                info.put("userId", userId);
                info.put("cmdID", cmdID);
                info.put("seq", seq);
                // The custom message bytes are decoded with the platform default charset; cmdID
                // and seq pass through as numbers.
                info.put("message", new String(message));
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 自定义消息丢失回调
        public void onMissCustomCmdMsg(final String userId, int cmdID, int errCode, int missed) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onMissCustomCmdMsg");
                info.put("userId", userId);
                info.put("cmdID", cmdID);
                // Here the error code keeps its own "errCode" key instead of "code", and missed
                // passes through as a count.
                info.put("errCode", errCode);
                info.put("missed", missed);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 音频路由发生变更回调
        public void onAudioRouteChanged(int route, int fromRoute) {
            JSONObject info = new JSONObject();
            try {
                info.put("type", "onAudioRouteChanged");
                // Both the new and the previous route ids are forwarded unchanged.
                info.put("route", route);
                info.put("fromRoute", fromRoute);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
