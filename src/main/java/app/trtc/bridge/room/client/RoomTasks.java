/*
 * Implements the live room as Runnable tasks that RoomClient.execute runs at once, all sharing the
 * single RoomService. A task checks its preconditions, calls IM or TRTC, and answers through the
 * Done and Value adapters, whose errors answer it. Outcomes that arrive later, such as the TRTC
 * entry, join-anchor replies and PK replies, come back through RoomService's listeners, which
 * settle the stored callback and emit events. Login must come first, most room tasks also need an
 * entered room, and leaveRoom resets all room state and answers pending requests with -1.
 */
package app.trtc.bridge.room.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.trtc.bridge.TRTCModule;
import app.trtc.bridge.room.client.RoomTasks.Pk.PkState.RoomService;

/**
 * The live room's client side. A room is an IM group (id = the room id) plus the TRTC room of the
 * same id, entered through TRTCModule as anchor (role 20) or audience (role 21); an audience member
 * with useCDN enters the group only and plays anchors from the CDN. Join-anchor and PK
 * signalling go as JSON one-to-one custom messages in one envelope ({"version":"1.0.0","action":N}):
 * 100 join request, 101 join answer, 102 kick-out, 200 PK request, 201 PK answer, 202 PK quit.
 * Everything runs on the main thread; events go to the room client's delegateCallback.
 */
public final class RoomTasks {

    private RoomTasks() {
    }

    /** A live-room job; every job answers its callback (if any) exactly once. */
    public abstract static class Task implements Runnable {
        final RoomClient client;
        final ResultCallback callback;
        /**
         * Fetched at construction; every task and all of the service's listeners share this one
         * instance.
         */
        final RoomService roomService = RoomService.getInstance();

        Task(RoomClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        /**
         * The one-way tasks pass a null callback, which makes this a no-op for them.
         */
        void answer(int code, String msg) {
            RoomService.answer(callback, code, msg);
        }

        /**
         * entered is set only once the TRTC entry (or, for a CDN audience member, the group join)
         * has succeeded, so a room still being entered counts as not entered.
         */
        boolean inRoom() {
            if (roomService.isEnteredRoom()) {
                return true;
            }
            answer(-1, "not enter room yet");
            return false;
        }

        /**
         * isOwner also requires entered, so this fails outside a room as well; callers check
         * inRoom first so that case gets the room message.
         */
        boolean owner() {
            if (roomService.isOwner()) {
                return true;
            }
            answer(-1, "not the owner of current room, room id:" + roomService.roomId);
            return false;
        }

        /** An IM callback whose error answers the task. */
        abstract class Done implements V2TIMCallback {
            /**
             * Subclasses supply only onSuccess; the error path answers the task's callback with
             * IM's code and text.
             */
            @Override
            public void onError(int code, String desc) {
                answer(code, desc);
            }
        }

        /** An IM value callback whose error answers the task. */
        abstract class Value<T> implements V2TIMValueCallback<T> {
            @Override
            public void onError(int code, String desc) {
                answer(code, desc);
            }
        }
    }

