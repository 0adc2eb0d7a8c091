// Stand-in for the audio/video SDK's main object (a device and a cloud service), with TRTCServer playing the other users.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One shared instance that holds the room entered, the role, the views bound per user and stream, mute flags,
 * volumes, effects, recordings and captures, and tells its listener on the main looper where the real service would.
 */
public class TRTCCloud {
    public interface BGMNotify {
        void onBGMStart(int errorCode);

        void onBGMProgress(long progressMS, long durationMS);

        void onBGMComplete(int errorCode);
    }

    /** The camera of the device this stand-in plays. */
    public static class DeviceManager {
        /**
         * These camera settings are only stored and no camera is opened here, whereas the SDK
         * applies them to the device's camera.
         */
        private boolean frontCamera = true;
        private boolean autoFocus = true;
        private boolean torch;
        private float zoomRatio = 1;
        private int focusX;
        private int focusY;

        public void switchCamera(boolean frontCamera) {
            this.frontCamera = frontCamera;
        }

        public void enableCameraAutoFocus(boolean enable) {
            autoFocus = enable;
        }

        public boolean isAutoFocusEnabled() {
            return autoFocus;
        }

        public void enableCameraTorch(boolean enable) {
            torch = enable;
        }

        /**
         * A fixed ratio here, where the SDK gives the largest zoom the device's camera supports.
         */
        public float getCameraZoomMaxRatio() {
            return MAX_ZOOM_RATIO;
        }

        public void setCameraZoomRatio(float ratio) {
            zoomRatio = Math.max(1, Math.min(MAX_ZOOM_RATIO, ratio));
        }

        public void setCameraFocusPosition(int x, int y) {
            focusX = x;
            focusY = y;
        }
    }

    /** The beauty filter applied to the local camera picture. */
    public static class BeautyManager {
        /**
         * The levels, filter and sharpness are only stored and no picture is drawn here, whereas
         * the SDK applies them to the camera image.
         */
        private int style;
        private int beautyLevel;
        private int whitenessLevel;
        private int ruddyLevel;
        private boolean sharpness = true;
        private Bitmap filter;
        private float filterStrength = 0.5f;

        public void setBeautyStyle(int style) {
            this.style = style;
        }

        public void setBeautyLevel(int level) {
            beautyLevel = level;
        }

        public void setWhitenessLevel(int level) {
            whitenessLevel = level;
        }

        public void setRuddyLevel(int level) {
            ruddyLevel = level;
        }

        public void enableSharpnessEnhancement(boolean enable) {
            sharpness = enable;
        }

        public void setFilter(Bitmap image) {
            filter = image;
        }

        public void setFilterStrength(float strength) {
            filterStrength = strength;
        }
    }

    interface Event {
        void send(TRTCCloudListener listener);
    }

    static final float MAX_ZOOM_RATIO = 5;
    static final int STREAM_SUB = 2;
    static final int ROLE_ANCHOR = 20;
    static final int ROLE_AUDIENCE = 21;
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 360;
    static final int ERR_ENTER_ROOM_PARAM = -3316;
    static final int ERR_NOT_IN_ROOM = -3301;
    static final int ERR_INVALID_PARAM = -1;
    private static final int BGM_ID = Integer.MIN_VALUE;

    static TRTCCloud instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceManager deviceManager = new DeviceManager();
    private final BeautyManager beautyManager = new BeautyManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private TRTCCloudListener listener;

