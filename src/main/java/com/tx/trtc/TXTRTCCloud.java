/*
 * Exposes real-time audio and video calling to Weex JavaScript. Each @JSMethod unpacks plain
 * arguments or a JSON object, fills a default for every absent key, and forwards the call to the
 * shared TRTC SDK object. Nearly every method first calls TRTCModule.getInstance with the page
 * context, which may discard the result, and then reaches the SDK through the static
 * TRTCModule.trtcCloud field, so the singleton is always looked up before that field is read.
 * Video views are bound through TRTCModule.bindVideoView with renderer objects. Results go back to
 * JavaScript through callbacks fired with invokeAndKeepAlive, so the same callback can fire more
 * than once. Downloads run on their own threads and post their results back through mainHandler.
 */
package com.tx.trtc;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import app.trtc.bridge.UserSigGenerator;
import app.trtc.bridge.MusicPlayObserver;
import app.trtc.bridge.SnapshotListener;
import app.trtc.bridge.LocalPreviewRenderer;
import app.trtc.bridge.TRTCModule;
import app.trtc.bridge.RemoteViewRenderer;
import app.trtc.bridge.SubStreamViewCallback;

/**
 * Weex calls destroy() on a DestroyableModule when its page instance goes away. Each page gets its
 * own module object, but all of them share the TRTCModule singleton and its static SDK field.
 */
public class TXTRTCCloud extends WXSDKEngine.DestroyableModule {
    private static final int RESULT_CODE_STARTAUDIO = 2;
    private TRTCCloudListener mTRTCListener;
    private JSCallback callback;
    /**
     * Bound to the main looper. Download threads post their success and error callbacks through
     * it, so JavaScript callbacks are never fired from a worker thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Parsing of the room parameters and use of the callback are left entirely to
     * TRTCModule.enterRoom.
     */
    @JSMethod
    public void enterRoom(JSONObject param,JSCallback callback){
        TRTCModule.getInstance(mWXSDKInstance.getContext()).enterRoom(param,callback);
    }
    /**
     * Goes through TRTCModule.exitRoomAndReset instead of calling the SDK's exit directly, so
     * anything the module does on reset happens as part of leaving.
     */
    @JSMethod(uiThread = true)
    public void exitRoom(){
        TRTCModule.getInstance(mWXSDKInstance.getContext()).exitRoomAndReset();
    }
    /**
     * Preview is not started in this method. A LocalPreviewRenderer carrying the module, the page
     * and the front-camera flag is handed to bindVideoView with the view id, and those classes
     * decide when rendering begins.
     */
    @JSMethod(uiThread = true)
    public void startLocalPreview(boolean isFront,String viewId){
        TRTCModule trtcModule = TRTCModule.getInstance(mWXSDKInstance.getContext());
        trtcModule.bindVideoView(mWXSDKInstance, viewId, new LocalPreviewRenderer(trtcModule,mWXSDKInstance,isFront));
    }
    /**
     * Same binding path as the local preview, but the renderer is keyed by the remote userId, so
     * each remote user needs its own view id.
     */
    @JSMethod(uiThread = true)
    public void startRemoteView(String userId,String viewId){
        TRTCModule trtcModule = TRTCModule.getInstance(mWXSDKInstance.getContext());
        trtcModule.bindVideoView(mWXSDKInstance, viewId, new RemoteViewRenderer(trtcModule,mWXSDKInstance,userId));
    }
    /**
     * Uses SubStreamViewCallback instead of RemoteViewRenderer, so the view shows the user's
     * secondary stream rather than their main camera stream.
     */
    @JSMethod(uiThread = true)
    public void startRemoteSubStreamView(String userId,String viewId){
        TRTCModule trtcModule = TRTCModule.getInstance(mWXSDKInstance.getContext());
        trtcModule.bindVideoView(mWXSDKInstance, viewId, new SubStreamViewCallback(trtcModule,mWXSDKInstance,userId));
    }

