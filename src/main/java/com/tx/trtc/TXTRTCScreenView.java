/*
 * Shares the device screen into a TRTC room from a Weex component, working through the shared
 * TRTCModule instance. startScreen merges its options over the prop values, then handles
 * microphone, camera and overlay permission in that order. Whenever a system request must be
 * shown, the call returns and the flow resumes in onRequestPermissionsResult or onActivityResult.
 * Each path that completes ends in startScreenCapture, which enters the room with the stored
 * fields and starts capture with the stored encoder settings. stopScreen leaves the room, and the
 * floating camera view built with the host view is torn down when the activity is destroyed.
 */
package com.tx.trtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import app.trtc.bridge.TRTCModule;
import app.trtc.bridge.FloatingCameraView;

public class TXTRTCScreenView extends WXComponent<TXCloudVideoView> {

    /**
     * Request code for the system overlay settings screen; onActivityResult acts only on this
     * code.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    /**
     * Permission request codes that onRequestPermissionsResult switches on: 1 resumes after the
     * camera dialog, 2 after the microphone dialog.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;
    private static final int RESULT_CODE_STARTAUDIO = 2;
    private static int REQUEST_PERMISSION_CODE = 1;
    /**
     * Flipped on each successful show of the floating camera view rather than set to true.
     */
    private boolean mInCamera = false;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private Boolean _enableLocalAudio;
    private Boolean _mute;

    /**
     * Kept from startScreen so the microphone callback can read "camera" again after the dialog.
     */
    public JSONObject mOptions;

    private JSCallback mCallback;

    /**
     * Created together with the host view in initComponentHostView; the permission steps show it
     * once camera and overlay access are in place.
     */
    private FloatingCameraView mFloatingCameraView;

