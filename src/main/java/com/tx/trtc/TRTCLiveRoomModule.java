/*
 * Bridges a Weex JavaScript page to a live-room client. Each exposed method reads optional keys
 * from its argument, falling back to empty strings, zero or false, builds a room task and hands it
 * to the RoomClient that RoomClientFactory returns for the page's context. Most tasks get a
 * ResultCallback that turns the outcome into a JSONObject with a type naming the method, a code,
 * and either message or msg, then passes it to the JS callback if one was given. requestRoomPK
 * instead works inline on the RoomService singleton: it checks login, room, state and ownership in
 * turn, then sends a PK request and schedules a 15-second timeout. startCameraPreview and
 * startPlay first wait for a native video view bound to the given view id, and only then queue
 * their task.
 */
package com.tx.trtc;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

import app.trtc.bridge.TRTCModule;
import app.trtc.bridge.UserSigGenerator;
import app.trtc.bridge.VideoViewCallback;
import app.trtc.bridge.room.client.AudienceListCallback;
import app.trtc.bridge.room.client.CdnConfig;
import app.trtc.bridge.room.client.ResultCallback;
import app.trtc.bridge.room.client.RoomClientFactory;
import app.trtc.bridge.room.client.RoomConfig;
import app.trtc.bridge.room.client.RoomInfo;
import app.trtc.bridge.room.client.RoomInfoCallback;
import app.trtc.bridge.room.client.UserInfo;
import app.trtc.bridge.room.client.RoomTasks.RoomClient;
import app.trtc.bridge.room.client.RoomTasks.CreateRoomTask;
import app.trtc.bridge.room.client.RoomTasks.DestroyRoomTask;
import app.trtc.bridge.room.client.RoomTasks.EnterRoomTask;
import app.trtc.bridge.room.client.RoomTasks.ExitRoomTask;
import app.trtc.bridge.room.client.RoomTasks.GetAnchorListTask;
import app.trtc.bridge.room.client.RoomTasks.GetAudienceListTask;
import app.trtc.bridge.room.client.RoomTasks.GetRoomInfosTask;
import app.trtc.bridge.room.client.RoomTasks.KickoutAnchorTask;
import app.trtc.bridge.room.client.RoomTasks.LoginTask;
import app.trtc.bridge.room.client.RoomTasks.LogoutTask;
import app.trtc.bridge.room.client.RoomTasks.MuteAllRemoteAudioTask;
import app.trtc.bridge.room.client.RoomTasks.MuteLocalAudioTask;
import app.trtc.bridge.room.client.RoomTasks.MuteRemoteAudioTask;
import app.trtc.bridge.room.client.RoomTasks.NotLoggedInTask;
import app.trtc.bridge.room.client.RoomTasks.QuitRoomPkTask;
import app.trtc.bridge.room.client.RoomTasks.RequestJoinAnchorTask;
import app.trtc.bridge.room.client.RoomTasks.ResponseJoinAnchorTask;
import app.trtc.bridge.room.client.RoomTasks.ResponseRoomPkTask;
import app.trtc.bridge.room.client.RoomTasks.SendRoomCustomMsgTask;
import app.trtc.bridge.room.client.RoomTasks.SendRoomTextMsgTask;
import app.trtc.bridge.room.client.RoomTasks.SetAudioQualityTask;
import app.trtc.bridge.room.client.RoomTasks.SetMirrorTask;
import app.trtc.bridge.room.client.RoomTasks.SetSelfProfileTask;
import app.trtc.bridge.room.client.RoomTasks.StartCameraPreviewTask;
import app.trtc.bridge.room.client.RoomTasks.StartPlayTask;
import app.trtc.bridge.room.client.RoomTasks.StartPublishTask;
import app.trtc.bridge.room.client.RoomTasks.StopCameraPreviewTask;
import app.trtc.bridge.room.client.RoomTasks.StopPlayTask;
import app.trtc.bridge.room.client.RoomTasks.Pk.PkState.PkRequestInfo;
import app.trtc.bridge.room.client.RoomTasks.Pk.PkState.PkRequestTimeoutTask;
import app.trtc.bridge.room.client.RoomTasks.Pk.PkState.RoomService;

