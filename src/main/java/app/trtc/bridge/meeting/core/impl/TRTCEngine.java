/*
 * Holds one meeting session and ties its two channels together. Tasks run through execute and read
 * or change the package-private fields directly. enterRoom starts a TRTC entry whose outcome
 * arrives later through MeetingListener, and answerEnter sets roomId and isOwner only when that
 * entry succeeds. The participant map gets the local user on a successful entry, follows remote
 * enter and leave events, and is emptied by closeMeeting. Group messages and dismissals count only
 * when isMeetingGroup matches the current room, and every event reaches the page as a JSON object
 * with a "type" key built by emit.
 */
package app.trtc.bridge.meeting.core.impl;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.trtc.bridge.TRTCModule;
import app.trtc.bridge.meeting.core.ResultCallback;
import app.trtc.bridge.meeting.core.UserInfo;

/**
 * The meeting session of one context: credentials, the current meeting (roomId 0 when none), the
 * owner flag, the participants and the encoder parameters. Audio and video go through TRTCModule's
 * shared TRTCCloud; the meeting's messages go through the IM group named after the room id, whose
 * listeners are added at login. Events of the meeting go to delegate.
 */
public class TRTCEngine {
    /**
     * invokeAndKeepAlive lets one page callback receive every event; while this is null, emit
     * drops events.
     */
    public JSCallback delegate;
    final Context context;
    int sdkAppId;
    String userId = "";
    String userSig = "";
    /**
     * Set only by answerEnter after a successful entry and reset by closeMeeting, so a pending or
     * failed entry leaves it unchanged.
     */
    int roomId;
    boolean isOwner;
    /**
     * LinkedHashMap keeps participants in the order they were first added.
     */
    final Map<String, UserInfo> users = new LinkedHashMap<>();
    final TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
    /**
     * Installed on the shared TRTCCloud at each enterRoom, replacing the listener that was there
     * before.
     */
    private final TRTCCloudListener trtcListener = new MeetingListener();
    final V2TIMSimpleMsgListener msgListener = new RoomMessageListener();
    final V2TIMGroupListener groupListener = new RoomGroupListener();
    // The meeting being entered, until TRTC answers with onEnterRoom or onError.
    private int enteringRoomId;
    /**
     * Copied into isOwner only when the entry succeeds.
     */
    private boolean enteringAsOwner;
    private ResultCallback enterCallback;

    public TRTCEngine(Context context) {
        // The application context, so that the engine does not keep the page's activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Runs the task at once on the caller's thread; any answer that depends on IM or TRTC comes
     * later from the callbacks the task registered.
     */
    public void execute(Task task) {
        task.run();
    }

    /**
     * The result of getInstance is discarded and the static TRTCModule.trtcCloud is returned, so
     * this engine and TRTCModule drive the same cloud object.
     */
    TRTCCloud cloud() {
        TRTCModule.getInstance(context);
        return TRTCModule.trtcCloud;
    }

    /**
     * The group id is the decimal room id, so room 1234 gives group "1234". With no meeting it
     * gives "0", which is why isMeetingGroup also checks roomId.
     */
    String groupId() {
        return String.valueOf(roomId);
    }

    /**
     * Get-or-create: an id already present returns its entry, so repeated enter events never
     * duplicate a participant.
     */
    UserInfo user(String id) {
        UserInfo user = users.get(id);
        if (user == null) {
            user = new UserInfo(id);
            users.put(id, user);
        }
        return user;
    }

    /** Enters the TRTC room; onEnterRoom or onError answers callback. */
    void enterRoom(int roomId, boolean owner, ResultCallback callback) {
        // The target is held apart from roomId so that a failed entry leaves the engine showing no
        // meeting.
        enteringRoomId = roomId;
        enteringAsOwner = owner;
        // A second enterRoom before TRTC answers overwrites this, so only the latest caller is
        // answered.
        enterCallback = callback;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, "", "");
        // The listener is set before entering so that onEnterRoom and onError reach this engine.
        cloud().setListener(trtcListener);
        cloud().enterRoom(params, 0); // 实时通话
    }

    /** Leaves the TRTC room and forgets the meeting, if one is entered. */
    void closeMeeting() {
        // A second call, or a call with no meeting, does nothing, so exitRoom is called at most
        // once per meeting.
        if (roomId == 0) {
            return;
        }
        // Reset before exitRoom, so isMeetingGroup is already false for this room from here on.
        roomId = 0;
        isOwner = false;
        users.clear();
        cloud().exitRoom();
    }

    /**
     * Takes and clears the pending callback first, so only the first of onEnterRoom and onError
     * answers the caller. With no entry pending it does nothing, which is why onError can call it
     * for any TRTC error.
     */
    private void answerEnter(int code, String message) {
        ResultCallback callback = enterCallback;
        enterCallback = null;
        if (callback == null) {
            return;
        }
        // Only success commits the meeting and registers the local user in users.
        if (code == 0) {
            roomId = enteringRoomId;
            isOwner = enteringAsOwner;
            user(userId);
        }
        callback.onResult(code, message);
    }