    public void leaveRoom() {
        TRTCModule.getInstance(getContext()).exitRoomAndReset();
        TRTCCloud.destroySharedInstance();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        // Each step is checked separately, so a hidden view still releases its camera and
        // unregisters its receiver.
        if (mFloatingCameraView != null) {
            if (mFloatingCameraView.isShown()) {
                mFloatingCameraView.hide();
            }
            if (mFloatingCameraView.camera != null) {
                mFloatingCameraView.camera.release();
            }
            try {
                mFloatingCameraView.context.unregisterReceiver(mFloatingCameraView.receiver);
            } catch (Exception e) {
                //not registered
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes startScreen after a permission dialog. Both cases end in startScreenCapture
        // unless the camera or overlay screen has to be requested or the floating view fails to
        // show.
        switch (requestCode) {
            case RESULT_CODE_STARTCAMERA:
                // A denied camera permission, or a dialog cancelled with no result, still falls
                // through to start capture without the camera view. When the overlay permission is
                // missing, capture is left to onActivityResult.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestDrawOverlays()) {
                        if (mFloatingCameraView.show()) {
                            mInCamera = !mInCamera;
                        } else {
                            return;
                        }

                    } else {
                        return;
                    }
                }
                startScreenCapture();//开始录制录像
                break;
            case RESULT_CODE_STARTAUDIO:
                // A denied microphone permission, or a cancelled dialog, still continues with the
                // camera step and capture, just without local audio.
                boolean audioGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(audioGranted){
                    TRTCModule.getInstance(getContext()).trtcCloud.startLocalAudio();
                }
                // Read again from the options saved by startScreen, with the same default of 0,
                // since the original call returned before its camera step.
                int camera = 0;
                if (mOptions.containsKey("camera")){
                    camera = mOptions.getInteger("camera");
                }
                if (camera == 1) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) { // camera
                        if (requestDrawOverlays()) {
                            if (mFloatingCameraView.show()) {
                                mInCamera = !mInCamera;
                            } else {
                                return;
                            }

                        } else { // REQUEST_OVERLAY_PERMISSION
                            return;
                        }
                    } else { // camera
                        String[] permissions_camera = {Manifest.permission.CAMERA};
                        // The answer to the camera dialog comes back as case 1, which continues
                        // the flow.
                        ActivityCompat.requestPermissions((Activity) getContext(), permissions_camera, RESULT_CODE_STARTCAMERA);
                        return;
                    }
                }
                startScreenCapture();//开始录制录像
                break;
            default:
                break;
        }

    }
    
    public TXTRTCScreenView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public TXTRTCScreenView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance,parent,basicComponentData);
    }

    @Override
    public TXCloudVideoView initComponentHostView(Context context) {
        // The floating camera view shares the host view's context, and later permission steps rely
        // on it existing.
        mFloatingCameraView = new FloatingCameraView(context);
        return new TXCloudVideoView(context);
    }


    @JSMethod(uiThread = true)
    public void startScreen(JSONObject options, JSCallback  callBack) {


        mOptions = options;
        mCallback=callBack;

        // A missing "audio" or "camera" key counts as 0: local audio is stopped and no camera view
        // is shown.
        int audio=0;
        if (mOptions.containsKey("audio")){
            audio= options.getInteger("audio").intValue();
        }

        int camera=0;
        if (mOptions.containsKey("camera")){
            camera= options.getInteger("camera").intValue();
        }

        // Only keys present in options override values set earlier through props; for example
        // {"roomId": 5} changes the room and keeps the prop userId.
        if (mOptions.containsKey("appId")){
            _appId= options.getInteger("appId");
        }
        if (mOptions.containsKey("appKey")){
            _appKey= options.getString("appKey");
        }

        //初始化房间参数
        if (mOptions.containsKey("roomId")){
            _roomId= options.getInteger("roomId");
        }
        if (mOptions.containsKey("userId")){
            _userId= options.getString("userId");
        }

        if (mOptions.containsKey("role")){
            _role= options.getInteger("role");
        }
        if (mOptions.containsKey("scene")){
            _scene= options.getInteger("scene");
        }

        //处理设备权限问题
        if (audio == 1) {
            // Without microphone permission a dialog is shown and the call returns; case 2 of
            // onRequestPermissionsResult starts local audio on grant and carries on.
            if(!requestAudio()){
                return;
            }
            TRTCModule.getInstance(getContext()).trtcCloud.startLocalAudio();
        }else{
            TRTCModule.getInstance(getContext()).trtcCloud.stopLocalAudio();
        }

        if (camera == 1) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (requestDrawOverlays()) {
                    // A view that is already showing is left as is, so a second startScreen
                    // neither shows it again nor flips mInCamera.
                    if (mFloatingCameraView.isShown()) {

                    } else {
                        if (mFloatingCameraView.show()) {
                            mInCamera = !mInCamera;
                        } else {
                            return;
                        }
                    }
                } else { // REQUEST_OVERLAY_PERMISSION
                    // The overlay settings screen was opened; onActivityResult picks the flow up
                    // from there.
                    return;
                }

            } else {
                String[] permissions_camera = {Manifest.permission.CAMERA};
                // Handled as case 1, which shows the camera view when permission is granted and
                // then starts capture.
                ActivityCompat.requestPermissions((Activity) getContext(), permissions_camera, RESULT_CODE_STARTCAMERA);
                return;
            }
        }

        //开始录制录像
        startScreenCapture();
    }

    /**
     * Defaults used when neither a prop nor startScreen options set a value. The encoder values
     * feed TRTCVideoEncParam in startScreenCapture, and the rest feed joinRoom.
     */
    private Integer _appId=0;
    private String  _appKey;
    private String  _userSig="";
    private Integer _roomId=0;
    private String  _userId="";
    private Integer _role=20;
    private Integer _scene=0;
    private String  _streamId="";
    private String   _privateMapKey="";
    private Integer _videoResolution=108;
    private Integer  _videoBitrate=550;
    private Integer  _videoFps=15;
    private Integer _resMode=1;
    private boolean _enableAdjustRes=false;

    public void joinRoom() {
        // Packs the room fields into the params TRTCModule.enterRoom expects. The callback
        // forwards every result, whether delivered once or kept alive, to the page as
        // "statechange" with the data under "detail".
        JSONObject params= new JSONObject();
        params.put("appId",_appId);
        params.put("appKey",_appKey);
        params.put("userId",_userId);
        params.put("userSig",_userSig);
        params.put("roomId",_roomId);
        params.put("privateMapKey",_privateMapKey);
        params.put("role",_role);
        params.put("streamId",_streamId);
        params.put("scene",_scene);
        final JSCallback callback=new JSCallback() {
            @Override
            public void invoke(Object data) {
                JSONObject detailObject=new JSONObject();
                detailObject.put("detail",data);
                fireEvent("statechange",detailObject);
            }
            @Override
            public void invokeAndKeepAlive(Object data) {
                JSONObject detailObject=new JSONObject();
                detailObject.put("detail",data);
                fireEvent("statechange",detailObject);
            }
        };
        TRTCModule.getInstance(getContext()).enterRoom(params,callback);
    }


    public void startScreenCapture() {
        //加入房间
         joinRoom();
         //开启屏幕分享

        //分享屏幕
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        // Capture is requested right after the enter-room request is issued, using the stored
        // encoder values.
        encParams.videoResolution = _videoResolution;
        encParams.videoResolutionMode = _resMode;
        encParams.videoFps = _videoFps;
        encParams.enableAdjustRes = _enableAdjustRes;
        encParams.videoBitrate = _videoBitrate;
        // Share parameters are left at their defaults.
        TRTCCloudDef.TRTCScreenShareParams shareParams = new TRTCCloudDef.TRTCScreenShareParams();
        TRTCModule.getInstance(getContext()).trtcCloud.startScreenCapture(encParams,shareParams);
    }

    @JSMethod(uiThread = true)
    public void stopScreen() {
        //停止分享屏幕
        //离开房间
        leaveRoom();
        TRTCModule.getInstance(getContext()).trtcCloud.stopScreenCapture();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after the overlay settings screen closes, whatever the user chose, and capture then
        // starts. The camera view is shown first only when overlay and camera permission both
        // hold, and a failed show ends the flow without capture.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
                // At API 24 or lower the overlay check is skipped, matching requestDrawOverlays.
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) || Settings.canDrawOverlays(getContext())) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        if (mFloatingCameraView.show()) {
                            mInCamera = !mInCamera;
                        } else {
                            return;
                        }
                    }

                }
                //开始录制录像
                startScreenCapture();
        }
    }

    /**
     * Returns true when the microphone is already granted; otherwise it shows the dialog and
     * returns false, and the answer arrives as RESULT_CODE_STARTAUDIO.
     */
    public boolean requestAudio() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions((Activity) getContext(), permissions, RESULT_CODE_STARTAUDIO);
            return false;
        }
        return true;
    }


    public boolean requestDrawOverlays() {
        // Above API 24 without overlay permission, opens this package's overlay settings screen
        // and returns false; the result arrives in onActivityResult with
        // OVERLAY_PERMISSION_REQ_CODE. At API 24 or lower it returns true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
            ((Activity) getContext()).startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            return false;
        } else {
            return true;
        }
    }

    /**
      * Property属性
    */

    @WXComponentProp(name = "appId")
    public void setAppId(Integer appId) {
        // Props only store values. Room props are read when joinRoom builds its params, and
        // encoder props when startScreenCapture builds its encoder settings, so a change made
        // after sharing starts waits for the next startScreen.
        _appId=appId;
    }

    @WXComponentProp(name = "appKey")
    public void setAppKey(String appKey) {
        _appKey=appKey;
    }

    @WXComponentProp(name = "privateMapKey")
    public void setPrivateMapKey(String privateMapKey) {
        _privateMapKey=privateMapKey;
    }

    @WXComponentProp(name = "resMode")
    public void setResMode(Integer resolutionMode) {
        _resMode=resolutionMode;
    }

    @WXComponentProp(name = "role")
    public void setRole(Integer role) {
        _role=role;
    }

    @WXComponentProp(name = "roomId")
    public void setRoomId(Integer roomId) {
        _roomId=roomId;
    }

    @WXComponentProp(name = "scene")
    public void setScene(Integer scene) {
        _scene=scene;
    }

    @WXComponentProp(name = "userId")
    public void setUserId(String userId) {
        _userId=userId;
    }

    @WXComponentProp(name = "videoBitrate")
    public void setVideoBitrate(Integer bitrate) {
        _videoBitrate=bitrate;
    }

    @WXComponentProp(name = "videoFps")
    public void setVideoFps(Integer fps) {
        _videoFps=fps;
    }

    @WXComponentProp(name = "videoResolution")
    public void setVideoResolution(Integer resolution) {
        _videoResolution=resolution;
    }
}