import org.json.JSONException;

/**
 * Holds no fields of its own; room state lives in the client from RoomClientFactory and in
 * RoomService, and it is fetched afresh on every call. Every exposed method is marked
 * uiThread=true, so Weex invokes it on the main thread, which is also where requestRoomPK reads
 * RoomService and posts to its handler.
 */
public class TRTCLiveRoomModule extends WXSDKEngine.DestroyableModule {

    /**********************************************************************************************
     * SDK方法
     *********************************************************************************************/
    @JSMethod(uiThread=true)
    public void addDelegate(final JSCallback onDelegateCallback,JSCallback callback){

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.delegateCallback = onDelegateCallback;

        // The acknowledgement does not wait for any task; a caller that passes no callback simply
        // gets no reply.
        if (callback!=null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "addDelegate");
            jsonObject.put("code", 0);
            callback.invoke(jsonObject);
        }
    }


    /**
     * Creates a room from roomId and a RoomConfig that carries only roomName and coverUrl. Absent
     * keys give roomId 0 and empty strings, so the task receives for instance room 0 with name ""
     * rather than null values; the reply comes under type createRoom with code and message.
     */
    @JSMethod(uiThread=true)
    public void createRoom(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {
        int roomId = 0;
        if (jsonParam.containsKey("roomId")) {
            // getIntValue also yields 0 when the key is present but its value is null, which
            // matches the default used when the key is absent.
            roomId = jsonParam.getIntValue("roomId");
        }

        //房间人数，现在默认不需要
        if (jsonParam.containsKey("seatCount")) {
            int seatCount = jsonParam.getIntValue("seatCount");
        }

        String roomName = "";
        if (jsonParam.containsKey("roomName")) {
            roomName = jsonParam.getString("roomName");
        }

        String coverUrl = "";
        if (jsonParam.containsKey("coverUrl")) {
            coverUrl = jsonParam.getString("coverUrl");
        }

        //是否需要权限，现在默认不需要
        if (jsonParam.containsKey("needRequest")) {
            boolean needRequest = jsonParam.getBoolean("needRequest");
        }

        // The config is filled field by field after construction, so any other RoomConfig fields
        // keep whatever their declarations set.
        RoomConfig roomConfig = new RoomConfig();
        roomConfig.roomName = roomName;
        roomConfig.coverUrl = coverUrl;

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        // The result can arrive after this method has returned; jsCallback is final so the
        // anonymous ResultCallback is able to capture it.
        roomClient.execute(new CreateRoomTask(roomClient, roomId, roomConfig, new ResultCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {

                // This is the reply shape shared by the room lifecycle calls: message holds
                // errMsg, code holds errCode, and type lets the JS side tell which call answered.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", errMsg);
                jsonObject.put("code", errCode);
                jsonObject.put("type", "createRoom");

                // A null jsCallback means the caller wants no reply; the task still runs and its
                // result is dropped here.
                if (jsCallback != null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Destroys the room the client is currently in. No id is passed, so which room is affected
     * depends on the client's own state; the reply uses type destroyRoom with code and message.
     */
    @JSMethod(uiThread=true)
    public void destroyRoom(final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new DestroyRoomTask(roomClient, new ResultCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", errMsg);
                jsonObject.put("code", errCode);
                jsonObject.put("type", "destroyRoom");

                if (jsCallback != null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }

     /**
      * Enters the room given by roomId; without that key the task is asked to enter room 0. The
      * reply uses type enterRoom with code and message.
      */
     @JSMethod(uiThread=true)
     public void enterRoom(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {
        int roomId = 0;
        if (jsonParam.containsKey("roomId")) {
            roomId = jsonParam.getIntValue("roomId");
        }
        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new EnterRoomTask(roomClient, roomId, new ResultCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", errMsg);
                jsonObject.put("code", errCode);
                jsonObject.put("type", "enterRoom");

                if (jsCallback != null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Leaves the current room; like destroyRoom it takes no id and relies on the client's state,
     * replying under type exitRoom.
     */
    @JSMethod(uiThread=true)
    public void exitRoom(final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new ExitRoomTask(roomClient, new ResultCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", errMsg);
                jsonObject.put("code", errCode);
                jsonObject.put("type", "exitRoom");

                if (jsCallback != null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Fetches the anchors of the current room and reports them under userInfos, with type
     * getAnchorList plus code and message.
     */
    @JSMethod(uiThread=true)
    public void getAnchorList(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new GetAnchorListTask(roomClient, new AudienceListCallback() {
            @Override
            public void onResult(int code, String msg, List<UserInfo> userInfos) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", msg);
                jsonObject.put("code", code);

                // A fresh list of plain objects is built instead of serializing UserInfo directly,
                // so only userId, userAvatar and userName are sent and null ones are left out. For
                // example, a user with id u1, name Ann and no avatar becomes {userId: u1,
                // userName: Ann}.
                List<JSONObject> jsUserInfoList =  new ArrayList<>();
                // The task's list is walked in order, so userInfos keeps the order in which the
                // task delivered the users.
                for (UserInfo userInfo:userInfos) {

                    JSONObject jsonUserInfo =  new JSONObject();

                    if (userInfo.userId!=null){
                        jsonUserInfo.put("userId", userInfo.userId);
                    }

                    if (userInfo.userAvatar!=null){
                        jsonUserInfo.put("userAvatar", userInfo.userAvatar);
                    }

                    if (userInfo.userName!=null){
                        jsonUserInfo.put("userName", userInfo.userName);
                    }

                    jsUserInfoList.add(jsonUserInfo);
                }

                jsonObject.put("userInfos", jsUserInfoList);
                jsonObject.put("type", "getAnchorList");

                if (jsCallback != null) {
                    jsCallback.invoke(jsonObject);
                }

            }
        }));
    }


    /**
     * Fetches the audience of the current room and converts each user exactly as getAnchorList
     * does; only the task and the type getAudienceList differ.
     */
    @JSMethod(uiThread=true)
    public void getAudienceList(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new GetAudienceListTask(roomClient, new AudienceListCallback() {
            @Override
            public void onResult(int code, String msg, List<UserInfo> userInfos) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", msg);
                jsonObject.put("code", code);

                List<JSONObject> jsUserInfoList =  new ArrayList<>();
                for (UserInfo userInfo:userInfos) {

                    JSONObject jsonUserInfo =  new JSONObject();

                    if (userInfo.userId!=null){
                        jsonUserInfo.put("userId", userInfo.userId);
                    }

                    if (userInfo.userAvatar!=null){
                        jsonUserInfo.put("userAvatar", userInfo.userAvatar);
                    }

                    if (userInfo.userName!=null){
                        jsonUserInfo.put("userName", userInfo.userName);
                    }

                    jsUserInfoList.add(jsonUserInfo);
                }

                jsonObject.put("userInfos", jsUserInfoList);
                jsonObject.put("type", "getAudienceList");

                if (jsCallback != null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));

    }

    @JSMethod(uiThread=true)
    public void getRoomInfos(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        // A missing roomIdList yields an empty array, so the task is asked about no rooms instead
        // of failing on a null array.
        JSONArray roomIdArray = (jsonParam.containsKey("roomIdList")) ? jsonParam.getJSONArray("roomIdList") : new JSONArray();
        List<Object> roomIdList = new ArrayList<>();
        // Elements are copied as the raw objects fastjson parsed, so numbers stay numbers and
        // strings stay strings; for [101, "202"] the task gets an Integer and a String.
        for (Object roomId : roomIdArray) {
            roomIdList.add(roomId);
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        // The rooms found come back like the other lists, each with roomId, roomName, coverUrl,
        // ownerId and memberCount, under roomInfos.
        roomClient.execute(new GetRoomInfosTask(roomClient, roomIdList, new RoomInfoCallback() {
            @Override
            public void onResult(int code, String msg, List<RoomInfo> roomInfos) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", msg);
                jsonObject.put("code", code);
                // Unlike the user lists, the RoomInfo objects are serialized whole by JSON.toJSON,
                // so every property fastjson can read from RoomInfo ends up in the reply.
                jsonObject.put("roomInfos", JSON.toJSON(roomInfos));
                jsonObject.put("type", "getRoomInfos");

                if (jsCallback != null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Removes the co-anchor given by userId, which is passed as an empty string when absent. This
     * reply uses the key msg rather than message, as do the PK, messaging, publishing and playback
     * calls below, except setSelfProfile.
     */
    @JSMethod(uiThread=true)
    public void kickoutJoinAnchor(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        String userId = "";
        if (jsonParam.containsKey("userId")) {
            userId = jsonParam.getString("userId");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new KickoutAnchorTask(roomClient, userId, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "kickoutJoinAnchor");

               if (jsCallback != null) {
                   jsCallback.invoke(jsonObject);
               }

            }
        }));
    }


    /**
     * Logs in to the room service with sdkAppId, userId, a CdnConfig and a user sig, and replies
     * under type login with code and message. An absent sdkAppId stays 0 and absent strings stay
     * empty.
     */
    @JSMethod(uiThread = true)
    public void login(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        String userId = "";
        if (jsonParam.containsKey("userId")) {
            userId = jsonParam.getString("userId");
        }

        String userSig = "";
        if (jsonParam.containsKey("userSig")) {
            userSig = jsonParam.getString("userSig");
        }

        int sdkAppId = 0;
        if (jsonParam.containsKey("sdkAppId")) {
            sdkAppId = jsonParam.getIntValue("sdkAppId");
        }

        String secretKey = "";
        if (jsonParam.containsKey("sdkAppKey")) {
            secretKey = jsonParam.getString("sdkAppKey");
        }

        // When no userSig is supplied, one is generated locally from userId, sdkAppId and the
        // sdkAppKey value. A non-empty userSig is used as given, and the key is then not used at
        // all.
        if (userSig == null || userSig.isEmpty()) {
            userSig = UserSigGenerator.genUserSig(userId, sdkAppId, secretKey);
        }

        // useCDN and cdnPlayDomain are read independently of each other; for example, useCDN true
        // with no domain gives CdnConfig(true, "").
        boolean useCDN = false;
        if (jsonParam.containsKey("useCDN")) {
            useCDN = jsonParam.getBoolean("useCDN");
        }

        String cdnPlayDomain ="";
        if (jsonParam.containsKey("cdnPlayDomain")) {
            cdnPlayDomain = jsonParam.getString("cdnPlayDomain");
        }

        CdnConfig cdnConfig = new CdnConfig(useCDN,cdnPlayDomain);

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());

        roomClient.execute(new LoginTask(roomClient, sdkAppId, userId, cdnConfig, userSig, new ResultCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", errMsg);
                jsonObject.put("code", errCode);
                jsonObject.put("type", "login");

                if (jsCallback != null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Logs out through the shared client and replies under type logout with code and message. The
     * delegate slot is not touched here; removeDelegate is the call that clears it.
     */
    @JSMethod(uiThread=true)
    public void logout(final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new LogoutTask(roomClient, new ResultCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", errMsg);
                jsonObject.put("code", errCode);
                jsonObject.put("type", "logout");

                if (jsCallback!=null){
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }

    /**
     * Mutes or unmutes every remote stream. Without a mute key the task is given false, which
     * means unmute. No callback is taken, so JS gets no result.
     */
    @JSMethod(uiThread=true)
    public void muteAllRemoteAudio(com.alibaba.fastjson.JSONObject jsonParam) {

        boolean mute = false;
        if (jsonParam.containsKey("mute")) {
            mute = jsonParam.getBoolean("mute");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new MuteAllRemoteAudioTask(roomClient, mute));
    }

    /**
     * Takes the flag as a bare boolean rather than inside a JSON object, unlike muteAllRemoteAudio
     * and muteRemoteAudio, so JS must pass true or false directly. There is no reply.
     */
    @JSMethod(uiThread=true)
    public void muteLocalAudio(boolean mute) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new MuteLocalAudioTask(roomClient, mute));
    }

    /**
     * Mutes or unmutes one remote user's audio. Without userId the task gets an empty id, and
     * without mute it gets false.
     */
    @JSMethod(uiThread=true)
    public void muteRemoteAudio(com.alibaba.fastjson.JSONObject jsonParam) {

        String userId = "";
        if (jsonParam.containsKey("userId")) {
            userId = jsonParam.getString("userId");
        }

        boolean mute = false;
        if (jsonParam.containsKey("mute")) {
            mute = jsonParam.getBoolean("mute");
        }


        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new MuteRemoteAudioTask(roomClient, userId, mute));
    }


    /**
     * Ends the current PK and replies under type quitRoomPK with code and msg.
     */
    @JSMethod(uiThread=true)
    public void quitRoomPK(final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new QuitRoomPkTask(roomClient, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "quitRoomPK");

                if (jsCallback!=null){
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Clears the single delegate slot that addDelegate fills, leaving the client with no delegate
     * callback, and then acknowledges with code 0 straight away.
     */
    @JSMethod(uiThread=true)
    public void removeDelegate(final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.delegateCallback = null;

        if (jsCallback!=null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "removeDelegate");
            jsonObject.put("code", 0);
            jsCallback.invoke(jsonObject);
        }
    }


    /**
     * Asks to join the current anchor as co-anchor. timeout arrives as a string and is handed to
     * the task as that string, after the callback; the reply comes under type requestJoinAnchor
     * with code and msg.
     */
    @JSMethod(uiThread=true)
    public void requestJoinAnchor(String timeout, final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new RequestJoinAnchorTask(roomClient, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "requestJoinAnchor");

                if (jsCallback!=null) {
                    jsCallback.invoke(jsonObject);
                }
            }

        }, timeout));
    }



    /**
     * Asks the owner given by userId, in the room given by roomId, to start a PK with this room.
     * The reply comes under type requestRoomPK with code and msg, and each early failure in the
     * logged-in branch is reported with code -1.
     */
    @JSMethod(uiThread=true)
    public void requestRoomPK(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        int roomId = 0;
        if (jsonParam.containsKey("roomId")) {
            roomId = jsonParam.getInteger("roomId");
        }

        String userId = "";
        if (jsonParam.containsKey("userId")) {
            userId = jsonParam.getString("userId");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "requestRoomPK");

                if (jsCallback!=null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        };

        // Login state is read from the RoomService singleton directly, not through the client.
        // When it is false, nothing in this branch runs.
        if (RoomService.getInstance().isLoggedIn) {
            TXCLog.i("TRTCLiveRoom", "request room pk.");
            // The JS result callback is set as the target of this request's own DelegatingCallback
            // before any check runs. Every early failure below and the later answer or timeout
            // then reach this caller through it, so a newer request leaves a pending one's caller
            // as it is.
            RoomClient.DelegatingCallback callback = new RoomClient.DelegatingCallback();
            callback.target = resultCallback;
            RoomService roomService = RoomService.getInstance();
            // The numeric room id becomes a string, so roomId 1234 is stored as targetRoomId
            // "1234"; an absent roomId stays 0 and gives "0".
            String targetRoomId = String.valueOf(roomId);
            // Checks run in a fixed order, and the first failing one decides the answer: not in a
            // room, currentState 2, currentState 3, a request already pending (requestStatus not
            // 0), and finally not being the owner. For example, an owner whose state is 3 is
            // refused before requestStatus is even looked at.
            if (!roomService.isEnteredRoom()) {
                TXCLog.e("TXRoomService", "request room pk fail, not enter room yet.");
                if (callback != null) {
                    callback.onResult(-1, "request room pk fail, not enter room yet.");
                }
            } else {
                // currentState is copied into a local once, so both comparisons test the same
                // value.
                int currentState = roomService.currentState;
                if (currentState == 2) {
                    TXCLog.e("TXRoomService", "request room pk fail, room status is " + roomService.requestStatus);
                    if (callback != null) {
                        callback.onResult(-1, "\u6b63\u5728\u8fde\u9ea6\u4e2d");
                    }
                } else if (currentState == 3) {
                    TXCLog.e("TXRoomService", "request room pk fail, room status is " + roomService.requestStatus);
                    if (callback != null) {
                        callback.onResult(-1, "\u5df2\u7ecf\u5904\u4e8ePK\u72b6\u6001");
                    }
                } else if (roomService.requestStatus != 0) {
                    TXCLog.e("TXRoomService", "request room pk fail, room status is " + roomService.requestStatus);
                    if (callback != null) {
                        callback.onResult(-1, "\u6b63\u5728\u8bf7\u6c42\u4e2d, \u7b49\u5f85\u4e3b\u64ad\u5904\u7406\u7ed3\u679c");
                    }
                } else if (roomService.isOwner()) {
                    // Only an owner who is in a room with no pending request gets this far. The
                    // target room, the target user and the pending request are all recorded before
                    // the message is sent, so that state is already in place when the request
                    // leaves.
                    roomService.targetRoomId = targetRoomId;
                    // A new PkRequestInfo replaces any earlier one and holds only the target
                    // userId.
                    roomService.pkRequestInfo = new PkRequestInfo();
                    roomService.pkRequestInfo.userId = userId;
                    // The pending request is recorded as a pair of the target userId and the
                    // request's callback. The answer is matched to the user it was sent to, so a
                    // reply from any other user does not complete this request.
                    roomService.pendingPkRequest = new Pair<>(userId, callback);
                    // The sender's room id and stream id are read from the current service state.
                    // anchorInfo has to be set here, because its streamId is read without a check.
                    String fromRoomId = roomService.roomId;
                    String fromStreamId = roomService.anchorInfo.streamId;
                    // The request is an org.json object carrying version, action 200, and this
                    // room's room and stream ids. It is sent as a string to the target user only.
                    org.json.JSONObject request = new org.json.JSONObject();
                    try {
                        request.put("version", "1.0.0");
                        request.put("action", 200);
                        request.put("from_room_id", fromRoomId);
                        request.put("from_stream_id", fromStreamId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The send gets no callback, so its own success or failure is never reported
                    // to the JS caller.
                    roomService.sendCustomMessage(userId, request.toString(), null);
                    // Status 1 marks a request as pending. While requestStatus stays nonzero, any
                    // further requestRoomPK fails at the pending check above.
                    roomService.updateRequestStatus(1);
                    // cancel a still pending timeout before scheduling a new one
                    Runnable pendingTimeout = roomService.pkTimeout.second;
                    // pkTimeout must already hold a Pair, because its second element is read
                    // without a null check; only the runnable inside it may be null. The old
                    // runnable has to be removed before pkTimeout is overwritten, since nothing
                    // else refers to it afterwards and it would still fire.
                    if (pendingTimeout != null) {
                        roomService.handler.removeCallbacks(pendingTimeout);
                    }
                    // The timeout task gets the same callback as the request. If no answer
                    // arrives, the caller is told through the same path.
                    PkRequestTimeoutTask timeoutTask = new PkRequestTimeoutTask(roomService, callback);
                    // The timeout is keyed by the target userId, the same key pendingPkRequest
                    // uses, so both entries describe the same outstanding request.
                    roomService.pkTimeout = new Pair<>(userId, timeoutTask);
                    // The answer has 15000 ms, that is 15 seconds, to arrive before the timeout
                    // task runs on the service's handler.
                    roomService.handler.postDelayed(timeoutTask, 15000L);
                } else {
                    // Being in a room without owning it is refused, and the reply names the
                    // current room, for example ending in room id:1234.
                    TXCLog.e("TXRoomService", "request room pk fail, not the owner of current room, room id:" + roomService.roomId);
                    if (callback != null) {
                        callback.onResult(-1, "request room pk fail, not the owner of current room, room id:" + roomService.roomId);
                    }
                }
            }
        } else {
            TXCLog.e("TRTCLiveRoom", "request room pk fail. not login yet.");
            // runCallback is used instead of execute, so the not-logged-in result is delivered
            // straight to resultCallback.
            roomClient.runCallback(new NotLoggedInTask(roomClient, resultCallback));
        }
    }


    /**
     * Answers a co-anchor request from userId with agree and reason. agree defaults to false, so a
     * call that leaves it out refuses.
     */
    @JSMethod(uiThread=true)
    public void responseJoinAnchor(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        String userId = "";
        if (jsonParam.containsKey("userId")) {
            userId = jsonParam.getString("userId");
        }

        boolean agree = false;
        if (jsonParam.containsKey("agree")) {
            agree = jsonParam.getBoolean("agree");
        }

        String reason = "";
        if (jsonParam.containsKey("reason")) {
            reason = jsonParam.getString("reason");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        // This task gets no result callback, so the reply below cannot reflect whether it
        // succeeded.
        roomClient.execute(new ResponseJoinAnchorTask(roomClient, userId, agree, reason));

        // code 0 only confirms that the answer was handed to the client; it is sent right after
        // execute returns.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("type", "responseJoinAnchor");

        if (jsCallback!=null) {
            jsCallback.invoke(jsonObject);
        }
    }



    /**
     * Answers a PK request from userId the same way responseJoinAnchor answers a co-anchor
     * request. agree defaults to false, which means a refusal, and the code 0 reply under type
     * responseRoomPK is sent immediately.
     */
    @JSMethod(uiThread=true)
    public void responseRoomPK(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        String userId = "";
        if (jsonParam.containsKey("userId")) {
            userId = jsonParam.getString("userId");
        }

        boolean agree = false;
        if (jsonParam.containsKey("agree")) {
            agree = jsonParam.getBoolean("agree");
        }

        String reason = "";
        if (jsonParam.containsKey("reason")) {
            reason = jsonParam.getString("reason");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new ResponseRoomPkTask(roomClient, userId, agree, reason));

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("type", "responseRoomPK");

        if (jsCallback!=null) {
            jsCallback.invoke(jsonObject);
        }
    }


    /**
     * Sends a room-wide message made of a command and a payload; both default to empty strings,
     * and the reply comes under type sendRoomCustomMsg.
     */
    @JSMethod(uiThread=true)
    public void sendRoomCustomMsg(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        String cmd = "";
        if (jsonParam.containsKey("cmd")) {
            cmd = jsonParam.getString("cmd");
        }

        String msg = "";
        if (jsonParam.containsKey("msg")) {
            msg = jsonParam.getString("msg");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new SendRoomCustomMsgTask(roomClient, cmd, msg, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                // The callback parameter msg shadows the payload read above, so the reply's msg is
                // the task's message, not the text that was sent.
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "sendRoomCustomMsg");

                if (jsCallback!=null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Sends plain text to the room; the text defaults to an empty string.
     */
    @JSMethod(uiThread=true)
    public void sendRoomTextMsg(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        String msg = "";
        if (jsonParam.containsKey("msg")) {
            msg = jsonParam.getString("msg");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new SendRoomTextMsgTask(roomClient, msg, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                // As in sendRoomCustomMsg, this msg is the callback's parameter and shadows the
                // outgoing text.
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "sendRoomTextMsg");

                if (jsCallback!=null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Sets audio quality from the integer quality, which is 0 when absent. The number is passed
     * through as is, and no reply is sent.
     */
    @JSMethod(uiThread=true)
    public void setAudioQuality(com.alibaba.fastjson.JSONObject jsonParam) {

        int quality = 0;
        if (jsonParam.containsKey("quality")) {
            quality = jsonParam.getInteger("quality");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new SetAudioQualityTask(roomClient, quality));
    }




    /**
     * Takes a bare boolean and queues the mirror change; there is no reply.
     */
    @JSMethod(uiThread=true)
    public void setMirror(boolean isMirror) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new SetMirrorTask(roomClient, isMirror));
    }


    /**
     * Updates this user's name and avatar; either one left out is passed as an empty string.
     * Unlike the other calls around it, the reply uses the key message.
     */
    @JSMethod(uiThread=true)
    public void setSelfProfile(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        String userName = "";
        if (jsonParam.containsKey("userName")) {
            userName = jsonParam.getString("userName");
        }

        String userAvatar = "";
        if (jsonParam.containsKey("userAvatar")) {
            userAvatar = jsonParam.getString("userAvatar");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new SetSelfProfileTask(roomClient, userName, userAvatar, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "setSelfProfile");

                if (jsCallback!=null){
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Starts publishing under streamId, or under an empty id when the key is absent, and replies
     * under type startPublish with code and msg.
     */
    @JSMethod(uiThread=true)
    public void startPublish(com.alibaba.fastjson.JSONObject jsonParam, final JSCallback jsCallback) {

        String streamId = "";
        if (jsonParam.containsKey("streamId")) {
            streamId = jsonParam.getString("streamId");
        }

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new StartPublishTask(roomClient, streamId, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "startPublish");

                if (jsCallback!=null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }

    /**
     * Stops the local preview; there is no callback, so JS gets no confirmation.
     */
    @JSMethod(uiThread=true)
    public void stopCameraPreview() {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new StopCameraPreviewTask(roomClient));
    }


    /**
     * Stops playing userId's stream. userId comes as a bare string here, not from a JSON object as
     * in startPlay, and the reply uses type stopPlay.
     */
    @JSMethod(uiThread=true)
    public void stopPlay(String userId, final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new StopPlayTask(roomClient, userId, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "stopPlay");

                if (jsCallback!=null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Stops publishing. Its task is the StopPublishTask nested in RoomClient, not one of the
     * RoomTasks imports, and the reply uses type stopPublish.
     */
    @JSMethod(uiThread=true)
    public void stopPublish(final JSCallback jsCallback) {

        RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
        roomClient.execute(new RoomClient.StopPublishTask(roomClient, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                jsonObject.put("code", code);
                jsonObject.put("type", "stopPublish");

                if (jsCallback!=null) {
                    jsCallback.invoke(jsonObject);
                }
            }
        }));
    }


    /**
     * Nothing is released when Weex destroys this module, so the client and RoomService keep their
     * state, including the delegate callback.
     */
    @Override
    public void destroy() {

    }


    /**********************************************************************************************
     * 工具方法
     *********************************************************************************************/

     @JSMethod(uiThread=true)
     public void startCameraPreview(final boolean isFrontCamera, final String viewId, final JSCallback jsCallback){

         // The native video view must exist before the preview task can run, so the task is only
         // queued from onVideoViewReady. If the view id never resolves, jsCallback is never called.
         TRTCModule.getInstance(mWXSDKInstance.getContext()).bindVideoView(mWXSDKInstance, viewId, new VideoViewCallback() {
             // The client is fetched only once the view exists. The preview then starts on the
             // front camera when isFrontCamera is true and renders into that view.
             @Override
             public void onVideoViewReady(TXCloudVideoView videoView) {
                 RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
                 roomClient.execute(new StartCameraPreviewTask(roomClient, isFrontCamera, videoView, new ResultCallback() {
                     @Override
                     public void onResult(int code, String msg) {

                         JSONObject jsonObject = new JSONObject();
                         jsonObject.put("msg", msg);
                         jsonObject.put("code", code);
                         jsonObject.put("type", "startCameraPreview");

                         if (jsCallback!=null) {
                             jsCallback.invoke(jsonObject);
                         }
                     }
                 }));
             }
         });
     }


    /**
     * Plays userId's stream into the view bound to viewId. userId is read before binding, defaults
     * to an empty string, and is final so the view callback can capture it.
     */
    @JSMethod(uiThread=true)
    public void startPlay(com.alibaba.fastjson.JSONObject jsonParam, String viewId, final JSCallback jsCallback){

        final String userId = jsonParam.containsKey("userId") ? jsonParam.getString("userId") : "";

        // As in startCameraPreview, the play task is queued only after the view is bound, so
        // jsCallback stays silent if that never happens.
        TRTCModule.getInstance(mWXSDKInstance.getContext()).bindVideoView(mWXSDKInstance, viewId, new VideoViewCallback() {
            @Override
            public void onVideoViewReady(TXCloudVideoView videoView) {
                RoomClient roomClient = RoomClientFactory.getInstance(mWXSDKInstance.getContext());
                roomClient.execute(new StartPlayTask(roomClient, userId, videoView, new ResultCallback() {
                    @Override
                    public void onResult(int code, String msg) {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", msg);
                        jsonObject.put("code", code);
                        jsonObject.put("type", "startPlay");

                        if (jsCallback!=null) {
                            jsCallback.invoke(jsonObject);
                        }

                    }
                }));
            }
        });
    }
}