    /**
     * keysAndValues alternates keys and values. For example, emit("onRemoteUserLeaveRoom",
     * "userId", "u1", "code", 0) sends {"type":"onRemoteUserLeaveRoom","userId":"u1","code":0}. An
     * odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
     * ClassCastException.
     */
    void emit(String type, Object... keysAndValues) {
        JSONObject data = new JSONObject();
        data.put("type", type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        if (delegate != null) {
            delegate.invokeAndKeepAlive(data);
        }
    }

    /**
     * Builds one element of a per-user array; a null userId leaves out the "userId" key instead of
     * writing null.
     */
    private static JSONObject entry(String userId, String key, int value) {
        JSONObject entry = new JSONObject();
        if (userId != null) {
            entry.put("userId", userId);
        }
        entry.put(key, value);
        return entry;
    }

    /**
     * A null member gives an empty object, so the event still carries a "user" field.
     */
    private static JSONObject userJson(V2TIMGroupMemberInfo member) {
        JSONObject user = new JSONObject();
        if (member != null) {
            user.put("userId", member.getUserID());
            user.put("userName", member.getNickName());
            user.put("userAvatar", member.getFaceUrl());
        }
        return user;
    }

    /**
     * Without the roomId check, group "0" would match while no meeting is entered.
     */
    private boolean isMeetingGroup(String groupID) {
        return roomId != 0 && groupId().equals(groupID);
    }

    /** TRTC events, under the names TRTCModule's listener gives the same events. */
    private class MeetingListener extends TRTCCloudListener {
        @Override
        public void onEnterRoom(long result) {
            // A positive result means success and maps to code 0 with "". Otherwise the result
            // itself becomes the code: -1 gives (-1, "enter room failed").
            answerEnter(result > 0 ? 0 : (int) result, result > 0 ? "" : "enter room failed");
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // A pending entry is answered with the error; the "error" event is sent either way.
            answerEnter(errCode, errMsg);
            emit("error", "code", errCode, "message", errMsg);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // Adds the remote user unless it is already present.
            user(userId);
            emit("onRemoteUserEnterRoom", "userId", userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // Removing an id that is not in users does nothing.
            users.remove(userId);
            emit("onRemoteUserLeaveRoom", "userId", userId, "code", reason);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            emit("onUserVideoAvailable", "userId", userId, "available", available);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            emit("onUserAudioAvailable", "userId", userId, "available", available);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // Each element is {"userId","volume"}; an element whose userId is null carries only
            // "volume".
            JSONArray volumes = new JSONArray();
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                volumes.add(entry(info.userId, "volume", info.volume));
            }
            emit("onUserVoiceVolume", "userVolumes", volumes, "totalVolume", totalVolume);
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            JSONArray qualities = new JSONArray();
            for (TRTCCloudDef.TRTCQuality quality : remoteQuality) {
                qualities.add(entry(quality.userId, "quality", quality.quality));
            }
            // The local quality goes at the top level of the event and the remote ones go into the
            // "remoteQuality" array, in the same shape as the volume entries.
            emit("onNetworkQuality", "userId", localQuality.userId, "quality", localQuality.quality, "remoteQuality", qualities);
        }

        @Override
        public void onScreenCaptureStarted() {
            emit("onScreenCaptureStarted");
        }

        @Override
        public void onScreenCapturePaused() {
            emit("onScreenCapturePaused");
        }

        @Override
        public void onScreenCaptureResumed() {
            emit("onScreenCaptureResumed");
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            emit("onScreenCaptureStopped", "reason", reason);
        }
    }

    /** Text and custom messages of the meeting's group; custom data is {"cmd","msg"}. */
    private class RoomMessageListener extends V2TIMSimpleMsgListener {
        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            // Messages from any other group, or any group while no meeting is entered, are
            // dropped.
            if (isMeetingGroup(groupID)) {
                emit("onRecvRoomTextMsg", "msg", text, "user", userJson(sender));
            }
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            if (isMeetingGroup(groupID)) {
                String cmd = null;
                // Decoded with the platform default charset. Text that does not parse keeps cmd
                // null and the raw text as msg. JSON that parses but lacks the keys sets them to
                // null: {"cmd":"x"} gives cmd "x" and msg null.
                String msg = new String(customData);
                try {
                    JSONObject content = JSON.parseObject(msg);
                    cmd = content.getString("cmd");
                    msg = content.getString("msg");
                } catch (RuntimeException e) {
                    // not {"cmd","msg"}: the whole data is the message
                }
                emit("onRecvRoomCustomMsg", "cmd", cmd, "msg", msg, "user", userJson(sender));
            }
        }
    }

    /** The owner dismissed the meeting's group: leave the room and tell the page. */
    private class RoomGroupListener extends V2TIMGroupListener {
        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            if (isMeetingGroup(groupID)) {
                // Saved first because closeMeeting resets roomId to 0 before the event is built.
                int dismissed = roomId;
                closeMeeting();
                emit("onRoomDestroy", "roomId", dismissed);
            }
        }
    }
}