    @JSMethod(uiThread = true)
    public void stopAllRemoteView(){
        // The returned instance is not kept. The call only runs TRTCModule.getInstance before the
        // static trtcCloud field is read, and every wrapper below that ignores the result follows
        // this same order.
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopAllRemoteView();
    }
    @JSMethod(uiThread = true)
    public void stopLocalPreview(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopLocalPreview();
    }
    @JSMethod(uiThread = true)
    public void stopRemoteView(String userId){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopRemoteView(userId);
    }
    @JSMethod(uiThread = true)
    public void startLocalAudio(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.startLocalAudio();
    }
    @JSMethod(uiThread = true)
    public void stopLocalAudio(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopLocalAudio();
    }
    /**
     * The role value is passed to the SDK as given, with no range check here.
     */
    @JSMethod(uiThread = true)
    public void switchRole(int role){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.switchRole(role);
    }
    @JSMethod(uiThread = true)
    public void switchCamera(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.switchCamera();
    }
    /**
     * Every setting falls back to a default when params is null or lacks the key: resolution 112,
     * mode 1, 10 fps, 1500 kbps, and adaptive resolution off. For example, {"videoFps":15} gives
     * 15 fps and keeps the rest of those defaults.
     */
    @JSMethod(uiThread = true)
    public void startScreenCapture(JSONObject params, JSCallback callback){
            Boolean enableAdjustRes = false;
            if (params!=null && params.containsKey("enableAdjustRes")){
                enableAdjustRes = params.getBoolean("enableAdjustRes");
            }
            int videoResolution = 112;
            if (params!=null && params.containsKey("videoResolution")) {
                // getInteger returns an Integer that is unboxed into an int. A key that is present
                // but holds null therefore throws NullPointerException, while a missing key keeps
                // the default.
                videoResolution = params.getInteger("videoResolution");
            }
            int resMode = 1;
            if (params!=null && params.containsKey("resMode")) {
                resMode = params.getInteger("resMode");;
            }
            int videoFps = 10;
            if (params!=null && params.containsKey("videoFps")) {
                videoFps = params.getInteger("videoFps");;
            }
            int videoBitrate = 1500;
            if (params!=null && params.containsKey("videoBitrate")) {
                videoBitrate = params.getInteger("videoBitrate");;
            }
            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
            encParam.enableAdjustRes=enableAdjustRes;
            encParam.videoResolution = videoResolution;
            encParam.videoResolutionMode = resMode;
            encParam.videoFps = videoFps;
            encParam.videoBitrate = videoBitrate;
            // The share parameters are created with their constructor defaults and no field is set
            // on them.
            TRTCCloudDef.TRTCScreenShareParams shareParams = new TRTCCloudDef.TRTCScreenShareParams();
            TRTCModule.getInstance(mWXSDKInstance.getContext());
            TRTCModule.trtcCloud.startScreenCapture(encParam,shareParams);
            // The SDK call returns nothing, so the callback gets {"ret":0} as soon as capture has
            // been requested, not when it actually starts.
            JSONObject object = new JSONObject();
            try {
                object.put("ret",0);
                if (null!=callback){
                    callback.invokeAndKeepAlive(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
    /**
     * Follows the same pattern as the start call, replying {"ret":0} right after the SDK request.
     * The stop, pause and resume calls all reply this way.
     */
    @JSMethod(uiThread = true)
    public void stopScreenCapture(JSONObject params,JSCallback callback){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopScreenCapture();
        JSONObject object = new JSONObject();
        try {
            object.put("ret",0);
            if (null!=callback){
                callback.invokeAndKeepAlive(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = true)
    public void pauseScreenCapture(JSONObject params,JSCallback callback){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.pauseScreenCapture();
        JSONObject object = new JSONObject();
        try {
            object.put("ret",0);
            if (null!=callback){
                callback.invokeAndKeepAlive(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = true)
    public void resumeScreenCapture(JSONObject params,JSCallback callback){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.resumeScreenCapture();
        JSONObject object = new JSONObject();
        try {
            object.put("ret",0);
            if (null!=callback){
                callback.invokeAndKeepAlive(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    @JSMethod(uiThread = true)
    public void muteRemoteVideoStream(String uid,boolean mute){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.muteRemoteVideoStream(uid,mute);
    }
    @JSMethod(uiThread = true)
    public void muteAllRemoteVideoStreams(boolean mute){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.muteAllRemoteVideoStreams(mute);
    }
    @JSMethod(uiThread = true)
    public void muteRemoteAudio(String uid,boolean mute){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.muteRemoteAudio(uid,mute);
    }
    @JSMethod(uiThread = true)
    public void muteAllRemoteAudio(boolean mute){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.muteAllRemoteAudio(mute);
    }
    @JSMethod(uiThread = true)
    public void muteLocalAudio(boolean mute){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.muteLocalAudio(mute);
    }
    @JSMethod(uiThread = true)
    public void muteLocalVideo(boolean mute){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.muteLocalVideo(mute);
    }
    /**
     * Both flags are forwarded unchanged in one SDK call.
     */
    @JSMethod(uiThread = true)
    public void setDefaultStreamRecvMode(boolean autoRecvAudio,boolean autoRecvVideo){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setDefaultStreamRecvMode(autoRecvAudio,autoRecvVideo);
    }
    @JSMethod(uiThread = true)
    public void startPublishing(String streamId,int streamType){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.startPublishing(streamId,streamType);
    }
    @JSMethod(uiThread = true)
    public void setGSensorMode(int mode){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setGSensorMode(mode);
    }
    @JSMethod(uiThread = true)
    public void setBeautyStyle(int beautyLevel,int whitenessLevel,int ruddinessLevel){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        //美颜风格固定为 0
        TRTCModule.trtcCloud.setBeautyStyle(0,beautyLevel,whitenessLevel,ruddinessLevel);
    }
    @JSMethod
    public void setLocalViewRotation(int rotation){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setLocalViewRotation(rotation);
    }
    @JSMethod(uiThread = true)
    public void setLocalViewFillMode(int fillMode){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setLocalViewFillMode(fillMode);
    }
    //mirrorType 0=自动,1=TRTC_VIDEO_MIRROR_TYPE_ENABLE,2=TRTC_VIDEO_MIRROR_TYPE_DISABLE
    @JSMethod(uiThread = true)
    public void setLocalViewMirror(int mirrorType){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setLocalViewMirror(mirrorType);
    }
    /**
     * params must not be null, because containsKey is called on it directly. Missing keys give
     * rotation 0, fill mode 0 and automatic mirroring. For example, {"fillMode":1} yields rotation
     * 0, fill mode 1 and automatic mirroring.
     */
    @JSMethod(uiThread = true)
    public void setLocalRenderParams(JSONObject params){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        int  rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        if(params.containsKey("rotation")){
            // fastjson's getIntValue gives 0 for a key that is present with a null value, so such
            // a key acts like rotation 0 rather than throwing.
            rotation = params.getIntValue("rotation");
        }
        int  fillMode = 0;
        if(params.containsKey("fillMode")){
            fillMode = params.getIntValue("fillMode");
        }
        int  mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        if(params.containsKey("mirrorType")){
            mirrorType = params.getIntValue("mirrorType");
        }
        TRTCCloudDef.TRTCRenderParams  renderParams =  new TRTCCloudDef.TRTCRenderParams();
        renderParams.rotation = rotation;
        renderParams.fillMode = fillMode;
        renderParams.mirrorType = mirrorType;
        TRTCModule.trtcCloud.setLocalRenderParams(renderParams);
    }
    @JSMethod
    public void enableAudioVolumeEvaluation(int interval){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.enableAudioVolumeEvaluation(interval);
    }
    /**
     * Uses the same defaults as the local render call, plus the big stream type. If "userId" is
     * absent, null is passed to the SDK as the user id.
     */
    @JSMethod(uiThread = true)
    public void setRemoteRenderParams(JSONObject params){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        int  rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        if(params.containsKey("rotation")){
            rotation = params.getIntValue("rotation");
        }
        int  fillMode = 0;
        if(params.containsKey("fillMode")){
            fillMode = params.getIntValue("fillMode");
        }
        int  mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        if(params.containsKey("mirrorType")){
            mirrorType = params.getIntValue("mirrorType");
        }
        String userId = null;
        if(params.containsKey("userId")){
            userId = params.getString("userId");
        }
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if(params.containsKey("streamType")){
            streamType = params.getIntValue("streamType");
        }
        TRTCCloudDef.TRTCRenderParams  renderParams =  new TRTCCloudDef.TRTCRenderParams();
        renderParams.rotation = rotation;
        renderParams.fillMode = fillMode;
        renderParams.mirrorType = mirrorType;
        TRTCModule.trtcCloud.setRemoteRenderParams(userId,streamType,renderParams);
    }

    /**
     * The argument is split on commas and each piece gets its own download thread, so the callback
     * fires once per URL in whatever order the downloads finish. Callers should match replies by
     * their "url" field. An empty string still yields one piece, "", which fails in new URL and
     * produces one error reply. A null url throws before any thread starts.
     */
    @JSMethod
    public void downloadUrls(String url,JSCallback callback){
        List<String> urlList = Arrays.asList(url.split(","));
        for (String urlStr : urlList) {
            downFile(urlStr,callback);
        }
    }
    /**
     * Work happens on a new thread, and the result always goes back through mainHandler. Success
     * replies carry url and filePath. Any exception, including an unmounted storage card, ends in
     * one reply with url, code -1 and a message.
     */
    private void downFile(final String url,final JSCallback downloadCallback){
        new Thread() {
            @Override
            public void run() {
                try {
                    //判断上SD卡是否挂载
                    String state = Environment.getExternalStorageState();
                    // When storage is not mounted, the else branch throws an IOException that
                    // falls into the outer catch, so the caller gets the same error reply as for a
                    // network failure.
                    if(Environment.MEDIA_MOUNTED.equals(state)){
                        HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
                        // Only the connect timeout is set, and it is 500000 ms. No read timeout is
                        // set, so a stalled transfer can keep this thread blocked.
                        conn.setConnectTimeout(500000);
                        Log.e("TAG","conn"+conn.getInputStream());
                        // For an HTTP error status such as 404, HttpURLConnection throws from
                        // getInputStream, so the error reply is sent before any file is created.
                        InputStream inputStream=conn.getInputStream();
                        long downloadTime = System.currentTimeMillis();
                       // Creates a single Download directory under the external storage root. The
                       // returned File is not used, and mkdir just returns false when the
                       // directory already exists.
                       createSDDir("Download");
                        String fileName= url.substring(url.lastIndexOf("/")+1);
                        //获取的存储卡跟目录，和包路径有区别。
                        final File file=new File(Environment.getExternalStorageDirectory().getCanonicalFile()+"/Download/"+fileName);
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        BufferedInputStream bis=new BufferedInputStream(inputStream);
                        // Reads 1 KB at a time from inputStream and writes each chunk straight to
                        // the file.
                        byte[] buffer=new byte[1024];
                        int len;
                        // The streams are closed even when a read or write fails.
                        try {
                            while((len=inputStream.read(buffer))!=-1){
                                fileOutputStream.write(buffer,0, len);
                            }
                        } finally {
                            fileOutputStream.close();
                            bis.close();
                            inputStream.close();
                        }
                        // The stream has ended, with or without a Content-Length.
                        //下载完成
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("url",url);
                                    object.put("filePath",file.toString());
                                    if (null!=downloadCallback){
                                        downloadCallback.invokeAndKeepAlive(object);;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        throw new IOException("external storage is not mounted");
                    }
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("url",url);
                                object.put("code",-1);
                                object.put("message",e.toString());
                                if (null!=downloadCallback){
                                    downloadCallback.invokeAndKeepAlive(object);
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    });
                    e.printStackTrace();
                }

            }
        }.start();

    }
    /**
     * The whole config object is passed to TRTCModule.startAudioEffect, which does the parsing.
     */
    @JSMethod(uiThread = true)
    public void playAudioEffect(JSONObject config){
        TRTCModule.getInstance(mWXSDKInstance.getContext()).startAudioEffect(config);
    }
    /**
     * The path is passed on unchanged to TRTCModule.playBackgroundMusic.
     */
    @JSMethod
    public void playBGM(String path){
        TRTCModule.getInstance(mWXSDKInstance.getContext()).playBackgroundMusic(path);
    }
    /**
     * Goes through TRTCModule.setVideoMirror rather than the SDK field, with the boxed Boolean
     * passed on as given.
     */
    @JSMethod(uiThread = true)
    public void setVideoEncoderMirror(Boolean mirror){
        TRTCModule.getInstance(mWXSDKInstance.getContext()).setVideoMirror(mirror);
    }
    @JSMethod
    public void setRemoteViewRotation(String userId,int rotation){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setRemoteViewRotation(userId,rotation);
    }
    @JSMethod(uiThread = true)
    public void stopAllAudioEffects(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopAllAudioEffects();
    }
    @JSMethod(uiThread = true)
    public void pauseAudioEffect(int effectId){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.pauseAudioEffect(effectId);
    }
    @JSMethod(uiThread = true)
    public void resumeAudioEffect(int effectId){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.resumeAudioEffect(effectId);
    }
    @JSMethod(uiThread = true)
    public void stopAudioEffect(int effectId){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopAudioEffect(effectId);
    }
    @JSMethod(uiThread = true)
    public void setAllAudioEffectsVolume(int volume){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setAllAudioEffectsVolume(volume);
    }
    @JSMethod(uiThread = true)
    public void resumeBGM(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.resumeBGM();
    }
    @JSMethod(uiThread = true)
    public void stopBGM(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopBGM();
    }
    @JSMethod(uiThread = true)
    public void pauseBGM(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.pauseBGM();
    }
    @JSMethod(uiThread = true)
    public void setSystemVolumeType(int type){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setSystemVolumeType(type);
    }
    @JSMethod(uiThread = true)
    public void setAudioCaptureVolume(int volume){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setAudioCaptureVolume(volume);
    }
    @JSMethod(uiThread = true)
    public void setAudioPlayoutVolume(int volume){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setAudioPlayoutVolume(volume);
    }
    @JSMethod(uiThread = true)
    public void setAudioEffectVolume(int id,int volume){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setAudioEffectVolume(id,volume);
    }
    /**
     * uiThread = false lets Weex run this synchronously and hand the returned int straight back to
     * JavaScript. A method that returns a value needs this setting.
     */
    @JSMethod(uiThread = false)
    public int getAudioCaptureVolume(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        return TRTCModule.trtcCloud.getAudioCaptureVolume();
    }
    @JSMethod(uiThread = false)
    public int getAudioPlayoutVolume(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        return TRTCModule.trtcCloud.getAudioPlayoutVolume();
    }
    /**
     * Weex exposes the method under its Java name, so JavaScript must call setAuidoQuality with
     * this exact spelling, and renaming it changes the JS API.
     */
    @JSMethod(uiThread = true)
    public void setAuidoQuality(int quality){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setAudioQuality(quality);
    }
    @JSMethod(uiThread = true)
    public void setRemoteAudioVolume(String uid, final int volume){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setRemoteAudioVolume(uid,volume);
    }
    /**
     * The page context is passed to TRTCModule.startLocalRecording as well as being used to look
     * up the module.
     */
    @JSMethod(uiThread = true)
    public void startLocalRecording(JSONObject params,JSCallback callback){
        TRTCModule.getInstance(mWXSDKInstance.getContext()).startLocalRecording(mWXSDKInstance.getContext(),params,callback);
    }
    @JSMethod(uiThread = true)
    public void stopLocalRecording(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopLocalRecording();
    }
    /**
     * A missing "userId" leaves null, which is passed to the SDK as is. The stream type is read
     * from the key "type", not "streamType", and defaults to the big stream.
     */
    @JSMethod(uiThread = true)
    public void snapshotVideo(JSONObject param,final JSCallback callback){
        TRTCModule trtcModule = TRTCModule.getInstance(mWXSDKInstance.getContext());
        Context context = mWXSDKInstance.getContext();


        String userId = null;
        if (param.containsKey("userId")){
            userId = param.getString("userId");
        }
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (param.containsKey("type")){
            streamType = param.getIntValue("type");
        }
        // SnapshotListener receives the module, the context and the callback, so handling the
        // snapshot result and replying to JavaScript happen there.
        TRTCModule.trtcCloud.snapshotVideo(userId,streamType,new SnapshotListener(trtcModule,context,callback));
    }
    @JSMethod(uiThread = true)
    public void screenOn(JSCallback callback){
        // Both starting and stopping the screen activity are handled by TRTCModule. Only the
        // callback, and for start the context, are passed across.
        TRTCModule.getInstance(mWXSDKInstance.getContext()).startScreenActivity(mWXSDKInstance.getContext(),callback);
    }
    @JSMethod(uiThread = true)
    public void screenOff(JSCallback callback){
        TRTCModule.getInstance(mWXSDKInstance.getContext()).stopScreenActivities(callback);
    }
    /**
     * The string is forwarded to the SDK's ConnectOtherRoom exactly as JavaScript sent it.
     */
    @JSMethod(uiThread = true)
    public void connectOtherRoom(String param){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.ConnectOtherRoom(param);
    }
    @JSMethod(uiThread = true)
    public void disconnectOtherRoom(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.DisconnectOtherRoom();
    }
    @JSMethod(uiThread = true)
    public void destroySharedInstance(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        // Destroys the SDK's shared instance through TRTCCloud directly. TRTCModule is not told
        // about this here, and its static trtcCloud field is not cleared by this method.
        TRTCCloud.destroySharedInstance();
    }
    /**
     * config must not be null. A missing "preference" gives smooth-first quality of service. A key
     * that is present but null throws when getInteger's result is unboxed.
     */
    @JSMethod(uiThread = true)
    public void setNetworkQosParam(JSONObject config){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        int  preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        if(config.containsKey("preference")){
            preference = config.getInteger("preference");
        }
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = preference;
        TRTCModule.trtcCloud.setNetworkQosParam(qosParam);
    }
    /**
     * Defaults are resolution 108, 15 fps, 550 kbps and mode 1, which differ from the
     * screen-capture defaults. Adaptive resolution is left at the SDK's own default. For example,
     * {"videoBitrate":800} gives 108, 15 fps, 800 kbps and mode 1.
     */
    @JSMethod(uiThread = true)
    public void setVideoEncoderParam(JSONObject config){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        int videoResolution = 108;
        if(config.containsKey("videoResolution")){
            videoResolution = config.getInteger("videoResolution");
        }
        int videoFps = 15;
        if(config.containsKey("videoFps")){
            videoFps = config.getInteger("videoFps");
        }
        int videoBitrate = 550;
        if(config.containsKey("videoBitrate")){
            videoBitrate = config.getInteger("videoBitrate");
        }
        int resMode = 1;
        if(config.containsKey("resMode")){
            resMode = config.getInteger("resMode");
        }
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = videoResolution;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;
        encParam.videoResolutionMode = resMode;
        TRTCModule.trtcCloud.setVideoEncoderParam(encParam);
    }

    @JSMethod(uiThread = true)
    public void setVideoEncoderRotation(int rotation){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setVideoEncoderRotation(rotation);
    }

    @JSMethod(uiThread = true)
    public void setAudioRoute(int route){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.setAudioRoute(route);
    }
    @JSMethod
    public void sendSEIMsg(String data,int repeatCount){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        // getBytes uses the platform default charset, which is UTF-8 on Android. The SDK's return
        // value is not passed back to JavaScript.
        TRTCModule.trtcCloud.sendSEIMsg(data.getBytes(),repeatCount);
    }
    @JSMethod
    public void sendCustomCmdMsg(int cmdID,String data,boolean reliable,boolean ordered){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        // Like the SEI call, this encodes the string with the default charset and drops the SDK's
        // result. The reliable and ordered flags go through unchanged.
        TRTCModule.trtcCloud.sendCustomCmdMsg(cmdID,data.getBytes(),reliable,ordered);
    }
    @JSMethod(uiThread = true)
    public void startAudioRecording(JSONObject param, JSCallback callback){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        String filePath = "";
        // When storage is mounted, TRTCAudioDir is created with a single mkdir and a default path
        // is built from the current millisecond count. For example, 12345 gives
        // ".../TRTCAudioDir/12345.wav". The directory is created even when a "path" is supplied.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String saveDir = Environment.getExternalStorageDirectory().toString()
                    + "/TRTCAudioDir";
            File file = new File(saveDir);
            if (!file.exists()) {
                file.mkdir();
            }
            filePath = saveDir + "/" + System.currentTimeMillis()+".wav";
        }
        // A "path" key overrides the default. When storage is unmounted and no path is given, the
        // empty string goes to the SDK.
        if (param.containsKey("path")){
            filePath = param.getString("path");
        }
        TRTCCloudDef.TRTCAudioRecordingParams recordingParams = new TRTCCloudDef.TRTCAudioRecordingParams();
        recordingParams.filePath = filePath;
        // The SDK's int result is returned to JavaScript together with the path that was actually
        // used, so callers can both check the outcome and find the file.
        int code = TRTCModule.trtcCloud.startAudioRecording(recordingParams);
        JSONObject jsonRet = new JSONObject();
        jsonRet.put("path",filePath);
        jsonRet.put("code",code);
        if (null!=callback){
            callback.invokeAndKeepAlive(jsonRet);
        }
    }
    @JSMethod(uiThread = true)
    public void stopAudioRecording(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopAudioRecording();
    }
    @JSMethod(uiThread = true)
    public void stopPublishing(){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopPublishing();
    }
    @JSMethod(uiThread = true)
    public void stopRemoteSubStreamView(String uid){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        TRTCModule.trtcCloud.stopRemoteSubStreamView(uid);
    }
    /**
     * 开始播放背景音乐
     *
     * @param param 包含：
     * @param ID 音乐 ID，不同音乐请使用不同 ID 进行区分。
     * @param loopCount 背景音乐的循环播放次数。
     * @param path 音乐文件路径。
     * @param publish 播放的音乐是否要混入到 TRTC 的音频流中，默认混入。
     */
    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject param,final JSCallback callback){
        TRTCModule trtcModule = TRTCModule.getInstance(mWXSDKInstance.getContext());
        String path = "";
        if (param.containsKey("path")){
            path = param.getString("path");
        }
        int loopCount = 0;
        if (param.containsKey("loopCount")){
            loopCount = param.getIntValue("loopCount");
        }
        int id = 0;
        if (param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        boolean publish = true;
        if (param.containsKey("publish")){
            publish = param.getBooleanValue("publish");
        }
        TXAudioEffectManager.AudioMusicParam musicParam = new TXAudioEffectManager.AudioMusicParam(id,path);
        musicParam.loopCount = loopCount;
        musicParam.publish = publish;
        TRTCModule.trtcCloud.getAudioEffectManager().startPlayMusic(musicParam);
        // The observer is registered right after playback is requested and is keyed by the same
        // id. MusicPlayObserver holds the callback used to report playback events.
        TRTCModule.trtcCloud.getAudioEffectManager().setMusicObserver(id,new MusicPlayObserver(trtcModule,callback));
    }
    /**
     * 停止播放背景音乐。
     * @param ID 音乐 ID，指定某一首音乐。
     */
    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject param){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        // A missing ID defaults to 0, which is the same default startPlayMusic uses. So calls that
        // leave out the ID all act on the music started without one.
        int id = 0;
        if (param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        TRTCModule.trtcCloud.getAudioEffectManager().stopPlayMusic(id);
    }
    /**
     * 暂停播放背景音乐。
     * @param ID 音乐 ID，指定某一首音乐。
     */
    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject param){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        int id = 0;
        if (param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        TRTCModule.trtcCloud.getAudioEffectManager().pausePlayMusic(id);
    }
    /**
     * 恢复播放背景音乐。
     * @param ID 音乐 ID，指定某一首音乐。
     */
    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject param){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        int id = 0;
        if (param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        TRTCModule.trtcCloud.getAudioEffectManager().resumePlayMusic(id);
    }
    /**
     * 设置背景音乐远端音量大小
     *
     * @param param 包含：
     * @param ID     音乐 ID，指定某一首音乐。
     * @param volume 音量。
     */
    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject param){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        int id = 0;
        if (param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        // A missing volume means 0, not "unchanged". For example, {"ID":2} sets the publish volume
        // of music 2 to 0.
        int volume = 0;
        if (param.containsKey("volume")){
            volume = param.getIntValue("volume");
        }
        TRTCModule.trtcCloud.getAudioEffectManager().setMusicPublishVolume(id,volume);
    }
    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject param){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        int id = 0;
        if (param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        // Like the publish volume, a missing volume key sets the local playout volume of that
        // music to 0.
        int volume = 0;
        if (param.containsKey("volume")){
            volume = param.getIntValue("volume");
        }
        TRTCModule.trtcCloud.getAudioEffectManager().setMusicPlayoutVolume(id,volume);
    }
    /**
     * 设置全部背景音乐的音量
     * @param param 包含：
     * @param volume 音量。
     */
    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject param){
        TRTCModule.getInstance(mWXSDKInstance.getContext());
        // A missing volume sets every music track to 0.
        int volume = 0;
        if (param.containsKey("volume")){
            volume = param.getIntValue("volume");
        }
        TRTCModule.trtcCloud.getAudioEffectManager().setAllMusicVolume(volume);
    }
    @JSMethod(uiThread = true)
    public void checkPermission(int requestCode){
        // The page context is cast to Activity, so a page whose context is not an Activity throws
        // ClassCastException here before the permission check runs.
        UserSigGenerator.checkPermission((Activity)mWXSDKInstance.getContext(),requestCode);
    }
    public File createSDDir(String dirName)  {
        File dir = new File(Environment.getExternalStorageDirectory().toString()+ "/" + dirName);
        dir.mkdir();
        return dir;
    }
    /**
     * Releases nothing. The room, the SDK instance and any download threads still running carry on
     * after the page is destroyed.
     */
    @Override
    public void destroy() {

    }
}