    /** Answers a list callback with an empty list on error. */
    static ResultCallback emptyList(final AudienceListCallback callback) {
        // Used for failure paths only: any code sent through it reaches the list callback with a
        // fresh empty list, so a failed inRoom gives (-1, "not enter room yet", []). Success paths
        // call the list callback directly with the real list.
        return callback == null ? null : new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                callback.onResult(code, msg, new ArrayList<UserInfo>());
            }
        };
    }

    public static class RoomClient {
        final Context context;
        public JSCallback delegateCallback;

        RoomClient(Context context) {
            // Prefers the application context so the long-lived client does not hold an activity,
            // and falls back to the given context when getApplicationContext returns null.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Runs the task now; before login every task but LoginTask answers through NotLoggedInTask. */
        public void execute(Task task) {
            // LoginTask passes without the check because it is what sets isLoggedIn. isLoggedIn
            // lives on the shared RoomService, so a login through one client unlocks every client.
            // A refused task never runs; only its callback is answered.
            if (task instanceof LoginTask || RoomService.getInstance().isLoggedIn) {
                task.run();
            } else {
                runCallback(new NotLoggedInTask(this, task.callback));
            }
        }

        public void runCallback(NotLoggedInTask task) {
            task.run();
        }

        /** A PK request's answer path: forwards to the requestRoomPK caller that made it. */
        public static class DelegatingCallback implements ResultCallback {
            /**
             * Null drops the answer; the target can be set after this callback has been handed on.
             */
            public ResultCallback target;

            @Override
            public void onResult(int code, String msg) {
                if (target != null) {
                    target.onResult(code, msg);
                }
            }
        }

        /**
         * Has no room check: it acts on the TRTC cloud directly and then always answers success.
         */
        public static class StopPublishTask extends Task {
            public StopPublishTask(RoomClient client, ResultCallback callback) {
                super(client, callback);
            }

            @Override
            public void run() {
                // For a co-anchor who is not the owner, this also switches back to audience role
                // and state 1.
                roomService.stopPublishing();
                answer(0, "");
            }
        }
    }

    /**
     * Carries the refused task's callback, so that task's caller gets (-1, "not login yet").
     */
    public static class NotLoggedInTask extends Task {
        public NotLoggedInTask(RoomClient client, ResultCallback callback) {
            super(client, callback);
        }

        @Override
        public void run() {
            answer(-1, "not login yet");
        }
    }

    public static class LoginTask extends Task {
        final int sdkAppId;
        final String userId;
        final String userSig;
        final CdnConfig cdnConfig;

        public LoginTask(RoomClient client, int sdkAppId, String userId, CdnConfig cdnConfig, String userSig, ResultCallback callback) {
            super(client, callback);
            this.sdkAppId = sdkAppId;
            this.cdnConfig = cdnConfig;
            this.userId = userId;
            this.userSig = userSig;
        }

        @Override
        public void run() {
            // Set before the IM check so that trtc() and emit() have a context and client on both
            // the fast path and the full login path.
            roomService.context = client.context;
            roomService.client = client;
            V2TIMManager im = V2TIMManager.getInstance();
            // IM is already logged in as this user, so initSDK and login are skipped and only the
            // credentials are recorded. A null userId always takes the full path.
            if (userId != null && userId.equals(im.getLoginUser())) {
                loggedIn();
                return;
            }
            im.initSDK(client.context, sdkAppId, new V2TIMSDKConfig());
            im.login(userId, userSig, new Done() {
                @Override
                public void onSuccess() {
                    loggedIn();
                }
            });
        }

        /** Keeps the login only once IM has taken it. */
        void loggedIn() {
            roomService.sdkAppId = sdkAppId;
            roomService.userSig = userSig;
            roomService.cdnConfig = cdnConfig;
            // The own stream id defaults to the user id, the name StartPlayTask uses to build a
            // CDN address.
            roomService.self = UserInfo.of(userId, null, null);
            roomService.self.streamId = userId;
            // Sets isLoggedIn and registers the message and group listeners, so room events start
            // flowing only after login.
            roomService.loggedIn();
            answer(0, "");
        }
    }

    public static class LogoutTask extends Task {
        public LogoutTask(RoomClient client, ResultCallback callback) {
            super(client, callback);
        }

        @Override
        public void run() {
            // Leaves the room first, which exits TRTC, stops CDN players and answers pending
            // requests with -1, before the IM logout.
            roomService.leaveRoom();
            // Cleared at once, before IM confirms, so execute refuses tasks from now on even if
            // the logout then fails.
            roomService.isLoggedIn = false;
            // Listeners are removed so that no room events arrive after logout; loggedIn adds them
            // again at the next login.
            V2TIMManager.getInstance().removeSimpleMsgListener(roomService.msgListener);
            V2TIMManager.getInstance().removeGroupListener(roomService.groupListener);
            V2TIMManager.getInstance().logout(new Done() {
                @Override
                public void onSuccess() {
                    answer(0, "");
                }
            });
        }
    }

    public static class SetSelfProfileTask extends Task {
        final String userName;
        final String userAvatar;

        public SetSelfProfileTask(RoomClient client, String userName, String userAvatar, ResultCallback callback) {
            super(client, callback);
            this.userName = userName;
            this.userAvatar = userAvatar;
        }

        @Override
        public void run() {
            V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.setNickname(userName);
            info.setFaceUrl(userAvatar);
            V2TIMManager.getInstance().setSelfInfo(info, new Done() {
                @Override
                public void onSuccess() {
                    // self is updated only after IM accepts the profile, so a failed call leaves
                    // the local copy unchanged.
                    roomService.self.userName = userName;
                    roomService.self.userAvatar = userAvatar;
                    answer(0, "");
                }
            });
        }
    }

    public static class CreateRoomTask extends Task {
        final int roomId;
        final RoomConfig config;

        public CreateRoomTask(RoomClient client, int roomId, RoomConfig config, ResultCallback callback) {
            super(client, callback);
            this.roomId = roomId;
            this.config = config;
        }

        @Override
        public void run() {
            // roomId is set at the start of enter and cleared by leaveRoom, so this also refuses
            // while an earlier entry is still pending.
            if (roomService.roomId != null) {
                answer(-1, "already in room " + roomService.roomId);
                return;
            }
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupType("AVChatRoom");
            info.setGroupID(String.valueOf(roomId));
            // a group needs a name: a room without one is named by its id
            info.setGroupName(config.roomName == null || config.roomName.isEmpty() ? String.valueOf(roomId) : config.roomName);
            info.setFaceUrl(config.coverUrl);
            V2TIMManager.getGroupManager().createGroup(info, null, new Value<String>() {
                @Override
                public void onSuccess(String groupId) {
                    // The creator becomes owner locally without asking IM and enters as anchor
                    // (20). enter answers the original callback once TRTC reports the outcome.
                    roomService.ownerId = roomService.self.userId;
                    roomService.anchorInfo = roomService.self;
                    roomService.enter(client, groupId, 20, callback);
                }
            });
        }
    }

    public static class EnterRoomTask extends Task {
        final int roomId;

        public EnterRoomTask(RoomClient client, int roomId, ResultCallback callback) {
            super(client, callback);
            this.roomId = roomId;
        }

        @Override
        public void run() {
            if (roomService.roomId != null) {
                answer(-1, "already in room " + roomService.roomId);
                return;
            }
            // The group id is the decimal room id, 1234 giving "1234"; enter parses it back into
            // the TRTC room number.
            final String groupId = String.valueOf(roomId);
            V2TIMManager.getInstance().joinGroup(groupId, "", new Done() {
                @Override
                public void onSuccess() {
                    // The owner is read from IM so that isOwner and playsCdn can tell the owner
                    // from the audience; the person entering joins as audience (21).
                    V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupId), new Value<List<V2TIMGroupInfoResult>>() {
                        @Override
                        public void onSuccess(List<V2TIMGroupInfoResult> results) {
                            // Only one group was asked for, so its result is the first element.
                            roomService.ownerId = results.get(0).getGroupInfo().getOwner();
                            roomService.enter(client, groupId, 21, callback);
                        }
                    });
                }

                @Override
                public void onError(int code, String desc) {
                    // 10013: a member already (membership outlives a logout), so go on as joined
                    if (code == 10013) {
                        // Calls this callback's own onSuccess, so the already-a-member case
                        // follows the same path as a fresh join.
                        onSuccess();
                    } else {
                        answer(code, desc);
                    }
                }
            });
        }
    }

    public static class ExitRoomTask extends Task {
        public ExitRoomTask(RoomClient client, ResultCallback callback) {
            super(client, callback);
        }

        @Override
        public void run() {
            if (!inRoom()) {
                return;
            }
            // IM refuses an owner quitting (10009): the room stays until destroyRoom
            V2TIMManager.getInstance().quitGroup(roomService.roomId, new Done() {
                @Override
                public void onSuccess() {
                    // The local room state is reset only after IM confirms; on an error it stays
                    // as it was.
                    roomService.leaveRoom();
                    answer(0, "");
                }
            });
        }
    }

    public static class DestroyRoomTask extends Task {
        public DestroyRoomTask(RoomClient client, ResultCallback callback) {
            super(client, callback);
        }

        @Override
        public void run() {
            // inRoom goes first, so a caller outside any room gets the room message rather than
            // the owner message.
            if (!inRoom() || !owner()) {
                return;
            }
            // Other members reset through GroupListener.onGroupDismissed, which skips the owner;
            // the owner resets here once IM confirms.
            V2TIMManager.getInstance().dismissGroup(roomService.roomId, new Done() {
                @Override
                public void onSuccess() {
                    roomService.leaveRoom();
                    answer(0, "");
                }
            });
        }
    }

    public static class GetAnchorListTask extends Task {
        final AudienceListCallback listCallback;

        public GetAnchorListTask(RoomClient client, AudienceListCallback callback) {
            // Wrapping with emptyList means a failure (not in the room, or an IM error) still
            // gives the caller a list.
            super(client, emptyList(callback));
            this.listCallback = callback;
        }

        @Override
        public void run() {
            if (!inRoom()) {
                return;
            }
            // The ids are the owner, this user while co-anchoring, and the remote TRTC users. A
            // CDN audience member never enters TRTC, so its anchors set stays empty and this
            // yields only the owner.
            V2TIMManager.getInstance().getUsersInfo(new ArrayList<>(roomService.anchorIds()), new Value<List<V2TIMUserFullInfo>>() {
                @Override
                public void onSuccess(List<V2TIMUserFullInfo> users) {
                    List<UserInfo> list = new ArrayList<>();
                    for (V2TIMUserFullInfo user : users) {
                        list.add(UserInfo.of(user.getUserID(), user.getNickName(), user.getFaceUrl()));
                    }
                    if (listCallback != null) {
                        listCallback.onResult(0, "", list);
                    }
                }
            });
        }
    }

    public static class GetAudienceListTask extends Task {
        final AudienceListCallback listCallback;

        public GetAudienceListTask(RoomClient client, AudienceListCallback callback) {
            super(client, emptyList(callback));
            this.listCallback = callback;
        }

        @Override
        public void run() {
            if (!inRoom()) {
                return;
            }
            // Uses the single page returned for these arguments; no further pages are requested.
            V2TIMManager.getGroupManager().getGroupMemberList(roomService.roomId, 0, 0, new Value<V2TIMGroupMemberInfoResult>() {
                @Override
                public void onSuccess(V2TIMGroupMemberInfoResult result) {
                    Set<String> anchors = roomService.anchorIds();
                    List<UserInfo> list = new ArrayList<>();
                    for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                        // Anyone counted in anchorIds is left out, so the owner and the current
                        // anchors never appear as audience.
                        if (!anchors.contains(member.getUserID())) {
                            list.add(UserInfo.of(member.getUserID(), member.getNickName(), member.getFaceUrl()));
                        }
                    }
                    if (listCallback != null) {
                        listCallback.onResult(0, "", list);
                    }
                }
            });
        }
    }

    public static class GetRoomInfosTask extends Task {
        final List<?> roomIdList;
        final RoomInfoCallback infoCallback;

        public GetRoomInfosTask(RoomClient client, List<?> roomIdList, final RoomInfoCallback callback) {
            // The same empty-list adaptation as emptyList, for RoomInfo lists. It needs no room,
            // so any logged-in user can look up rooms.
            super(client, callback == null ? null : new ResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    callback.onResult(code, msg, new ArrayList<RoomInfo>());
                }
            });
            this.roomIdList = roomIdList;
            this.infoCallback = callback;
        }

        @Override
        public void run() {
            List<String> groupIds = new ArrayList<>();
            // Ids of any type go through String.valueOf, so Integer 1234 and "1234" both ask for
            // group "1234".
            for (Object roomId : roomIdList) {
                groupIds.add(String.valueOf(roomId));
            }
            V2TIMManager.getGroupManager().getGroupsInfo(groupIds, new Value<List<V2TIMGroupInfoResult>>() {
                @Override
                public void onSuccess(List<V2TIMGroupInfoResult> results) {
                    List<RoomInfo> list = new ArrayList<>();
                    for (V2TIMGroupInfoResult result : results) {
                        V2TIMGroupInfo group = result.getGroupInfo();
                        // A group IM could not return (a non-zero result code or no info) is left
                        // out instead of failing the whole call, so the list can be shorter than
                        // the ids asked for.
                        if (result.getResultCode() == 0 && group != null) {
                            RoomInfo info = new RoomInfo();
                            info.roomId = group.getGroupID();
                            info.roomName = group.getGroupName();
                            info.coverUrl = group.getFaceUrl();
                            info.ownerId = group.getOwner();
                            info.memberCount = group.getMemberCount();
                            list.add(info);
                        }
                    }
                    if (infoCallback != null) {
                        infoCallback.onResult(0, "", list);
                    }
                }
            });
        }
    }

    public static class StartCameraPreviewTask extends Task {
        final boolean isFrontCamera;
        final TXCloudVideoView view;

        public StartCameraPreviewTask(RoomClient client, boolean isFrontCamera, TXCloudVideoView view, ResultCallback callback) {
            super(client, callback);
            this.isFrontCamera = isFrontCamera;
            this.view = view;
        }

        @Override
        public void run() {
            // Has no room check, so the preview can start before createRoom.
            roomService.trtc().startLocalPreview(isFrontCamera, view);
            answer(0, "");
        }
    }

    public static class StopCameraPreviewTask extends Task {
        public StopCameraPreviewTask(RoomClient client) {
            // A one-way task: the callback is null, so answer does nothing.
            super(client, null);
        }

        @Override
        public void run() {
            roomService.trtc().stopLocalPreview();
        }
    }

    public static class StartPublishTask extends Task {
        final String streamId;

        public StartPublishTask(RoomClient client, String streamId, ResultCallback callback) {
            super(client, callback);
            this.streamId = streamId;
        }

        @Override
        public void run() {
            if (!inRoom()) {
                return;
            }
            TRTCCloud trtc = roomService.trtc();
            // An entered non-owner switches itself to anchor role (20) before audio starts; the
            // owner entered as anchor already.
            if (!roomService.isOwner()) {
                trtc.switchRole(20);
            }
            trtc.startLocalAudio();
            // Without a stream id, audio is started but no stream is published, and self.streamId
            // keeps its value from login.
            if (streamId != null && !streamId.isEmpty()) {
                roomService.self.streamId = streamId;
                trtc.startPublishing(streamId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }
            answer(0, "");
        }
    }

    public static class StartPlayTask extends Task {
        final String userId;
        final TXCloudVideoView view;

        public StartPlayTask(RoomClient client, String userId, TXCloudVideoView view, ResultCallback callback) {
            super(client, callback);
            this.userId = userId;
            this.view = view;
        }

        @Override
        public void run() {
            // A CDN audience member plays each anchor through its own TXLivePlayer; everyone else
            // pulls the remote view from the TRTC room.
            if (roomService.playsCdn()) {
                // Any player already open for this anchor is stopped and dropped first, so a
                // second call leaves one player.
                roomService.stopCdnPlay(userId);
                TXLivePlayer player = new TXLivePlayer(roomService.context);
                roomService.players.put(userId, player);
                player.setPlayerView(view);
                // the anchor's stream is published under its user id (StartPublishTask's default)
                int code = player.startPlay(roomService.cdnConfig.cdnPlayDomain + "/" + userId + ".flv", TXLivePlayer.PLAY_TYPE_LIVE_FLV);
                // Passes on startPlay's return code, 0 meaning success. For example, cdnPlayDomain
                // "d" and user "u1" play "d/u1.flv".
                answer(code, code == 0 ? "" : "start play fail");
                return;
            }
            roomService.trtc().startRemoteView(userId, view);
            answer(0, "");
        }
    }

    public static class StopPlayTask extends Task {
        final String userId;

        public StopPlayTask(RoomClient client, String userId, ResultCallback callback) {
            super(client, callback);
            this.userId = userId;
        }

        @Override
        public void run() {
            // playsCdn is read again here, so after a CDN member becomes a co-anchor (leftCdn) the
            // TRTC remote view is stopped instead of a CDN player.
            if (roomService.playsCdn()) {
                roomService.stopCdnPlay(userId);
            } else {
                roomService.trtc().stopRemoteView(userId);
            }
            answer(0, "");
        }
    }

    public static class MuteLocalAudioTask extends Task {
        final boolean mute;

        public MuteLocalAudioTask(RoomClient client, boolean mute) {
            super(client, null);
            this.mute = mute;
        }

        @Override
        public void run() {
            // Has no room check and no callback; the change goes straight to the shared TRTC
            // cloud.
            roomService.trtc().muteLocalAudio(mute);
        }
    }

    public static class MuteRemoteAudioTask extends Task {
        final String userId;
        final boolean mute;

        public MuteRemoteAudioTask(RoomClient client, String userId, boolean mute) {
            super(client, null);
            this.userId = userId;
            this.mute = mute;
        }

        @Override
        public void run() {
            roomService.trtc().muteRemoteAudio(userId, mute);
        }
    }

    public static class MuteAllRemoteAudioTask extends Task {
        final boolean mute;

        public MuteAllRemoteAudioTask(RoomClient client, boolean mute) {
            super(client, null);
            this.mute = mute;
        }

        @Override
        public void run() {
            roomService.trtc().muteAllRemoteAudio(mute);
        }
    }

    public static class SetAudioQualityTask extends Task {
        final int quality;

        public SetAudioQualityTask(RoomClient client, int quality) {
            super(client, null);
            this.quality = quality;
        }

        @Override
        public void run() {
            roomService.trtc().setAudioQuality(quality);
        }
    }

    public static class SetMirrorTask extends Task {
        final boolean isMirror;

        public SetMirrorTask(RoomClient client, boolean isMirror) {
            super(client, null);
            this.isMirror = isMirror;
        }

        @Override
        public void run() {
            // Changes the mirroring of the encoded video that is sent out, not the local preview.
            roomService.trtc().setVideoEncoderMirror(isMirror);
        }
    }

    public static class SendRoomTextMsgTask extends Task {
        final String msg;

        public SendRoomTextMsgTask(RoomClient client, String msg, ResultCallback callback) {
            super(client, callback);
            this.msg = msg;
        }

        @Override
        public void run() {
            if (!inRoom()) {
                return;
            }
            // The callback is answered only after IM accepts the message; an IM error answers it
            // through Value.
            V2TIMManager.getInstance().sendGroupTextMessage(msg, roomService.roomId, 0, new Value<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage message) {
                    answer(0, "");
                }
            });
        }
    }

    public static class SendRoomCustomMsgTask extends Task {
        final String cmd;
        final String msg;

        public SendRoomCustomMsgTask(RoomClient client, String cmd, String msg, ResultCallback callback) {
            super(client, callback);
            this.cmd = cmd;
            this.msg = msg;
        }

        @Override
        public void run() {
            if (!inRoom()) {
                return;
            }
            // Builds the {"cmd","msg"} shape that MessageListener.onRecvGroupCustomMessage parses,
            // so cmd "like" and msg "1" are sent as {"cmd":"like","msg":"1"}. getBytes uses the
            // platform default charset, matching the receiver's new String.
            JSONObject data = new JSONObject();
            data.put("cmd", cmd);
            data.put("msg", msg);
            V2TIMManager.getInstance().sendGroupCustomMessage(data.toJSONString().getBytes(), roomService.roomId, 0, new Value<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage message) {
                    answer(0, "");
                }
            });
        }
    }

    public static class RequestJoinAnchorTask extends Task {
        final String timeout;

        /** timeout: seconds as a string; 15 when absent or not a positive number. */
        public RequestJoinAnchorTask(RoomClient client, ResultCallback callback, String timeout) {
            super(client, callback);
            this.timeout = timeout;
        }

        @Override
        public void run() {
            if (!inRoom()) {
                return;
            }
            // The owner, a co-anchor (state 2) and anyone in a PK (state 3) are already anchors.
            if (roomService.isOwner() || roomService.currentState == 2 || roomService.currentState == 3) {
                answer(-1, "already an anchor of room " + roomService.roomId);
                return;
            }
            // One request at a time: a pending PK request (1) or join request (2) both refuse.
            if (roomService.requestStatus != 0) {
                answer(-1, "a request is pending");
                return;
            }
            // "30" gives 30 s, and " 10 " gives 10 s after trim. A null or "abc" throws and keeps
            // 15. "0" and "-5" parse but fall back to 15 when the timer is posted.
            long seconds = 15;
            try {
                seconds = Long.parseLong(timeout.trim());
            } catch (RuntimeException e) {
                // absent or not a number: the default
            }
            // Stored, not answered here: finishJoin answers it on the owner's reply, the timeout,
            // a send failure or when the room is left.
            roomService.joinCallback = callback;
            roomService.updateRequestStatus(2);
            // The timer starts before the send, so even a request that is never answered ends in
            // finishJoin; "30" posts the timeout after 30000 ms.
            roomService.handler.postDelayed(roomService.joinTimeout, (seconds > 0 ? seconds : 15) * 1000L);
            // Only a send error ends the request at once; a request that was sent waits for
            // JOIN_RESPONSE from ownerId.
            roomService.signal(roomService.ownerId, RoomService.JOIN_REQUEST, new JSONObject(), new ResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    if (code != 0) {
                        // finishJoin cancels the timer and answers the stored callback with IM's
                        // error.
                        roomService.finishJoin(code, msg);
                    }
                }
            });
        }
    }

    public static class ResponseJoinAnchorTask extends Task {
        final String userId;
        final boolean agree;
        final String reason;

        public ResponseJoinAnchorTask(RoomClient client, String userId, boolean agree, String reason) {
            super(client, null);
            this.userId = userId;
            this.agree = agree;
            this.reason = reason;
        }

        @Override
        public void run() {
            // Only the owner may answer, and only a request that arrived and is still unanswered.
            // remove also consumes the entry, so a second answer for the same user does nothing.
            if (!roomService.isOwner() || !roomService.joinRequests.remove(userId)) {
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("accept", agree);
            answer.put("reason", reason);
            // No callback, so the send result is ignored.
            roomService.signal(userId, RoomService.JOIN_RESPONSE, answer, null);
            if (agree) {
                // The owner records the co-anchor and moves to state 2 at once; dropCoAnchor
                // returns it to 1 when the last co-anchor leaves or is kicked out.
                roomService.coAnchors.add(userId);
                roomService.currentState = 2;
            }
        }
    }

    public static class KickoutAnchorTask extends Task {
        final String userId;

        public KickoutAnchorTask(RoomClient client, String userId, ResultCallback callback) {
            super(client, callback);
            this.userId = userId;
        }

        @Override
        public void run() {
            if (!inRoom() || !owner()) {
                return;
            }
            // Local state changes first and the user is told afterwards; the caller's callback
            // receives only the send result.
            roomService.dropCoAnchor(userId);
            // On the receiving side, onSignal's KICKOUT case stops publishing and returns that
            // user to audience.
            roomService.signal(userId, RoomService.KICKOUT, new JSONObject(), callback);
        }
    }

    public static class ResponseRoomPkTask extends Task {
        final String userId;
        final boolean agree;
        final String reason;

        public ResponseRoomPkTask(RoomClient client, String userId, boolean agree, String reason) {
            super(client, null);
            this.userId = userId;
            this.agree = agree;
            this.reason = reason;
        }

        @Override
        public void run() {
            // only an incoming request that is still unanswered
            if (roomService.pendingPkRequest != null || roomService.currentState == 3 || roomService.pkRequestInfo == null || !userId.equals(roomService.pkRequestInfo.userId)) {
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("accept", agree);
            answer.put("reason", reason);
            // Accepting sets only state 3 here; the requester calls ConnectOtherRoom when it
            // receives this response.
            roomService.signal(userId, RoomService.PK_RESPONSE, answer, null);
            if (agree) {
                roomService.currentState = 3;
            } else {
                // Refusing clears the incoming request, so the next PK_REQUEST is no longer
                // refused as busy.
                roomService.pkRequestInfo = null;
            }
        }
    }

    public static class QuitRoomPkTask extends Task {
        public QuitRoomPkTask(RoomClient client, ResultCallback callback) {
            super(client, callback);
        }

        @Override
        public void run() {
            if (!inRoom()) {
                return;
            }
            if (roomService.currentState != 3) {
                answer(-1, "not in pk");
                return;
            }
            // Read before endPk clears pkRequestInfo.
            String peer = roomService.pkRequestInfo.userId;
            // The local PK ends before the other side is told; the callback carries only the send
            // result, and the peer ends its side in quitPkBy.
            roomService.endPk();
            roomService.signal(peer, RoomService.PK_QUIT, new JSONObject(), callback);
        }
    }

    public static final class Pk {
        private Pk() {
        }

        public static final class PkState {
            private PkState() {
            }

            /** What the other anchor of a PK sent or was sent. */
            public static class PkRequestInfo {
                /**
                 * For an incoming request these come from the requester's envelope keys
                 * "from_room_id" and "from_stream_id".
                 */
                public String userId;
                public String roomId;
                public String streamId;
            }

            /** Ends a PK request still unanswered after 15 s. */
            public static class PkRequestTimeoutTask implements Runnable {
                final RoomService service;
                final ResultCallback callback;

                public PkRequestTimeoutTask(RoomService service, ResultCallback callback) {
                    this.service = service;
                    this.callback = callback;
                }

                @Override
                public void run() {
                    // Runs only while it is still the registered timeout. endPkRequest or a newer
                    // request replaces pkTimeout, so an old timer that still fires does nothing.
                    if (service.pkTimeout.second != this) {
                        return;
                    }
                    // Cancels the pending request and its timer, clears the PK target, and answers
                    // the requester with -1.
                    service.endPkRequest();
                    service.pkRequestInfo = null;
                    service.targetRoomId = null;
                    RoomService.answer(callback, -1, "request room pk timeout");
                }
            }

            /**
             * The process-wide state of the live room: login, the room, the anchors and the
             * join-anchor and PK requests. Its listeners turn IM and TRTC events into room events.
             */
            public static class RoomService {
                static final int JOIN_REQUEST = 100;
                static final int JOIN_RESPONSE = 101;
                static final int KICKOUT = 102;
                static final int PK_REQUEST = 200;
                static final int PK_RESPONSE = 201;
                static final int PK_QUIT = 202;
                /**
                 * Created lazily and never replaced; leaveRoom and logout reset fields on this
                 * same object.
                 */
                private static RoomService instance;

                public boolean isLoggedIn;
                /** 0 idle, 1 in the room, 2 co-anchoring, 3 in PK. */
                public int currentState;
                /** 0 nothing pending, 1 PK request pending, 2 join-anchor request pending. */
                public int requestStatus;
                /**
                 * The PK_RESPONSE handler reads it as a decimal int, so "5678" becomes room 5678
                 * in ConnectOtherRoom.
                 */
                public String targetRoomId;
                /**
                 * The PK peer. It is set for an incoming request and kept while the PK lasts;
                 * ResponseRoomPkTask and quitPkBy match the peer by its userId.
                 */
                public PkRequestInfo pkRequestInfo;
                /**
                 * An outgoing PK request: first is the target user and second the caller to
                 * answer. Only a PK_RESPONSE from that user settles it.
                 */
                public Pair<String, ResultCallback> pendingPkRequest;
                public String roomId;
                public UserInfo anchorInfo;
                /**
                 * Starts as an empty pair rather than null, so endPkRequest and the timeout task
                 * can read second without a null check.
                 */
                public Pair<String, Runnable> pkTimeout = new Pair<>(null, null);
                /**
                 * Bound to the main looper, so every timer below runs on the main thread.
                 */
                public final Handler handler = new Handler(Looper.getMainLooper());

                Context context;
                CdnConfig cdnConfig;
                /** A CDN audience member's players, by anchor. */
                final Map<String, TXLivePlayer> players = new HashMap<>();
                RoomClient client;
                UserInfo self;
                int sdkAppId;
                String userSig;
                String ownerId;
                boolean entered;
                /** A CDN audience member taken on as co-anchor: in the TRTC room from then on. */
                boolean leftCdn;
                /**
                 * A pending room entry; RoomListener settles it only while it is set, and
                 * otherwise turns TRTC errors into events.
                 */
                ResultCallback enterCallback;
                ResultCallback joinCallback;
                /**
                 * A single instance, so finishJoin and leaveRoom can cancel it by identity.
                 */
                final Runnable joinTimeout = new Runnable() {
                    @Override
                    public void run() {
                        finishJoin(-1, "request join anchor timeout");
                    }
                };
                /** Remote anchors in the TRTC room. */
                final Set<String> anchors = new LinkedHashSet<>();
                /**
                 * Owner side: accepted co-anchors, used by dropCoAnchor to decide when
                 * co-anchoring ends.
                 */
                final Set<String> coAnchors = new HashSet<>();
                /**
                 * Owner side: users whose join request arrived and is not yet answered. A repeated
                 * request from the same user is kept once.
                 */
                final Set<String> joinRequests = new HashSet<>();
                final V2TIMSimpleMsgListener msgListener = new MessageListener();
                final V2TIMGroupListener groupListener = new GroupListener();
                final TRTCCloudListener trtcListener = new RoomListener();

                /**
                 * Synchronized so that concurrent first calls share one instance.
                 */
                public static synchronized RoomService getInstance() {
                    if (instance == null) {
                        instance = new RoomService();
                    }
                    return instance;
                }

                static void answer(ResultCallback callback, int code, String msg) {
                    if (callback != null) {
                        callback.onResult(code, msg);
                    }
                }

                public boolean isEnteredRoom() {
                    return entered;
                }

                public boolean isOwner() {
                    // Compares self with the owner id set at createRoom or read from IM at entry;
                    // outside a room it is always false.
                    return entered && self != null && self.userId != null && self.userId.equals(ownerId);
                }

                public void updateRequestStatus(int status) {
                    requestStatus = status;
                }

                /** Sends json to the user as a one-to-one custom message. */
                public void sendCustomMessage(String toUserId, String json, final ResultCallback callback) {
                    // The bytes use the platform default charset. Success and error both go
                    // through the null-tolerant answer.
                    V2TIMManager.getInstance().sendC2CCustomMessage(json.getBytes(), toUserId, new V2TIMValueCallback<V2TIMMessage>() {
                        @Override
                        public void onSuccess(V2TIMMessage message) {
                            answer(callback, 0, "");
                        }

                        @Override
                        public void onError(int code, String desc) {
                            answer(callback, code, desc);
                        }
                    });
                }

                void signal(String toUserId, int action, JSONObject data, ResultCallback callback) {
                    // Writes the envelope keys into the caller's object, changing it in place:
                    // {"accept":true} is sent as {"accept":true,"version":"1.0.0","action":101}
                    // for a join answer.
                    data.put("version", "1.0.0");
                    data.put("action", action);
                    sendCustomMessage(toUserId, data.toJSONString(), callback);
                }

                TRTCCloud trtc() {
                    // The result of getInstance is discarded; the shared static
                    // TRTCModule.trtcCloud is the cloud every task uses.
                    TRTCModule.getInstance(context);
                    return TRTCModule.trtcCloud;
                }

                void loggedIn() {
                    isLoggedIn = true;
                    V2TIMManager im = V2TIMManager.getInstance();
                    // Removing before adding keeps each listener registered once, however often
                    // login runs.
                    im.removeSimpleMsgListener(msgListener);
                    im.addSimpleMsgListener(msgListener);
                    im.removeGroupListener(groupListener);
                    im.addGroupListener(groupListener);
                }

                /** Enters the TRTC room of the group; onEnterRoom or onError answers callback. */
                void enter(RoomClient roomClient, String groupId, int role, ResultCallback callback) {
                    client = roomClient;
                    // Set before TRTC answers, so a second createRoom or enterRoom is refused
                    // while this entry is pending, and playsCdn can see the room.
                    roomId = groupId;
                    enterCallback = callback;
                    // A CDN audience member needs no TRTC room, so the entry succeeds at once.
                    // ownerId must already be set for playsCdn to be right, and both callers set
                    // it first.
                    if (playsCdn()) {
                        entered(0, "");
                        return;
                    }
                    // The group id is parsed back into the TRTC room number; a non-numeric group
                    // id throws NumberFormatException.
                    TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(sdkAppId, self.userId, userSig, Integer.parseInt(groupId), "", "");
                    params.role = role;
                    TRTCCloud trtc = trtc();
                    // The listener is set before entering so that onEnterRoom and onError reach
                    // RoomListener.
                    trtc.setListener(trtcListener);
                    trtc.enterRoom(params, 1);
                }

                void entered(int code, String msg) {
                    // Captured first because leaveRoom, on the failure path, sets enterCallback to
                    // null.
                    ResultCallback callback = enterCallback;
                    enterCallback = null;
                    // On failure leaveRoom clears roomId, so the caller may try to enter again.
                    if (code == 0) {
                        entered = true;
                        currentState = 1;
                    } else {
                        leaveRoom();
                    }
                    answer(callback, code, msg);
                }

                /** Leaves the TRTC room and forgets the room, its anchors and pending requests (answered -1). */
                void leaveRoom() {
                    // Does nothing unless a join request is pending; otherwise it answers the
                    // requester with -1.
                    finishJoin(-1, "left the room");
                    if (pendingPkRequest != null) {
                        // The PK requester is answered here, and pendingPkRequest is cleared
                        // further down.
                        answer(pendingPkRequest.second, -1, "left the room");
                    }
                    // A CDN audience member never entered TRTC, so exitRoom is skipped. A
                    // non-owner co-anchor stops publishing and returns to audience first.
                    if (roomId != null && !playsCdn()) {
                        if (currentState == 2 && !isOwner()) {
                            stopPublishing();
                        }
                        trtc().exitRoom();
                    }
                    // Iterates over a copy of the keys because stopCdnPlay removes entries from
                    // players.
                    for (String userId : new ArrayList<>(players.keySet())) {
                        stopCdnPlay(userId);
                    }
                    // Drops every pending timer on this handler, including joinTimeout, a PK
                    // timeout and the expiry of an incoming PK request.
                    handler.removeCallbacksAndMessages(null);
                    entered = false;
                    leftCdn = false;
                    roomId = null;
                    ownerId = null;
                    anchorInfo = null;
                    currentState = 0;
                    requestStatus = 0;
                    targetRoomId = null;
                    pkRequestInfo = null;
                    pendingPkRequest = null;
                    pkTimeout = new Pair<>(null, null);
                    enterCallback = null;
                    joinCallback = null;
                    anchors.clear();
                    coAnchors.clear();
                    joinRequests.clear();
                }

                /** An audience member with useCDN is in the room's IM group only and plays the anchors from the CDN. */
                boolean playsCdn() {
                    // True only in a room, with useCDN, for a non-owner who has not yet become a
                    // co-anchor. A CDN audience member reads true until finishJoin sets leftCdn.
                    return roomId != null && cdnConfig.useCDN && !self.userId.equals(ownerId) && !leftCdn;
                }

                void stopCdnPlay(String userId) {
                    TXLivePlayer player = players.remove(userId);
                    if (player != null) {
                        player.stopPlay(true);
                    }
                }

                /** Stops publishing; a co-anchor goes back to the audience. */
                void stopPublishing() {
                    // Stream, microphone and preview are stopped for everyone, the owner included.
                    TRTCCloud trtc = trtc();
                    trtc.stopPublishing();
                    trtc.stopLocalAudio();
                    trtc.stopLocalPreview();
                    // Only a non-owner co-anchor changes role back to audience (21) and state 1;
                    // the owner keeps the anchor role.
                    if (currentState == 2 && !isOwner()) {
                        trtc.switchRole(21);
                        currentState = 1;
                    }
                }

                Set<String> anchorIds() {
                    // Order: the owner first, then this user while co-anchoring, then the remote
                    // TRTC users. An id in more than one of these, such as the owner also seen in
                    // TRTC, appears once.
                    Set<String> ids = new LinkedHashSet<>();
                    ids.add(ownerId);
                    if (currentState == 2) {
                        ids.add(self.userId);
                    }
                    ids.addAll(anchors);
                    return ids;
                }

                void dropCoAnchor(String userId) {
                    // State returns to 1 only when the last co-anchor goes. With {a,b}, dropping a
                    // keeps state 2 and then dropping b sets 1. An unknown id changes nothing.
                    if (coAnchors.remove(userId) && coAnchors.isEmpty() && currentState == 2) {
                        currentState = 1;
                    }
                }

                void endPkRequest() {
                    // Cancels the timer and forgets the outgoing request; callers whose PK does
                    // not go ahead also clear pkRequestInfo and targetRoomId themselves.
                    if (pkTimeout.second != null) {
                        handler.removeCallbacks(pkTimeout.second);
                    }
                    pkTimeout = new Pair<>(null, null);
                    pendingPkRequest = null;
                    updateRequestStatus(0);
                }

                void endPk() {
                    // Ends the cross-room link and returns to state 1 whichever side started the
                    // PK.
                    trtc().DisconnectOtherRoom();
                    currentState = 1;
                    pkRequestInfo = null;
                    targetRoomId = null;
                }

                void finishJoin(int code, String msg) {
                    // Guarded by requestStatus 2, so the first of reply, timeout, send failure or
                    // leaving the room settles the request and any later one does nothing.
                    if (requestStatus != 2) {
                        return;
                    }
                    handler.removeCallbacks(joinTimeout);
                    updateRequestStatus(0);
                    ResultCallback callback = joinCallback;
                    joinCallback = null;
                    if (code == 0) {
                        if (playsCdn()) {
                            // a CDN audience member stops its CDN playback and enters the TRTC room as an anchor
                            for (String userId : new ArrayList<>(players.keySet())) {
                                stopCdnPlay(userId);
                            }
                            // Set before enter so that playsCdn turns false and the TRTC entry
                            // actually happens.
                            leftCdn = true;
                            // Enters as anchor with no callback, so the request's caller is
                            // answered below whatever the TRTC entry's outcome; if that entry
                            // fails, entered() calls leaveRoom.
                            enter(client, roomId, 20, null);
                        } else {
                            // A user already in the TRTC room only changes role to anchor (20).
                            trtc().switchRole(20);
                        }
                        currentState = 2;
                    }
                    answer(callback, code, msg);
                }

                void emit(String type, JSONObject data) {
                    // Changes data in place by adding "type"; the event is dropped when no client
                    // or delegate is set.
                    data.put("type", type);
                    if (client != null && client.delegateCallback != null) {
                        client.delegateCallback.invokeAndKeepAlive(data);
                    }
                }

                static JSONObject user(String userId, String userName, String userAvatar) {
                    // The user fields shared by every room event; null values are stored as given.
                    JSONObject data = new JSONObject();
                    data.put("userId", userId);
                    data.put("userName", userName);
                    data.put("userAvatar", userAvatar);
                    return data;
                }

                /** A signalling message from another user. */
                void onSignal(V2TIMUserInfo sender, JSONObject data) {
                    // reason is read once for every action and is null when the key is absent.
                    String from = sender.getUserID();
                    String reason = data.getString("reason");
                    switch (data.getIntValue("action")) {
                        case JOIN_REQUEST:
                            // Only the owner handles join requests; anyone else ignores them
                            // without replying.
                            if (!isOwner()) {
                                return;
                            }
                            // During a PK the request is refused at once, and the page is not
                            // told.
                            if (currentState == 3) {
                                JSONObject refusal = new JSONObject();
                                refusal.put("accept", false);
                                refusal.put("reason", "in pk");
                                signal(from, JOIN_RESPONSE, refusal, null);
                                return;
                            }
                            // Recorded so that ResponseJoinAnchorTask accepts an answer for this
                            // user only.
                            joinRequests.add(from);
                            JSONObject request = user(from, sender.getNickName(), sender.getFaceUrl());
                            request.put("reason", reason);
                            emit("onRequestJoinAnchor", request);
                            return;
                        case JOIN_RESPONSE:
                            // Only replies from the room's owner count, and finishJoin ignores
                            // them unless a join request is pending. {"accept":false,"reason":"in
                            // pk"} answers the requester with (-1, "in pk").
                            if (from.equals(ownerId)) {
                                finishJoin(data.getBooleanValue("accept") ? 0 : -1, data.getBooleanValue("accept") ? "" : reason);
                            }
                            return;
                        case KICKOUT:
                            // Honoured only from the owner and only while co-anchoring;
                            // stopPublishing returns this user to audience.
                            if (from.equals(ownerId) && currentState == 2) {
                                stopPublishing();
                                emit("onKickoutJoinAnchor", new JSONObject());
                            }
                            return;
                        case PK_REQUEST:
                            // Busy means not the owner, co-anchoring, already in a PK, having any
                            // own request pending, or already holding an incoming request; each is
                            // refused with reason "busy".
                            if (!isOwner() || currentState == 2 || currentState == 3 || requestStatus != 0 || pkRequestInfo != null) {
                                JSONObject refusal = new JSONObject();
                                refusal.put("accept", false);
                                refusal.put("reason", "busy");
                                signal(from, PK_RESPONSE, refusal, null);
                                return;
                            }
                            pkRequestInfo = new PkRequestInfo();
                            pkRequestInfo.userId = from;
                            pkRequestInfo.roomId = data.getString("from_room_id");
                            pkRequestInfo.streamId = data.getString("from_stream_id");
                            // unanswered after the 15 s the requester waits: dropped
                            final PkRequestInfo incoming = pkRequestInfo;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Identity check: a newer request, or a PK that was accepted
                                    // (state 3), keeps its info.
                                    if (pkRequestInfo == incoming && currentState != 3) {
                                        pkRequestInfo = null;
                                    }
                                }
                            }, 15000L);
                            JSONObject pk = user(from, sender.getNickName(), sender.getFaceUrl());
                            pk.put("roomId", pkRequestInfo.roomId);
                            pk.put("streamId", pkRequestInfo.streamId);
                            emit("onRequestRoomPK", pk);
                            return;
                        case PK_RESPONSE:
                            // Only the user this side asked settles the request; any other
                            // PK_RESPONSE is ignored.
                            if (pendingPkRequest == null || !from.equals(pendingPkRequest.first)) {
                                return;
                            }
                            // Captured before endPkRequest clears pendingPkRequest.
                            ResultCallback callback = pendingPkRequest.second;
                            endPkRequest();
                            if (data.getBooleanValue("accept")) {
                                currentState = 3;
                                JSONObject connect = new JSONObject();
                                // ConnectOtherRoom takes a JSON string holding the peer's room as
                                // an int and its user id; targetRoomId "5678" gives roomId 5678.
                                connect.put("roomId", Integer.parseInt(targetRoomId));
                                connect.put("userId", from);
                                trtc().ConnectOtherRoom(connect.toJSONString());
                                answer(callback, 0, "");
                            } else {
                                pkRequestInfo = null;
                                targetRoomId = null;
                                answer(callback, -1, reason);
                            }
                            return;
                        case PK_QUIT:
                            // Ends the PK only if the sender is the current PK peer.
                            quitPkBy(from);
                            return;
                        // Unknown actions are ignored.
                        default:
                    }
                }

                void quitPkBy(String userId) {
                    // Called both for PK_QUIT and when a user leaves the TRTC room, so the PK ends
                    // whichever way the peer goes.
                    if (currentState == 3 && pkRequestInfo != null && userId.equals(pkRequestInfo.userId)) {
                        endPk();
                        JSONObject quit = new JSONObject();
                        quit.put("userId", userId);
                        emit("onQuitRoomPK", quit);
                    }
                }

                class MessageListener extends V2TIMSimpleMsgListener {
                    @Override
                    public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                        JSONObject data;
                        try {
                            // The bytes are decoded with the platform default charset; anything
                            // that does not parse is dropped.
                            data = JSON.parseObject(new String(customData));
                        } catch (RuntimeException e) {
                            return;
                        }
                        // Only JSON objects carrying "version" are treated as signalling; other
                        // one-to-one custom messages are ignored.
                        if (sender != null && data != null && data.containsKey("version")) {
                            onSignal(sender, data);
                        }
                    }

                    @Override
                    public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                        // roomId is null outside a room, so every group message is dropped then.
                        if (groupID.equals(roomId)) {
                            JSONObject message = user(sender.getUserID(), sender.getNickName(), sender.getFaceUrl());
                            message.put("msg", text);
                            emit("onRecvRoomTextMsg", message);
                        }
                    }

                    @Override
                    public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
                        if (groupID.equals(roomId)) {
                            JSONObject message = user(sender.getUserID(), sender.getNickName(), sender.getFaceUrl());
                            try {
                                // Text that does not parse becomes msg with no cmd; JSON that
                                // parses but lacks the keys puts null cmd and msg.
                                JSONObject data = JSON.parseObject(new String(customData));
                                message.put("cmd", data.getString("cmd"));
                                message.put("msg", data.getString("msg"));
                            } catch (RuntimeException e) {
                                message.put("msg", new String(customData));
                            }
                            emit("onRecvRoomCustomMsg", message);
                        }
                    }
                }

                class GroupListener extends V2TIMGroupListener {
                    @Override
                    public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                        for (V2TIMGroupMemberInfo member : memberList) {
                            // Every member of the room's group except this user is reported as
                            // audience entering.
                            if (groupID.equals(roomId) && !member.getUserID().equals(self.userId)) {
                                emit("onAudienceEnter", user(member.getUserID(), member.getNickName(), member.getFaceUrl()));
                            }
                        }
                    }

                    @Override
                    public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                        if (groupID.equals(roomId)) {
                            emit("onAudienceExit", user(member.getUserID(), member.getNickName(), member.getFaceUrl()));
                        }
                    }

                    @Override
                    public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                        // The owner dismissed the group itself and resets in DestroyRoomTask;
                        // every other member leaves here and receives the group id as a string.
                        if (groupID.equals(roomId) && !isOwner()) {
                            leaveRoom();
                            JSONObject destroyed = new JSONObject();
                            destroyed.put("roomId", groupID);
                            emit("onRoomDestroy", destroyed);
                        }
                    }
                }

                class RoomListener extends TRTCCloudListener {
                    @Override
                    public void onEnterRoom(long result) {
                        // Settled only while an entry is pending. A positive result gives (0, ""),
                        // and result -1 gives (-1, "enter room fail").
                        if (enterCallback != null) {
                            entered(result > 0 ? 0 : (int) result, result > 0 ? "" : "enter room fail");
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg, Bundle extraInfo) {
                        // An error during entry fails the entry without an event; errors at any
                        // other time reach the page as onError.
                        if (enterCallback != null) {
                            entered(errCode, errMsg);
                            return;
                        }
                        JSONObject error = new JSONObject();
                        error.put("code", errCode);
                        error.put("message", errMsg);
                        emit("onError", error);
                    }

                    @Override
                    public void onRemoteUserEnterRoom(String userId) {
                        // Every remote TRTC user is recorded as an anchor and counted by
                        // anchorIds.
                        anchors.add(userId);
                        JSONObject anchor = new JSONObject();
                        anchor.put("userId", userId);
                        emit("onAnchorEnter", anchor);
                    }

                    @Override
                    public void onRemoteUserLeaveRoom(String userId, int reason) {
                        // A leaving user is removed from anchors and co-anchors, and if it was the
                        // PK peer the PK ends with onQuitRoomPK before onAnchorExit is sent.
                        anchors.remove(userId);
                        dropCoAnchor(userId);
                        quitPkBy(userId);
                        JSONObject anchor = new JSONObject();
                        anchor.put("userId", userId);
                        emit("onAnchorExit", anchor);
                    }
                }
            }
        }
    }
}