    String roomId;
    String otherRoomUser;
    private String userId;
    private int role = ROLE_ANCHOR;
    private TXCloudVideoView localView;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Map<String, Boolean> remoteAudioMuted = new HashMap<>();
    private final Map<String, Boolean> remoteVideoMuted = new HashMap<>();
    private boolean allRemoteAudioMuted;
    private boolean allRemoteVideoMuted;
    private boolean autoRecvAudio = true;
    private boolean autoRecvVideo = true;
    private boolean localAudio;
    private boolean localAudioMuted;
    private final boolean[] localVideoMuted = new boolean[3];
    private int audioQuality = 2;
    private int captureVolume = 100;
    private int playoutVolume = 100;
    private int audioRoute;
    private int volumeEvaluationInterval;
    private int localViewMirror;
    private final Map<String, Integer> remoteViewRotations = new HashMap<>();
    private final Map<String, Integer> remoteViewFillModes = new HashMap<>();
    private TRTCCloudDef.TRTCVideoEncParam videoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
    private TRTCCloudDef.TRTCVideoEncParam subStreamEncParam = new TRTCCloudDef.TRTCVideoEncParam();
    private int videoEncoderRotation;
    private boolean videoEncoderMirror;
    private TRTCCloudDef.TRTCNetworkQosParam networkQosParam = new TRTCCloudDef.TRTCNetworkQosParam();
    private String publishingStreamId;
    private String cdnUrl;
    private final Map<Integer, TRTCCloudDef.TRTCAudioEffectParam> audioEffects = new HashMap<>();
    private final Set<Integer> pausedAudioEffects = new HashSet<>();
    private String recordingPath;
    private long recordingStart;
    private int recordingInterval;
    private String audioRecordingPath;
    private boolean screenCapturing;
    private boolean screenCapturePaused;
    private TRTCCloudDef.TRTCVideoEncParam screenEncParam;

    private final Runnable recordingProgress = new Runnable() {
        @Override
        public void run() {
            final String path = recordingPath;
            final long duration = SystemClock.uptimeMillis() - recordingStart;
            fire(l -> l.onLocalRecording(duration, path));
            handler.postDelayed(this, recordingInterval);
        }
    };

    /** Every interval, the users heard in the room; the stand-in plays no sound, so each volume is 0. */
    private final Runnable volumeReport = new Runnable() {
        @Override
        public void run() {
            if (roomId != null) {
                final ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
                if (localAudio && !localAudioMuted) {
                    volumes.add(volume(userId));
                }
                for (String user : TRTCServer.usersIn(roomId)) {
                    if (sees(user) && TRTCServer.has(user, 1) && !allRemoteAudioMuted && !Boolean.TRUE.equals(remoteAudioMuted.get(user))) {
                        volumes.add(volume(user));
                    }
                }
                fire(l -> l.onUserVoiceVolume(volumes, 0));
            }
            handler.postDelayed(this, volumeEvaluationInterval);
        }

        private TRTCCloudDef.TRTCVolumeInfo volume(String user) {
            TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
            info.userId = user;
            return info;
        }
    };

    private TRTCCloud(Context context) {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud(context);
        }
        return instance;
    }

    /** The instance leaves its room and stops its music without telling anyone; the next sharedInstance is new. */
    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.handler.removeCallbacks(instance.recordingProgress);
            instance.handler.removeCallbacks(instance.volumeReport);
            instance.audioEffectManager.stopPlayMusic(BGM_ID);
            instance.roomId = null;
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    void fire(final Event event) {
        handler.post(() -> {
            if (listener != null) {
                event.send(listener);
            }
        });
    }

    // ---- room ----

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.uptimeMillis();
        String room = params.roomId != 0 ? String.valueOf(params.roomId) : params.strRoomId;
        // Only presence is checked, so any non-empty userSig is accepted here, while the service
        // checks the signature and refuses entry with an error code when it is wrong.
        final String missing = params.sdkAppId <= 0 ? "sdkAppId" : empty(params.userId) ? "userId"
                : empty(params.userSig) ? "userSig" : empty(room) ? "roomId" : null;
        if (missing != null) {
            fire(l -> l.onError(ERR_ENTER_ROOM_PARAM, "enterRoom: " + missing + " is missing", new Bundle()));
            fire(l -> l.onEnterRoom(ERR_ENTER_ROOM_PARAM));
            return;
        }
        roomId = room;
        otherRoomUser = null;
        userId = params.userId;
        role = params.role;
        fire(l -> l.onEnterRoom(Math.max(1, SystemClock.uptimeMillis() - start)));
        sendFirstLocalFrames();
        for (String user : TRTCServer.usersIn(room)) {
            if (!user.equals(userId)) {
                remoteUserEntered(user);
            }
        }
    }

    public void exitRoom() {
        if (roomId != null) {
            roomId = null;
            otherRoomUser = null;
            remoteViews.clear();
            fire(l -> l.onExitRoom(0));
        }
    }

    public void switchRole(final int role) {
        if (role != ROLE_ANCHOR && role != ROLE_AUDIENCE) {
            fire(l -> l.onSwitchRole(ERR_INVALID_PARAM, "invalid role " + role));
            return;
        }
        this.role = role;
        if (roomId != null) {
            fire(l -> l.onSwitchRole(0, ""));
            sendFirstLocalFrames();
        }
    }

    /** param is JSON {"roomId": n or "strRoomId": s, "userId": u}: u must be in that room. */
    public void ConnectOtherRoom(String param) {
        JSONObject json;
        try {
            json = JSONObject.parseObject(param);
        } catch (RuntimeException e) {
            json = null;
        }
        final String user = json == null ? "" : String.valueOf(json.getString("userId"));
        String room = json == null ? null : json.containsKey("roomId") ? json.getString("roomId") : json.getString("strRoomId");
        if (roomId == null) {
            fire(l -> l.onConnectOtherRoom(user, ERR_NOT_IN_ROOM, "not in a room"));
        } else if (room == null || !room.equals(TRTCServer.roomOf(user))) {
            fire(l -> l.onConnectOtherRoom(user, ERR_INVALID_PARAM, "user " + user + " is not in room " + room));
        } else {
            otherRoomUser = user;
            fire(l -> l.onConnectOtherRoom(user, 0, ""));
            remoteUserEntered(user);
        }
    }

    public void DisconnectOtherRoom() {
        final String user = otherRoomUser;
        if (user == null) {
            fire(l -> l.onDisConnectOtherRoom(ERR_INVALID_PARAM, "no other room connected"));
            return;
        }
        fire(l -> l.onRemoteUserLeaveRoom(user, 0));
        otherRoomUser = null;
        fire(l -> l.onDisConnectOtherRoom(0, ""));
    }

    // ---- what another user does (called by TRTCServer) ----

    boolean sees(String user) {
        String room = TRTCServer.roomOf(user);
        return roomId != null && room != null && !user.equals(userId) && (roomId.equals(room) || user.equals(otherRoomUser));
    }

    void remoteUserEntered(final String user) {
        fire(l -> l.onRemoteUserEnterRoom(user));
        if (TRTCServer.has(user, 0)) {
            remoteStreamChanged(user, 0, true);
        }
        if (TRTCServer.has(user, 1)) {
            remoteStreamChanged(user, 1, true);
        }
        if (TRTCServer.has(user, STREAM_SUB)) {
            remoteStreamChanged(user, STREAM_SUB, true);
        }
    }

    /** kind: 0 video, 1 audio, STREAM_SUB sub stream. */
    void remoteStreamChanged(final String user, int kind, final boolean available) {
        if (kind == 1) {
            fire(l -> l.onUserAudioAvailable(user, available));
            if (available && !muted(remoteAudioMuted, allRemoteAudioMuted || !autoRecvAudio, user)) {
                fire(l -> l.onFirstAudioFrame(user));
            }
        } else if (kind == STREAM_SUB) {
            fire(l -> l.onUserSubStreamAvailable(user, available));
            if (autoRecvVideo) {
                firstVideoFrame(user, STREAM_SUB);
            }
        } else {
            fire(l -> l.onUserVideoAvailable(user, available));
            if (autoRecvVideo) {
                firstVideoFrame(user, 0);
                firstVideoFrame(user, 1);
            }
        }
    }

    private void firstVideoFrame(final String user, final int streamType) {
        if (sees(user) && remoteViews.containsKey(user + "/" + streamType)
                && TRTCServer.has(user, streamType == STREAM_SUB ? STREAM_SUB : 0)
                && !muted(remoteVideoMuted, allRemoteVideoMuted, videoKey(user, streamType))) {
            // The size reported is always 640x360 here, while the SDK reports the size of the
            // picture it decoded.
            fire(l -> l.onFirstVideoFrame(user, streamType, FRAME_WIDTH, FRAME_HEIGHT));
        }
    }

    private void sendFirstLocalFrames() {
        if (roomId != null && role == ROLE_ANCHOR) {
            if (localView != null && !localVideoMuted[0]) {
                fire(l -> l.onSendFirstLocalVideoFrame(0));
            }
            if (localAudio && !localAudioMuted) {
                fire(l -> l.onSendFirstLocalAudioFrame());
            }
        }
    }

    // ---- local and remote video ----

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.switchCamera(frontCamera);
        localView = view;
        // The camera is reported ready at once because none is opened here, whereas the SDK can
        // fail to open it and then reports an error.
        fire(l -> l.onCameraDidReady());
        sendFirstLocalFrames();
    }

    public void updateLocalView(TXCloudVideoView view) {
        if (localView != null) {
            localView = view;
        }
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void switchCamera() {
        deviceManager.switchCamera(!deviceManager.frontCamera);
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId + "/" + streamType, view);
        firstVideoFrame(userId, streamType);
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        startRemoteView(userId, STREAM_SUB, view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        if (remoteViews.containsKey(userId + "/" + streamType)) {
            remoteViews.put(userId + "/" + streamType, view);
        }
    }

    public void stopRemoteView(String userId) {
        stopRemoteView(userId, 0);
        stopRemoteView(userId, 1);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId + "/" + streamType);
    }

    public void stopRemoteSubStreamView(String userId) {
        stopRemoteView(userId, STREAM_SUB);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    // The stand-in draws no picture: stream type, sensor mode, local rotation, fill mode, render params and watermark change nothing.
    public void setRemoteVideoStreamType(String userId, int streamType) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewMirror(int mirrorType) {
        localViewMirror = mirrorType;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        remoteViewRotations.put(userId, rotation);
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        remoteViewFillModes.put(userId, mode);
    }

    public void setBeautyStyle(int style, int beautyLevel, int whitenessLevel, int ruddinessLevel) {
        beautyManager.setBeautyStyle(style);
        beautyManager.setBeautyLevel(beautyLevel);
        beautyManager.setWhitenessLevel(whitenessLevel);
        beautyManager.setRuddyLevel(ruddinessLevel);
    }

    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
    }

    /**
     * The encoder, rotation, mirror and network settings are only stored, whereas the SDK encodes
     * and sends the camera picture with them.
     */
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        videoEncParam = param;
    }

    public void setSubStreamEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        subStreamEncParam = param;
    }

    public void setVideoEncoderRotation(int rotation) {
        videoEncoderRotation = rotation;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        videoEncoderMirror = mirror;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        networkQosParam = param;
    }

    /** The picture of a running local preview (userId null or "") or of a remote stream being rendered, else null. */
    public void snapshotVideo(String userId, int streamType, final TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        TXCloudVideoView view = empty(userId) ? localView : sees(userId)
                && TRTCServer.has(userId, streamType == STREAM_SUB ? STREAM_SUB : 0) ? remoteViews.get(userId + "/" + streamType) : null;
        final Bitmap bitmap = view == null ? null : Bitmap.createBitmap(view.getWidth() > 0 ? view.getWidth() : FRAME_WIDTH,
                view.getHeight() > 0 ? view.getHeight() : FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            // The picture is a plain dark grey fill of the view's size (640x360 when the view is
            // not laid out), not a frame of the video as the SDK returns.
            new Canvas(bitmap).drawColor(Color.DKGRAY);
        }
        handler.post(() -> snapshotListener.onSnapshotComplete(bitmap));
    }

    // ---- mute and receive ----

    /** The camera's big and small streams are muted together, the sub stream on its own. */
    private static String videoKey(String userId, int streamType) {
        return userId + "/" + (streamType == STREAM_SUB ? STREAM_SUB : 0);
    }

    private static boolean muted(Map<String, Boolean> flags, boolean otherwise, String userId) {
        Boolean flag = flags.get(userId);
        return flag != null ? flag : otherwise;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        muteLocalVideo(0, mute);
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        localVideoMuted[Math.max(0, Math.min(2, streamType))] = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        remoteAudioMuted.put(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
        remoteAudioMuted.clear();
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        muteRemoteVideoStream(userId, 0, mute);
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        remoteVideoMuted.put(videoKey(userId, streamType), mute);
        if (!mute) {
            firstVideoFrame(userId, streamType);
        }
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        Map<String, Boolean> wasMuted = new HashMap<>(remoteVideoMuted);
        boolean allWereMuted = allRemoteVideoMuted;
        allRemoteVideoMuted = mute;
        remoteVideoMuted.clear();
        if (mute) {
            return;
        }
        for (String key : new ArrayList<>(remoteViews.keySet())) {
            String user = key.substring(0, key.lastIndexOf('/'));
            int streamType = Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
            if (muted(wasMuted, allWereMuted, videoKey(user, streamType))) {
                firstVideoFrame(user, streamType);
            }
        }
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        this.autoRecvAudio = autoRecvAudio;
        this.autoRecvVideo = autoRecvVideo;
    }

    // ---- audio ----

    public void startLocalAudio() {
        localAudio = true;
        // The microphone is reported ready at once, where the SDK opens the device and can fail,
        // for example without permission.
        fire(l -> l.onMicDidReady());
        sendFirstLocalFrames();
    }

    public void startLocalAudio(int quality) {
        audioQuality = quality;
        startLocalAudio();
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void setAudioQuality(int quality) {
        audioQuality = quality;
    }

    /**
     * The capture and playout volumes are only stored and read back; no sound is captured or
     * played here, unlike the SDK.
     */
    public void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return captureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    // The stand-in plays no sound: remote volumes and the system volume type change nothing.
    public void setRemoteAudioVolume(String userId, int volume) {
    }

    public void setSystemVolumeType(int type) {
    }

    public void setAudioRoute(final int route) {
        final int from = audioRoute;
        audioRoute = route;
        if (route != from) {
            fire(l -> l.onAudioRouteChanged(route, from));
        }
    }

    public void enableAudioVolumeEvaluation(int interval) {
        volumeEvaluationInterval = interval;
        handler.removeCallbacks(volumeReport);
        if (interval > 0) {
            handler.postDelayed(volumeReport, interval);
        }
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public BeautyManager getBeautyManager() {
        return beautyManager;
    }

    // ---- effects and background music ----

    public void playAudioEffect(TRTCCloudDef.TRTCAudioEffectParam param) {
        // Effects are only recorded by id, so no sound plays and none ends by itself, while the
        // SDK plays the file and reports when it finishes.
        audioEffects.put(param.effectId, param);
    }

    public void pauseAudioEffect(int effectId) {
        if (audioEffects.containsKey(effectId)) {
            pausedAudioEffects.add(effectId);
        }
    }

    public void resumeAudioEffect(int effectId) {
        pausedAudioEffects.remove(effectId);
    }

    public void stopAudioEffect(int effectId) {
        audioEffects.remove(effectId);
        pausedAudioEffects.remove(effectId);
    }

    public void stopAllAudioEffects() {
        audioEffects.clear();
        pausedAudioEffects.clear();
    }

    public void setAudioEffectVolume(int effectId, int volume) {
        if (audioEffects.containsKey(effectId)) {
            audioEffects.get(effectId).volume = volume;
        }
    }

    public void setAllAudioEffectsVolume(int volume) {
        for (TRTCCloudDef.TRTCAudioEffectParam effect : audioEffects.values()) {
            effect.volume = volume;
        }
    }

    /** Background music is a music track under an id of its own. */
    public void playBGM(String path, final BGMNotify notify) {
        audioEffectManager.setMusicObserver(BGM_ID, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int errCode) {
                notify.onBGMStart(errCode);
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                notify.onBGMProgress(curPtsMS, durationMS);
            }

            @Override
            public void onComplete(int id, int errCode) {
                notify.onBGMComplete(errCode);
            }
        });
        audioEffectManager.startPlayMusic(new TXAudioEffectManager.AudioMusicParam(BGM_ID, path));
    }

    public void pauseBGM() {
        audioEffectManager.pausePlayMusic(BGM_ID);
    }

    public void resumeBGM() {
        audioEffectManager.resumePlayMusic(BGM_ID);
    }

    public void stopBGM() {
        audioEffectManager.stopPlayMusic(BGM_ID);
    }

    // ---- recording, publishing, messages, screen ----

    private static boolean createFile(String path) {
        File file = new File(path == null ? "" : path);
        File dir = file.getAbsoluteFile().getParentFile();
        try {
            return !empty(path) && dir != null && (dir.isDirectory() || dir.mkdirs()) && (file.isFile() || file.createNewFile());
        } catch (IOException e) {
            return false;
        }
    }

    public void startLocalRecording(TRTCCloudDef.TRTCLocalRecordingParams params) {
        final String path = params.filePath;
        if (recordingPath != null || !createFile(path)) {
            fire(l -> l.onLocalRecordBegin(ERR_INVALID_PARAM, path));
            return;
        }
        // Only an empty file is created and nothing is written to it, while the SDK records the
        // audio and video into it.
        recordingPath = path;
        recordingStart = SystemClock.uptimeMillis();
        fire(l -> l.onLocalRecordBegin(0, path));
        if (params.interval > 0) {
            recordingInterval = params.interval;
            handler.postDelayed(recordingProgress, recordingInterval);
        }
    }

    public void stopLocalRecording() {
        final String path = recordingPath;
        if (path != null) {
            recordingPath = null;
            handler.removeCallbacks(recordingProgress);
            fire(l -> l.onLocalRecordComplete(0, path));
        }
    }

    /** 0 when started, -1 when a recording already runs, -2 when the file cannot be created. */
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        if (audioRecordingPath != null) {
            return -1;
        }
        if (!createFile(params.filePath)) {
            return -2;
        }
        // The file is created empty and stays so, unlike the SDK, which records the audio into it.
        audioRecordingPath = params.filePath;
        return 0;
    }

    public void stopAudioRecording() {
        audioRecordingPath = null;
    }

    /** The service relays the local user's stream under that id (only from a room) until it stops. */
    public void startPublishing(String streamId, int streamType) {
        stopPublishing();
        publishingStreamId = streamId;
        TRTCServer.publish(streamId, roomId == null ? null : userId);
    }

    public void stopPublishing() {
        TRTCServer.publish(publishingStreamId, null);
        publishingStreamId = null;
    }

    public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) {
        stopPublishCDNStream();
        cdnUrl = param.url;
        TRTCServer.publish(cdnUrl, roomId == null ? null : userId);
    }

    public void stopPublishCDNStream() {
        TRTCServer.publish(cdnUrl, null);
        cdnUrl = null;
    }

    /** Only an anchor in a room sends, to the other users in it; SEI rides on the local video, so it also needs a sent preview. */
    public boolean sendCustomCmdMsg(int cmdId, byte[] data, boolean reliable, boolean ordered) {
        boolean sent = roomId != null && role == ROLE_ANCHOR;
        if (sent) {
            // No limit on size or rate is checked here, while the SDK limits both.
            TRTCServer.deliver(roomId, cmdId + ":" + new String(data));
        }
        return sent;
    }

    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        boolean sent = roomId != null && role == ROLE_ANCHOR && localView != null && !localVideoMuted[0];
        if (sent) {
            // repeatCount is ignored and the message is delivered once, while the SDK sends it
            // that many times.
            TRTCServer.deliver(roomId, "SEI:" + new String(data));
        }
        return sent;
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        startScreenCapture(STREAM_SUB, encParams, shareParams);
    }

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        // The stream type and share params are ignored and capture starts at once, while the SDK
        // on Android must first get the user's consent to capture the screen.
        screenEncParam = encParams;
        if (!screenCapturing) {
            screenCapturing = true;
            screenCapturePaused = false;
            fire(l -> l.onScreenCaptureStarted());
        }
    }

    public void pauseScreenCapture() {
        if (screenCapturing && !screenCapturePaused) {
            screenCapturePaused = true;
            fire(l -> l.onScreenCapturePaused());
        }
    }

    public void resumeScreenCapture() {
        if (screenCapturing && screenCapturePaused) {
            screenCapturePaused = false;
            fire(l -> l.onScreenCaptureResumed());
        }
    }

    public void stopScreenCapture() {
        if (screenCapturing) {
            screenCapturing = false;
            fire(l -> l.onScreenCaptureStopped(0));
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
