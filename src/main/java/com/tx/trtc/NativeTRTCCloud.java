/*
 * Bridges JavaScript calls from a Weex page to the TRTC real-time audio and video SDK on Android,
 * and sends results and SDK events back as fastjson objects. Most exposed methods read keys from a
 * JSONObject and fall back to a default when a key is absent. They then call the shared TRTCCloud
 * instance, one of its device, beauty or audio-effect managers, or TRTCModule, and answer once
 * through the given callback with a "type" field naming the method. Events flow the other way:
 * addListener installs CloudEventForwarder on the SDK and stores a JS callback, and each event
 * goes to whatever that field holds when the event arrives. Permission requests pair
 * requestPermission, which stores permissionCallback, with onRequestPermissionsResult, which
 * answers it. Downloads, snapshots and music playback reply later on kept-alive callbacks.
 */
package com.tx.trtc;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.trtc.bridge.LocalPreviewObserver;
import app.trtc.bridge.UpdateLocalViewObserver;
import app.trtc.bridge.RemoteViewObserver;
import app.trtc.bridge.RemoteViewUpdateObserver;
import app.trtc.bridge.TRTCModule;
import app.trtc.bridge.UserSigGenerator;

/**
 * Every method gets its Android context and Weex instance id from the inherited mWXSDKInstance, so
 * the module only works once Weex has attached it to a page instance.
 */
public class NativeTRTCCloud extends WXSDKEngine.DestroyableModule {
  /**
   * Holds the forwarder created by the most recent addListener call. Each call builds a new one
   * and hands it to the SDK through setListener, replacing the previous listener there.
   */
  private TRTCCloudListener mTRTCListener;  // TRTC 回调监听
  /**
   * Event sink set by addListener and cleared by removeListener. CloudEventForwarder reads this
   * field each time an event arrives, so clearing it stops delivery without detaching the SDK
   * listener.
   */
  private JSCallback callback;                  // 事件派发监听者
  private static final int RESULT_CODE_STARTAUDIO = 2;
  /**
   * Bound to the main looper so that downFile, which runs on its own worker thread, can deliver
   * its replies on the UI thread. Snapshot replies and SDK event replies do not go through this
   * handler.
   */
  public Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Written by requestPermission and read by onRequestPermissionsResult. A second request made
   * before the first result arrives overwrites it, so only the latest caller hears back.
   */
  public  JSCallback permissionCallback;


  /**
   * Takes two callbacks. jsCallback becomes the long-lived event sink, which CloudEventForwarder
   * calls with invokeAndKeepAlive for every later event. callback receives a single
   * acknowledgement. Calling this again replaces both the forwarder and the sink, so only the last
   * registered sink receives events.
   */
  @JSMethod(uiThread = true)
  public void addListener(JSCallback jsCallback, JSCallback callback) {
    //  保存事件的监听者，用于派发事件
    this.callback = jsCallback;
    //  声明 TRTC 回调监听
    mTRTCListener = new CloudEventForwarder();
    //  设置 TRTC 回调监听
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setListener(mTRTCListener);
    // Most methods here reply the same way: a one-shot invoke carrying {"type": "<method name>"},
    // sent right after the SDK call returns. The reply confirms that the call was made, not that
    // the SDK succeeded, and a null callback simply gets no reply.
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "addListener");
      callback.invoke(res);
    }
  }

  /**
   * Goes through TRTCModule's static trtcCloud rather than TRTCCloud.sharedInstance. When the keys
   * are absent, userId defaults to "" and streamType to the big-stream constant.
   */
  @JSMethod(uiThread = true)
  public void setRemoteVideoStreamType(JSONObject options, JSCallback callback) {
    // 确保共享实例已初始化
    TRTCModule.getInstance(mWXSDKInstance.getContext());
    String userId = options.containsKey("userId") ? options.getString("userId") : "";
    int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    // trtcCloud is a static on TRTCModule. It is read only after getInstance has run, which
    // is why the bare getInstance call above must stay before this line.
    TRTCModule.trtcCloud.setRemoteVideoStreamType(userId, streamType);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setRemoteVideoStreamType");
      callback.invoke(res);
    }
  }


  /**
   * Finds the component named by options.view inside this Weex instance and casts it to
   * TXPlayView, so the ref must name a component of that type. A LocalPreviewObserver carrying the
   * same arguments and the callback is set on the component's instance first. Preview starts here,
   * and the reply is sent, only when the host view is already a TXCloudVideoView; otherwise this
   * method returns with no SDK call and no reply.
   */
  @JSMethod(uiThread = true)
  public void startLocalPreview(JSONObject options, JSCallback callback) {
    TRTCModule manager = TRTCModule.getInstance(mWXSDKInstance.getContext());
    // Defaults to the front camera when the key is absent. The same value is passed both to the
    // observer and to the SDK call below.
    boolean frontCamera = options.containsKey("frontCamera") ? options.getBoolean("frontCamera") : true;
    String viewRef = options.containsKey("view") ? options.getString("view") : "";
    WXComponent component = (TXPlayView) WXSDKManager.getInstance().getWXRenderManager()
            .getWXComponent(mWXSDKInstance.getInstanceId(), viewRef);
    // The observer is set on every call, before the host-view check, whether or not the preview
    // starts below.
    component.getInstance().setComponentObserver(new LocalPreviewObserver(manager, mWXSDKInstance, viewRef, frontCamera, callback));
    if (component.getHostView() instanceof TXCloudVideoView) {
      TRTCCloud.sharedInstance(mWXSDKInstance.getContext())
              .startLocalPreview(frontCamera, (TXCloudVideoView) component.getHostView());
      if (null != callback) {
        JSONObject res = new JSONObject();
        res.put("type", "startLocalPreview");
        callback.invoke(res);
      }
    }
  }


  /**
   * Follows the same flow as startLocalPreview, but without the TXPlayView cast, so any component
   * type found for the ref is accepted. The SDK is told which remote user and stream type to draw
   * into the host view. userId defaults to "" and streamType to the big stream.
   */
  @JSMethod(uiThread = true)
  public void startRemoteView(JSONObject options, JSCallback callback) {
    TRTCModule manager = TRTCModule.getInstance(mWXSDKInstance.getContext());
    String userId = options.containsKey("userId") ? options.getString("userId") : "";
    int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    String viewRef = options.containsKey("view") ? options.getString("view") : "";
    WXComponent component = WXSDKManager.getInstance().getWXRenderManager()
            .getWXComponent(mWXSDKInstance.getInstanceId(), viewRef);
    component.getInstance().setComponentObserver(new RemoteViewObserver(manager, mWXSDKInstance, viewRef, userId, streamType, callback));
    if (component.getHostView() instanceof TXCloudVideoView) {
      TRTCCloud.sharedInstance(mWXSDKInstance.getContext())
              .startRemoteView(userId, streamType, (TXCloudVideoView) component.getHostView());
      if (null != callback) {
        JSONObject res = new JSONObject();
        res.put("type", "startRemoteView");
        callback.invoke(res);
      }
    }
  }

  /**
   * Takes no options and sends no reply. Like setRemoteVideoStreamType, it reaches the SDK through
   * TRTCModule.trtcCloud, so the getInstance call must stay in front of it.
   */
  @JSMethod(uiThread = true)
  public void stopLocalRecording() {
    // 确保共享实例已初始化
    TRTCModule.getInstance(mWXSDKInstance.getContext());
    TRTCModule.trtcCloud.stopLocalRecording();
  }

  /**
   * Moves the local preview to another view. It uses the same lookup and TXPlayView cast as
   * startLocalPreview, with an UpdateLocalViewObserver registered instead. The SDK call and the
   * reply happen only when the host view is already a TXCloudVideoView.
   */
  @JSMethod(uiThread = true)
  public void updateLocalView(JSONObject options, JSCallback callback) {
    TRTCModule manager = TRTCModule.getInstance(mWXSDKInstance.getContext());
    String viewRef = options.containsKey("view") ? options.getString("view") : "";
    WXComponent component = (TXPlayView) WXSDKManager.getInstance().getWXRenderManager()
            .getWXComponent(mWXSDKInstance.getInstanceId(), viewRef);
    component.getInstance().setComponentObserver(new UpdateLocalViewObserver(manager, mWXSDKInstance, viewRef, callback));
    if (component.getHostView() instanceof TXCloudVideoView) {
      TRTCCloud.sharedInstance(mWXSDKInstance.getContext())
              .updateLocalView((TXCloudVideoView) component.getHostView());
      if (null != callback) {
        JSONObject res = new JSONObject();
        res.put("type", "updateLocalView");
        callback.invoke(res);
      }
    }
  }


  /**
   * The remote counterpart of updateLocalView. It registers a RemoteViewUpdateObserver for the
   * same user and stream, then redirects that user's video to the host view only when it is
   * already a TXCloudVideoView. There is no TXPlayView cast here.
   */
  @JSMethod(uiThread = true)
  public void updateRemoteView(JSONObject options, JSCallback callback) {
    TRTCModule manager = TRTCModule.getInstance(mWXSDKInstance.getContext());
    String userId = options.containsKey("userId") ? options.getString("userId") : "";
    int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    String viewRef = options.containsKey("view") ? options.getString("view") : "";
    WXComponent component = WXSDKManager.getInstance().getWXRenderManager()
            .getWXComponent(mWXSDKInstance.getInstanceId(), viewRef);
    component.getInstance().setComponentObserver(new RemoteViewUpdateObserver(manager, mWXSDKInstance, viewRef, userId, streamType, callback));
    if (component.getHostView() instanceof TXCloudVideoView) {
      TRTCCloud.sharedInstance(mWXSDKInstance.getContext())
              .updateRemoteView(userId, streamType, (TXCloudVideoView) component.getHostView());
      if (null != callback) {
        JSONObject res = new JSONObject();
        res.put("type", "updateRemoteView");
        callback.invoke(res);
      }
    }
  }

  /**
   * Runs on its own plain thread, one thread per URL. The callback fires once the stream has ended,
   * with or without a Content-Length from the server. The target file is named after the part of
   * the URL after its last "/", so a URL ending in "/clip.mp3" is saved as "clip.mp3" and replaces
   * an existing file with that name. A failure, unmounted external storage included, is answered
   * with code -1 and the url.
   */
  private void downFile(final String url, final JSCallback callback) {
    new Thread() {
      @Override
      public void run() {
        try {
          // Storage state is checked before any network work, so no connection is opened when
          // storage is unavailable. The IOException thrown in the else branch reaches the same
          // catch as network errors.
          if (Environment.getExternalStorageState().equals(
                  Environment.MEDIA_MOUNTED)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 5 * 100000 is 500000 ms, about 8 minutes 20 seconds. It applies to the connect phase
            // of this connection only.
            conn.setConnectTimeout(5 * 100000);
            Log.e("TAG","conn"+conn.getInputStream());
            InputStream inputStream = conn.getInputStream();
            // Must run before the FileOutputStream is opened, because that constructor does not
            // create missing folders. If the Download folder still does not exist, the open throws
            // and the failure reply below is sent.
            createSDDir ( "Download" );//下载文件存放的目录
            final File targetFile = new File ( Environment.getExternalStorageDirectory ().getCanonicalFile () + "/Download/" + url.substring ( url.lastIndexOf ( "/" ) + 1 ));//新建一个文件
            final  FileOutputStream outputStream = new FileOutputStream(targetFile);//创建一个文件输出流来写入文件

            BufferedInputStream bis = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // Reads 1 KB chunks from the raw stream and writes each one to the file as it arrives.
            // The streams are closed even when a read or write fails.
            try {
              while ((bytesRead = inputStream.read(buffer)) != -1) {
                //分块读取，同时写入文件
                outputStream.write(buffer, 0, bytesRead);
              }
            } finally {
              outputStream.close();
              bis.close();inputStream.close();
            }
            // The reply carries the source url and the saved file path.
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                JSONObject data = new JSONObject();
                try {
                  data.put ( "url", url );
                  data.put ( "filePath", targetFile.toString () );
                  // invokeAndKeepAlive leaves the callback usable, so every URL started by one
                  // downloadUrls call can report through the same callback. The success payload
                  // has no "code" key; only failures carry one.
                  if (callback != null) {
                    callback.invokeAndKeepAlive ( data );
                  }
                } catch (JSONException e) {
                  e.printStackTrace ();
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
              JSONObject data = new JSONObject();
              try {
                data.put ( "url", url );
                data.put ( "code", -1 );
                data.put ( "message", e.toString () );
                if (callback != null) {
                  callback.invokeAndKeepAlive ( data );
                }
              } catch (JSONException jsonException) {
                jsonException.printStackTrace ();
              }
            }
          });
          e.printStackTrace ();
        }
      }
    }.start();
  }

  /**
   * Writes a snapshot bitmap to a new PNG in the app's external files directory on AsyncTask's
   * shared background executor, then reports the file path or a failure message. It is called only
   * from snapshotVideo's listener, and only with a non-null bitmap. The work happens off the
   * calling thread, so the reply always arrives after this method has returned.
   */
  private void saveSnapshot ( Context ctx, Bitmap bitmap, final JSCallback callback) {
    AsyncTask.execute (new Runnable() {
      @Override
      public void run() {
        String fileName = UUID.randomUUID ().toString ();
        // getExternalFilesDir(null) returns null when that storage is unavailable. In that case
        // the task ends here without calling the callback at all, so the caller hears nothing.
        File dir = ctx.getExternalFilesDir ( null );
        if (dir == null ) {
          return;
        }
        // A random UUID names each file, for example "<dir>/<uuid>.png", so successive snapshots
        // never overwrite one another.
        String path = dir + File.separator + fileName + ".png";
        File file = new File ( path );
        FileOutputStream fos = null;
        try {
          // The parent is the app's files directory itself, so mkdirs normally has nothing to
          // create. createNewFile runs only if the file is missing, which it always is for a fresh
          // UUID name.
          file.getParentFile ().mkdirs ();
          if (!file.exists ()) file.createNewFile ();
          fos = new FileOutputStream ( file );
          // PNG is lossless, so the quality argument 100 has no effect. The boolean result of
          // compress is not read; success is judged afterwards from the file on disk.
          bitmap.compress ( Bitmap.CompressFormat.PNG, 100, fos );
        } catch (IOException e) {
          e.printStackTrace ();
        } finally {
          // fos stays null when the stream could not be opened, and then there is nothing to flush
          // or close.
          if (fos != null) {
            try {
              fos.flush ();
              fos.close ();
            } catch (IOException e) {
              e.printStackTrace ();
            }
          }
        }
        JSONObject data = new JSONObject();
        // Success means the file exists and is non-empty. If compress wrote nothing, the empty
        // file created above remains and the failure message "截图失败" is sent without a path.
        if (file.exists () && file.length () > 0 ) {
          data.put ( "msg", "截图成功" );
          data.put ( "path", file.getAbsolutePath () );
        } else {
          data.put ( "msg", "截图失败" );
        }
        // Called on the background thread, not posted to mainHandler. callback must be non-null on
        // this path, and it is kept alive.
        callback.invokeAndKeepAlive ( data );
      }
    });

  }

  /**
   * Passes the request code to UserSigGenerator along with the page context cast to Activity, so
   * the page must be hosted in an Activity. No reply is sent.
   */
  @JSMethod(uiThread = true)
  public void checkPermission(int requestCode) {
    UserSigGenerator.checkPermission((Activity) mWXSDKInstance.getContext(), requestCode);
  }


  /**
   * The raw param string goes straight to ConnectOtherRoom. The outcome arrives later as an
   * onConnectOtherRoom event through CloudEventForwarder, if an event sink is set.
   */
  @JSMethod(uiThread = true)
  public void connectOtherRoom(JSONObject options, JSCallback callback) {
    String param = options.containsKey("param") ? options.getString("param") : "";
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).ConnectOtherRoom(param);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "connectOtherRoom");
      callback.invoke(res);
    }
  }

  /**
   * mkdir creates one level only, and its result is ignored, so the returned File may not exist.
   * dirName is appended after a "/" separator.
   */
  public File createSDDir(String dirName) {
    File dir = new File ( Environment.getExternalStorageDirectory ().toString () + "/" + dirName );
    dir.mkdir ();
    return dir;
  }


  @Override
  public void destroy() {
  }

  @JSMethod(uiThread = true)
  public void destroySharedInstance(JSONObject options, JSCallback callback) {
    TRTCCloud.destroySharedInstance();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "destroySharedInstance");
      callback.invoke(res);
    }
  }

  /**
   * The counterpart of connectOtherRoom. Its outcome comes back as an onDisConnectOtherRoom event
   * carrying code and message.
   */
  @JSMethod(uiThread = true)
  public void disconnectOtherRoom(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).DisconnectOtherRoom();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "disconnectOtherRoom");
      callback.invoke(res);
    }
  }

  /**
   * Not marked uiThread. The string is split on commas and each piece starts its own download
   * thread. "a,b" starts two downloads that report through the same callback in whatever order
   * they finish. Pieces are not trimmed, so "a, b" tries " b", and trailing empty pieces are
   * dropped by split.
   */
  @JSMethod
  public void downloadUrls(String urls, JSCallback callback) {
    for (final String url : Arrays.asList(urls.split(","))) {
      downFile(url , callback);
    }
  }

  /**
   * interval defaults to 100 when absent. Volume readings then arrive as onUserVoiceVolume events
   * on the listener set by addListener.
   */
  @JSMethod(uiThread = true)
  public void enableAudioVolumeEvaluation(JSONObject options, JSCallback callback) {
    int interval = options.containsKey("interval") ? options.getIntValue("interval") : 100;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).enableAudioVolumeEvaluation(interval);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "enableAudioVolumeEvaluation");
      callback.invoke(res);
    }
  }

  /**
   * Defaults to false, so an options object without "enable" turns auto focus off. The reply
   * echoes the applied value under "enable".
   */
  @JSMethod(uiThread = true)
  public void enableCameraAutoFocus(JSONObject options, JSCallback callback) {
    boolean enable = options.containsKey("enable") ? options.getBoolean("enable") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().enableCameraAutoFocus(enable);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("enable", enable);
      res.put("type", "enableCameraAutoFocus");
      callback.invoke(res);
    }
  }

  /**
   * Defaults to false, so omitting "enable" switches the torch off. The reply does not echo the
   * flag.
   */
  @JSMethod(uiThread = true)
  public void enableCameraTorch(JSONObject options, JSCallback callback) {
    boolean enable = options.containsKey("enable") ? options.getBoolean("enable") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().enableCameraTorch(enable);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "enableCameraTorch");
      callback.invoke(res);
    }
  }

  /**
   * Unlike the other enable methods, this defaults to true when "enable" is absent.
   */
  @JSMethod(uiThread = true)
  public void enableSharpnessEnhancement(JSONObject options, JSCallback callback) {
    boolean enable = options.containsKey("enable") ? options.getBoolean("enable") : true;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().enableSharpnessEnhancement(enable);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "enableSharpnessEnhancement");
      callback.invoke(res);
    }
  }

  /**
   * Routes through the audio effect manager. Omitting "enable" turns ear monitoring off.
   */
  @JSMethod(uiThread = true)
  public void enableVoiceEarMonitor(JSONObject options, JSCallback callback) {
    boolean enable = options.containsKey("enable") ? options.getBoolean("enable") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().enableVoiceEarMonitor(enable);
    // The reply echoes the applied flag.
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("enable", enable);
      res.put("type", "enableVoiceEarMonitor");
      callback.invoke(res);
    }
  }

  /**
   * Builds TRTCParams from options and asks the SDK to join a room. appId and roomId default to 0,
   * role to 20 and scene to 0. Keys that are present with non-null values override these defaults.
   */
  @JSMethod(uiThread = true)
  public void enterRoom(JSONObject options, JSCallback callback) {
    int appId = options.containsKey("appId") ? options.getInteger("appId") : 0;
    String appKey = options.containsKey("appKey") ? options.getString("appKey") : "";
    String userId = options.containsKey("userId") ? options.getString("userId") : "";
    String userSig = options.containsKey("userSig") ? options.getString("userSig") : "";
    // An explicit userSig wins. When it is absent or empty, one is generated locally from userId,
    // appId and appKey, so those three must be supplied in that case.
    if (userSig == null || userSig.isEmpty()) {
      userSig = UserSigGenerator.genUserSig(userId, appId, appKey);
    }
    int roomId = options.containsKey("roomId") ? options.getInteger("roomId") : 0; // 预先约定号
    String strRoomId = options.containsKey("strRoomId") ? options.getString("strRoomId") : "";
    String privateMapKey = options.containsKey("privateMapKey") ? options.getString("privateMapKey") : "";
    int role = 20;
    if (options.containsKey("role")) {
      role = options.getInteger("role");
    }
    String streamId = options.containsKey("streamId") ? options.getString("streamId") : "";
    String userDefineRecordId = options.containsKey("userDefineRecordId") ? options.getString("userDefineRecordId") : "";

    int scene = 0; // 对应应用场景 实时通话
    if (options.containsKey("scene")) {
      scene = options.getInteger("scene");
    }
    // The last constructor argument is fixed. strRoomId is always assigned, even when it was
    // absent. streamId and userDefineRecordId are set only when non-empty, so otherwise the params
    // keep their own defaults.
    TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams(appId, userId, userSig, roomId, privateMapKey, "");
    trtcParams.role = role;
    trtcParams.strRoomId = strRoomId;
    if (!streamId.equals("")) {
      trtcParams.streamId = streamId;
    }
    if (!userDefineRecordId.equals("")) {
      trtcParams.userDefineRecordId = userDefineRecordId;
    }

    // The reply only confirms that enterRoom was called. The real result arrives later as an
    // onEnterRoom event with its code, delivered only if addListener has set an event sink.
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).enterRoom(trtcParams, scene);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "enterRoom");
      callback.invoke(res);
    }
  }

  /**
   * Completion is reported separately as an onExitRoom event whose "code" carries the SDK's reason
   * value.
   */
  @JSMethod(uiThread = true)
  public void exitRoom(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).exitRoom();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "exitRoom");
      callback.invoke(res);
    }
  }


  /**
   * A synchronous getter. The value is only handed back through the callback, so the call has no
   * visible effect when the callback is null.
   */
  @JSMethod(uiThread = true)
  public void getAudioCaptureVolume(JSONObject options, JSCallback callback) {
    int volume = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioCaptureVolume();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("volume", volume);
      res.put("type", "getAudioCaptureVolume");
      callback.invoke(res);
    }
  }

  /**
   * Same shape as getAudioCaptureVolume, reading the playout volume instead. The value goes under
   * "volume".
   */
  @JSMethod(uiThread = true)
  public void getAudioPlayoutVolume(JSONObject options, JSCallback callback) {
    int volume = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioPlayoutVolume();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("volume", volume);
      res.put("type", "getAudioPlayoutVolume");
      callback.invoke(res);
    }
  }

  /**
   * Returns "" when external storage is not mounted. Otherwise it returns
   * "<external>/<dirName>/<millis>.wav" and creates that directory if needed. The millisecond timestamp
   * makes each call produce a new file name. context is not used.
   */
  public String getCacheAudioPath(Context context, String dirName) {
    String path = "";
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      path = Environment.getExternalStorageDirectory().toString() + "/" + dirName;
      File file = new File(path);
      if (!file.exists()) {
        file.mkdir();
      }
      // For example, with dirName "TRTCAudioDir" and a clock of 1000 ms, the result is "<storage
      // root>/TRTCAudioDir/1000.wav". mkdir creates only that last level.
      path = path + "/" + System.currentTimeMillis() + ".wav";
    }
    return path;
  }

  /**
   * The SDK's float maximum is returned under "ratio". Clients can use it to bound values passed
   * to setCameraZoomRatio.
   */
  @JSMethod(uiThread = true)
  public void getCameraZoomMaxRatio(JSONObject options, JSCallback callback) {
    float maxRatio = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().getCameraZoomMaxRatio();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("ratio", maxRatio);
      res.put("type", "getCameraZoomMaxRatio");
      callback.invoke(res);
    }
  }

  /**
   * The answer goes under "enable", the same key enableCameraAutoFocus echoes, so both replies
   * read the same way.
   */
  @JSMethod(uiThread = true)
  public void isAutoFocusEnabled(JSONObject options, JSCallback callback) {
    boolean enabled = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().isAutoFocusEnabled();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("enable", enabled);
      res.put("type", "isAutoFocusEnabled");
      callback.invoke(res);
    }
  }

  /**
   * "mute" defaults to false, so calling without it unmutes all remote audio.
   */
  @JSMethod(uiThread = true)
  public void muteAllRemoteAudio(JSONObject options, JSCallback callback) {
    boolean mute = options.containsKey("mute") ? options.getBoolean("mute") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteAllRemoteAudio(mute);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "muteAllRemoteAudio");
      callback.invoke(res);
    }
  }

  /**
   * Same default as muteAllRemoteAudio: without "mute", remote video streams are unmuted.
   */
  @JSMethod(uiThread = true)
  public void muteAllRemoteVideoStreams(JSONObject options, JSCallback callback) {
    boolean mute = options.containsKey("mute") ? options.getBoolean("mute") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteAllRemoteVideoStreams(mute);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "muteAllRemoteVideoStreams");
      callback.invoke(res);
    }
  }

  /**
   * Without "mute", local audio is unmuted.
   */
  @JSMethod(uiThread = true)
  public void muteLocalAudio(JSONObject options, JSCallback callback) {
    boolean mute = options.containsKey("mute") ? options.getBoolean("mute") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteLocalAudio(mute);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "muteLocalAudio");
      callback.invoke(res);
    }
  }

  /**
   * The stream type is passed first, then the flag, matching the SDK's argument order. Without
   * keys, the big stream is unmuted.
   */
  @JSMethod(uiThread = true)
  public void muteLocalVideo(JSONObject options, JSCallback callback) {
    boolean mute = options.containsKey("mute") ? options.getBoolean("mute") : false;
    int type = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteLocalVideo(type, mute);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "muteLocalVideo");
      callback.invoke(res);
    }
  }

  /**
   * Targets one remote user by userId. An absent "mute" unmutes that user.
   */
  @JSMethod(uiThread = true)
  public void muteRemoteAudio(JSONObject options, JSCallback callback) {
    String userId = options.containsKey("userId") ? options.getString("userId") : "";
    boolean mute = options.containsKey("mute") ? options.getBoolean("mute") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteRemoteAudio(userId, mute);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "muteRemoteAudio");
      callback.invoke(res);
    }
  }

  /**
   * Targets one user and stream type. The default is the big stream, unmuted.
   */
  @JSMethod(uiThread = true)
  public void muteRemoteVideoStream(JSONObject options, JSCallback callback) {
    String userId = options.containsKey("userId") ? options.getString("userId") : "";
    int type = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    boolean mute = options.containsKey("mute") ? options.getBoolean("mute") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteRemoteVideoStream(userId, type, mute);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "muteRemoteVideoStream");
      callback.invoke(res);
    }
  }

  /**
   * Only requestCode 123, the code requestPermission uses, fills the list with one {permission,
   * grantResult} per index. Any other code still delivers an empty list to permissionCallback. The two
   * arrays are walked in parallel and must have the same length.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The result list is built after the base class has handled the callback.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    final List<JSONObject> data = new ArrayList < JSONObject > ();
    // 权限请求结果
    if ( requestCode == 123) {
      for (int i = 0; i < permissions.length; i++) {
        JSONObject permissionsAndGrants = new JSONObject();
        permissionsAndGrants.put("permission", permissions[i]);
        permissionsAndGrants.put("grantResult", grantResults[i]);
        data.add(permissionsAndGrants);
      }
    }
    // Sent even when the list is empty, for example when the request code was not 123, and kept
    // alive. permissionCallback is null if requestPermission never ran on this module, and then
    // the result is dropped.
    if (null != this.permissionCallback) {
      this.permissionCallback.invokeAndKeepAlive(data);
    }
  }

  /**
   * id defaults to 0. It must match the id given to startPlayMusic for the same track.
   */
  @JSMethod(uiThread = true)
  public void pausePlayMusic(JSONObject options, JSCallback callback) {
    int id = options.containsKey("id") ? options.getIntValue("id") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().pausePlayMusic(id);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "pausePlayMusic");
      callback.invoke(res);
    }
  }

  /**
   * The reply is {"code": 0}, a fixed value, not an SDK result, and it has no "type" key. The
   * SDK's own notice comes later as onScreenCapturePaused.
   */
  @JSMethod(uiThread = true)
  public void pauseScreenCapture(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).pauseScreenCapture();
    JSONObject res = new JSONObject();
    try {
      res.put("code", 0);
      if (null != callback) {
        callback.invokeAndKeepAlive(res);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Clears only the event sink, and the acknowledgement still goes to callback. addListener must
   * be called again before events are delivered to JavaScript once more.
   */
  @JSMethod(uiThread = true)
  public void removeListener(JSCallback jsCallback, JSCallback callback) {
    this.callback = null;
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "removeListener");
      callback.invoke(res);
    }
  }

  /**
   * Stores callback as permissionCallback and translates the page's permission names into Android
   * permission strings. Names other than the two known ones are skipped. For example,
   * ["PERMISSION_AUDIO", "X"] becomes ["android.permission.RECORD_AUDIO"]. Duplicates pass through
   * unchanged, and an absent key gives an empty array, which is still sent as a request.
   */
  @JSMethod(uiThread = true)
  public void requestPermission(JSONObject options, JSCallback callback) {
    this.permissionCallback= callback;
    JSONArray permissions = options.containsKey("permission") ? options.getJSONArray("permission") : new JSONArray ();
    List<String> androidPermissions=new ArrayList<>();
    for (Object permission:permissions) {
      if (permission.equals ( "PERMISSION_AUDIO" )) {
          permission = "android.permission.RECORD_AUDIO";
      }else if (permission.equals ("PERMISSION_VIDEO")) {
          permission = "android.permission.CAMERA";
      }else{
        continue;
      }
      androidPermissions.add((String)permission);
    }
    String[] needPermissions = androidPermissions.toArray(new String[androidPermissions.size()]);
    // 123 is the code onRequestPermissionsResult checks, so the two must change together. The
    // context cast requires an Activity. No reply is sent from here; the answer comes from
    // onRequestPermissionsResult.
    ActivityCompat.requestPermissions ((Activity) mWXSDKInstance.getContext(), needPermissions, 123);
  }

  /**
   * The counterpart of pausePlayMusic for the same id, which defaults to 0.
   */
  @JSMethod(uiThread = true)
  public void resumePlayMusic(JSONObject options, JSCallback callback) {
    int id = options.containsKey("id") ? options.getIntValue("id") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().resumePlayMusic(id);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "resumePlayMusic");
      callback.invoke(res);
    }
  }

  /**
   * The same fixed {"code": 0} reply as pauseScreenCapture, with no "type" key. The SDK's notice
   * comes later as onScreenCaptureResumed.
   */
  @JSMethod(uiThread = true)
  public void resumeScreenCapture(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).resumeScreenCapture();
    JSONObject res = new JSONObject();
    try {
      res.put("code", 0);
      if (null != callback) {
        callback.invokeAndKeepAlive(res);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * Both screen calls delegate to TRTCModule, which receives the callback and any reply.
   */
  @JSMethod(uiThread = true)
  public void screenOff(JSCallback callback) {
    TRTCModule.getInstance(mWXSDKInstance.getContext()).stopScreenActivities(callback);
  }


  @JSMethod(uiThread = true)
  public void screenOn(JSCallback callback) {
    TRTCModule.getInstance(mWXSDKInstance.getContext()).startScreenActivity(mWXSDKInstance.getContext(), callback);
  }

  /**
   * Not marked uiThread. The text is encoded with getBytes, the platform default charset, and
   * onRecvCustomCmdMsg decodes with new String, the same default, so text survives the round trip.
   * cmd defaults to 0, and reliable and ordered default to false.
   */
  @JSMethod
  public void sendCustomCmdMsg(JSONObject options, JSCallback callback) {
    int cmdID = options.containsKey("cmd") ? options.getIntValue("cmd") : 0;
    String data = options.containsKey("data") ? options.getString("data") : "";
    boolean reliable = options.containsKey("reliable") ? options.getBoolean("reliable") : false;
    boolean ordered = options.containsKey("ordered") ? options.getBoolean("ordered") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).sendCustomCmdMsg(cmdID, data.getBytes(), reliable, ordered);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "sendCustomCmdMsg");
      callback.invoke(res);
    }
  }

  /**
   * Not marked uiThread. The data is encoded like sendCustomCmdMsg and arrives on the receiving
   * side as onRecvSEIMsg. repeatCount defaults to 1.
   */
  @JSMethod
  public void sendSEIMsg(JSONObject options, JSCallback callback) {
    String data = options.containsKey("data") ? options.getString("data") : "";
    int repeatCount = options.containsKey("repeatCount") ? options.getIntValue("repeatCount") : 1;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).sendSEIMsg(data.getBytes(), repeatCount);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "sendSEIMsg");
      callback.invoke(res);
    }
  }

  /**
   * Applies one volume to all music tracks at once. An absent "volume" sets it to 0.
   */
  @JSMethod(uiThread = true)
  public void setAllMusicVolume(JSONObject options, JSCallback callback) {
    int volume = options.containsKey("volume") ? options.getIntValue("volume") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setAllMusicVolume(volume);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setAllMusicVolume");
      callback.invoke(res);
    }
  }

  /**
   * getInteger is unboxed into an int here. An absent key sets capture volume to 0.
   */
  @JSMethod(uiThread = true)
  public void setAudioCaptureVolume(JSONObject options, JSCallback callback) {
    int volume = options.containsKey("volume") ? options.getInteger("volume") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioCaptureVolume(volume);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setAudioCaptureVolume");
      callback.invoke(res);
    }
  }

  /**
   * Same pattern as setAudioCaptureVolume for playout. The default is 0.
   */
  @JSMethod(uiThread = true)
  public void setAudioPlayoutVolume(JSONObject options, JSCallback callback) {
    int volume = options.containsKey("volume") ? options.getInteger("volume") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioPlayoutVolume(volume);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setAudioPlayoutVolume");
      callback.invoke(res);
    }
  }

  /**
   * The route value is passed to the SDK as given. The default is 0, and changes are reported
   * later as onAudioRouteChanged.
   */
  @JSMethod(uiThread = true)
  public void setAudioRoute(JSONObject options, JSCallback callback) {
    int route = options.containsKey("route") ? options.getInteger("route") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioRoute(route);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setAudioRoute");
      callback.invoke(res);
    }
  }

  /**
   * The level defaults to 0 when absent.
   */
  @JSMethod(uiThread = true)
  public void setBeautyLevel(JSONObject options, JSCallback callback) {
    int level = options.containsKey("level") ? options.getIntValue("level") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyLevel(level);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setBeautyLevel");
      callback.invoke(res);
    }
  }

  /**
   * The style number is passed through unchanged. The default is 0.
   */
  @JSMethod(uiThread = true)
  public void setBeautyStyle(JSONObject options, JSCallback callback) {
    int style = options.containsKey("style") ? options.getIntValue("style") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyStyle(style);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setBeautyStyle");
      callback.invoke(res);
    }
  }

  /**
   * x and y are integers, defaulting to 0 each. Fractions are not accepted as such.
   */
  @JSMethod(uiThread = true)
  public void setCameraFocusPosition(JSONObject options, JSCallback callback) {
    int x = options.containsKey("x") ? options.getIntValue("x") : 0;
    int y = options.containsKey("y") ? options.getIntValue("y") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().setCameraFocusPosition(x, y);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setCameraFocusPosition");
      callback.invoke(res);
    }
  }

  /**
   * The ratio is read as an int, default 1. The reply echoes the parsed ratio, so the client can
   * see what was applied.
   */
  @JSMethod(uiThread = true)
  public void setCameraZoomRatio(JSONObject options, JSCallback callback) {
    int ratio = options.containsKey("ratio") ? options.getIntValue("ratio") : 1;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().setCameraZoomRatio(ratio);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("ratio", ratio);
      res.put("type", "setCameraZoomRatio");
      callback.invoke(res);
    }
  }

  /**
   * Both flags default to true, so calling without keys turns automatic receiving on for audio and
   * video.
   */
  @JSMethod(uiThread = true)
  public void setDefaultStreamRecvMode(JSONObject options, JSCallback callback) {
    boolean autoRecvAudio = options.containsKey("autoRecvAudio") ? options.getBoolean("autoRecvAudio") : true;
    boolean autoRecvVideo = options.containsKey("autoRecvVideo") ? options.getBoolean("autoRecvVideo") : true;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setDefaultStreamRecvMode");
      callback.invoke(res);
    }
  }

  /**
   * The filter is loaded from the app's assets, not from a file path. If opening fails, the
   * IOException is printed, the filter stays as it was, and the reply is still sent as if it had
   * been applied.
   */
  @JSMethod(uiThread = true)
  public void setFilter(JSONObject options, JSCallback callback) {
    String filterPath = options.containsKey("filter") ? options.getString("filter") : "";
    AssetManager assetManager = mWXSDKInstance.getContext().getAssets();
    try{
      InputStream filterStream = assetManager.open(filterPath);
      Bitmap bmp= BitmapFactory.decodeStream(filterStream);
      filterStream.close();
      TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilter(bmp);
    }catch (IOException e){
      e.printStackTrace();
    }
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setFilter");
      callback.invoke(res);
    }
  }

  /**
   * Strength is a float. When the key is absent it defaults to 0.5.
   */
  @JSMethod(uiThread = true)
  public void setFilterStrength(JSONObject options, JSCallback callback) {
    float strength = options.containsKey("strength") ? options.getFloat("strength") : 0.5f;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilterStrength(strength);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setFilterStrength");
      callback.invoke(res);
    }
  }

  /**
   * The mode is read from the key "model". A client sending "mode" gets the default 0.
   */
  @JSMethod(uiThread = true)
  public void setGSensorMode(JSONObject options, JSCallback callback) {
    int mode = options.containsKey("model") ? options.getIntValue("model") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setGSensorMode(mode);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setGSensorMode");
      callback.invoke(res);
    }
  }

  /**
   * rotation defaults to the SDK's 0-degree constant, fillMode to 0, and mirrorType to the SDK's
   * auto constant. All three are always set on a fresh TRTCRenderParams.
   */
  @JSMethod(uiThread = true)
  public void setLocalRenderParams(JSONObject options, JSCallback callback) {
    int rotation = options.containsKey("rotation") ? options.getIntValue("rotation") : TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
    int fillMode = options.containsKey("fillMode") ? options.getIntValue("fillMode") : 0;
    int mirrorType = options.containsKey("mirrorType") ? options.getIntValue("mirrorType") : TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;

    TRTCCloudDef.TRTCRenderParams param = new TRTCCloudDef.TRTCRenderParams();
    param.rotation = rotation;
    param.fillMode = fillMode;
    param.mirrorType = mirrorType;

    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setLocalRenderParams(param);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setLocalRenderParams");
      callback.invoke(res);
    }
  }

  /**
   * pitch is a float defaulting to 0.0, applied to the track with the given id, which defaults to
   * 0.
   */
  @JSMethod(uiThread = true)
  public void setMusicPitch(JSONObject options, JSCallback callback) {
    int id = options.containsKey("id") ? options.getIntValue("id") : 0;
    float pitch = options.containsKey("pitch") ? options.getFloat("pitch") : 0.0f;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicPitch(id, pitch);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setMusicPitch");
      callback.invoke(res);
    }
  }

  /**
   * Sets the local playout volume for one music id. Both values default to 0.
   */
  @JSMethod(uiThread = true)
  public void setMusicPlayoutVolume(JSONObject options, JSCallback callback) {
    int id = options.containsKey("id") ? options.getIntValue("id") : 0;
    int volume = options.containsKey("volume") ? options.getIntValue("volume") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicPlayoutVolume(id, volume);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setMusicPlayoutVolume");
      callback.invoke(res);
    }
  }

  /**
   * Sets the published volume for one music id, separately from playout. Both default to 0.
   */
  @JSMethod(uiThread = true)
  public void setMusicPublishVolume(JSONObject options, JSCallback callback) {
    int id = options.containsKey("id") ? options.getIntValue("id") : 0;
    int volume = options.containsKey("volume") ? options.getIntValue("volume") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicPublishVolume(id, volume);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setMusicPublishVolume");
      callback.invoke(res);
    }
  }

  /**
   * speedRate is read as an int. Both it and id default to 0.
   */
  @JSMethod(uiThread = true)
  public void setMusicSpeedRate(JSONObject options, JSCallback callback) {
    int id = options.containsKey("id") ? options.getIntValue("id") : 0;
    int speedRate = options.containsKey("speedRate") ? options.getIntValue("speedRate") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicSpeedRate(id, speedRate);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setMusicSpeedRate");
      callback.invoke(res);
    }
  }

  /**
   * When "preference" is absent, the smooth-preference constant is used. Only this one field of
   * the QoS params is set.
   */
  @JSMethod(uiThread = true)
  public void setNetworkQosParam(JSONObject options, JSCallback callback) {
    int preference = options.containsKey("preference") ? options.getInteger("preference") : TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
    TRTCCloudDef.TRTCNetworkQosParam param = new TRTCCloudDef.TRTCNetworkQosParam();
    param.preference = preference;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setNetworkQosParam(param);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setNetworkQosParam");
      callback.invoke(res);
    }
  }

  /**
   * Per-user playout volume. An absent "volume" sets it to 0.
   */
  @JSMethod(uiThread = true)
  public void setRemoteAudioVolume(JSONObject options, JSCallback callback) {
    String userId = options.containsKey("userId") ? options.getString("userId") : "";
    int volume = options.containsKey("volume") ? options.getInteger("volume") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setRemoteAudioVolume(userId, volume);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setRemoteAudioVolume");
      callback.invoke(res);
    }
  }

  /**
   * Same defaults as setLocalRenderParams plus a user and a stream type. Here userId defaults to
   * null rather than "", and null is passed to the SDK as is.
   */
  @JSMethod(uiThread = true)
  public void setRemoteRenderParams(JSONObject options, JSCallback callback) {
    int rotation = options.containsKey("rotation") ? options.getIntValue("rotation") : TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
    int fillMode = options.containsKey("fillMode") ? options.getIntValue("fillMode") : 0;
    int mirrorType = options.containsKey("mirrorType") ? options.getIntValue("mirrorType") : TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
    String userId = options.containsKey("userId") ? options.getString("userId") : null;
    int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;

    TRTCCloudDef.TRTCRenderParams param = new TRTCCloudDef.TRTCRenderParams();
    param.rotation = rotation;
    param.fillMode = fillMode;
    param.mirrorType = mirrorType;

    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setRemoteRenderParams(userId, streamType, param);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setRemoteRenderParams");
      callback.invoke(res);
    }
  }

  /**
   * The level defaults to 0.
   */
  @JSMethod(uiThread = true)
  public void setRuddyLevel(JSONObject options, JSCallback callback) {
    int level = options.containsKey("level") ? options.getIntValue("level") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setRuddyLevel(level);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setRuddyLevel");
      callback.invoke(res);
    }
  }

  /**
   * The defaults are resolution 108, 15 fps, bitrate 550 and resolution mode 1, the same values
   * setVideoEncoderParam uses. Here they are applied to the sub stream.
   */
  @JSMethod(uiThread = true)
  public void setSubStreamEncoderParam(JSONObject options, JSCallback callback) {
    int videoResolution = options.containsKey("videoResolution") ? options.getInteger("videoResolution") : 108;
    int videoFps = options.containsKey("videoFps") ? options.getInteger("videoFps") : 15;
    int videoBitrate = options.containsKey("videoBitrate") ? options.getInteger("videoBitrate") : 550;
    int resMode = options.containsKey("resMode") ? options.getInteger("resMode") : 1;

    TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
    param.videoResolution = videoResolution;
    param.videoFps = videoFps;
    param.videoBitrate = videoBitrate;
    param.videoResolutionMode = resMode;

    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setSubStreamEncoderParam(param);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setSubStreamEncoderParam");
      callback.invoke(res);
    }
  }

  /**
   * The type defaults to 0 and is passed through unchanged.
   */
  @JSMethod(uiThread = true)
  public void setSystemVolumeType(JSONObject options, JSCallback callback) {
    int type = options.containsKey("type") ? options.getIntValue("type") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setSystemVolumeType(type);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setSystemVolumeType");
      callback.invoke(res);
    }
  }

  /**
   * Defaults to false, so an empty options object turns encoder mirroring off.
   */
  @JSMethod(uiThread = true)
  public void setVideoEncoderMirror(JSONObject options, JSCallback callback) {
    boolean mirror = options.containsKey("mirror") ? options.getBoolean("mirror") : false;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setVideoEncoderMirror(mirror);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setVideoEncoderMirror");
      callback.invoke(res);
    }
  }

  /**
   * The main-stream twin of setSubStreamEncoderParam, with identical defaults and field mapping.
   */
  @JSMethod(uiThread = true)
  public void setVideoEncoderParam(JSONObject options, JSCallback callback) {
    int videoResolution = options.containsKey("videoResolution") ? options.getInteger("videoResolution") : 108;
    int videoFps = options.containsKey("videoFps") ? options.getInteger("videoFps") : 15;
    int videoBitrate = options.containsKey("videoBitrate") ? options.getInteger("videoBitrate") : 550;
    int resMode = options.containsKey("resMode") ? options.getInteger("resMode") : 1;

    TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
    param.videoResolution = videoResolution;
    param.videoFps = videoFps;
    param.videoBitrate = videoBitrate;
    param.videoResolutionMode = resMode;

    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setVideoEncoderParam(param);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setVideoEncoderParam");
      callback.invoke(res);
    }
  }

  /**
   * Defaults to the SDK's 0-degree rotation constant.
   */
  @JSMethod(uiThread = true)
  public void setVideoEncoderRotation(JSONObject options, JSCallback callback) {
    int rotation = options.containsKey("rotation") ? options.getIntValue("rotation") : TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setVideoEncoderRotation(rotation);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setVideoEncoderRotation");
      callback.invoke(res);
    }
  }

  /**
   * Maps the integer 0 to 11 onto the matching enum constant. Any other number leaves the preset
   * TXLiveVoiceChangerType_0, so 12 or -1 behaves like 0.
   */
  @JSMethod(uiThread = true)
  public void setVoiceChangerType(JSONObject options, JSCallback callback) {
    int type = options.containsKey("type") ? options.getIntValue("type") : 0;
    TXAudioEffectManager.TXVoiceChangerType voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
    switch (type) {
      case 0:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
        break;
      case 1:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1;
        break;
      case 2:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_2;
        break;
      case 3:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3;
        break;
      case 4:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_4;
        break;
      case 5:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_5;
        break;
      case 6:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_6;
        break;
      case 7:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_7;;
        break;
      case 8:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_8;
        break;
      case 9:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_9;
        break;
      case 10:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_10;
        break;
      case 11:
        voiceType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11;
        break;
    }
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setVoiceChangerType(voiceType);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setVoiceChangerType");
      callback.invoke(res);
    }
  }

  /**
   * The volume defaults to 100 when absent.
   */
  @JSMethod(uiThread = true)
  public void setVoiceEarMonitorVolume(JSONObject options, JSCallback callback) {
    int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setVoiceEarMonitorVolume(volume);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setVoiceEarMonitorVolume");
      callback.invoke(res);
    }
  }

  /**
   * Maps 0 to 7 onto the reverb enum in the same way. Out-of-range values fall back to
   * TXLiveVoiceReverbType_0.
   */
  @JSMethod(uiThread = true)
  public void setVoiceReverbType(JSONObject options, JSCallback callback) {
    int type = options.containsKey("type") ? options.getIntValue("type") : 0;
    TXAudioEffectManager.TXVoiceReverbType reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
    switch (type) {
      case 0:
        reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
        break;
      case 1:
        reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1;
        break;
      case 2:
        reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2;
        break;
      case 3:
        reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3;
        break;
      case 4:
        reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4;
        break;
      case 5:
        reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5;
        break;
      case 6:
        reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6;
        break;
      case 7:
        reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7;
        break;
    }
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setVoiceReverbType(reverbType);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setVoiceReverbType");
      callback.invoke(res);
    }
  }

  /**
   * The watermark image comes from the app's assets. A missing asset is printed and skipped, yet
   * the reply is still sent. x, y and width default to 0.
   */
  @JSMethod(uiThread = true)
  public void setWatermark(JSONObject options, JSCallback callback) {
    String watermarkPath = options.containsKey("waterMark") ? options.getString("waterMark") : "";
    int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    float x = options.containsKey("x") ? options.getFloat("x") : 0;
    float y = options.containsKey("y") ? options.getFloat("y") : 0;
    float width = options.containsKey("width") ? options.getFloat("width") : 0;

    AssetManager assetManager = mWXSDKInstance.getContext().getAssets();
    try{
      InputStream watermarkStream = assetManager.open(watermarkPath);
      Bitmap bmp= BitmapFactory.decodeStream(watermarkStream);
      watermarkStream.close();
      TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setWatermark(bmp, streamType, x, y, width);
    }catch (IOException e){
      e.printStackTrace();
    }

    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setWatermark");
      callback.invoke(res);
    }
  }

  /**
   * The level defaults to 0.
   */
  @JSMethod(uiThread = true)
  public void setWhitenessLevel(JSONObject options, JSCallback callback) {
    int level = options.containsKey("level") ? options.getIntValue("level") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setWhitenessLevel(level);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "setWhitenessLevel");
      callback.invoke(res);
    }
  }

  /**
   * A null bitmap replies "截图失败" at once. Otherwise the bitmap is saved in the background and the
   * result comes from saveSnapshot. The callback must be non-null on both paths and is kept
   * alive, and the reply arrives asynchronously, not from this method.
   */
  @JSMethod(uiThread = true)
  public void snapshotVideo(JSONObject options, JSCallback callback) {
    // userId stays null when the key is absent and is passed to the SDK unchanged. The stream type
    // is read from the key "type".
    String userId = options.containsKey("userId") ? options.getString("userId") : null;
    int type = options.containsKey("type") ? options.getIntValue("type") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).snapshotVideo(userId, type, new TRTCCloudListener.TRTCSnapshotListener() {
      @Override
      public void onSnapshotComplete(Bitmap bitmap) {
        if (bitmap != null) {
          saveSnapshot(mWXSDKInstance.getContext(), bitmap, callback);

        }else {
          JSONObject res = new JSONObject();
          res.put("msg", "截图失败" );
          callback.invokeAndKeepAlive(res);

        }

      }
    });

  }

  /**
   * options.path overrides the default. The default is computed first in every case, so
   * getCacheAudioPath may create its folder even when a path is supplied. The reply is kept alive
   * and carries the path used along with the SDK's start result under "code".
   */
  @JSMethod(uiThread = true)
  public void startAudioRecording(JSONObject options, JSCallback callback) {
    String path = getCacheAudioPath(mWXSDKInstance.getContext(), "TRTCAudioDir");
    if(options.containsKey("path")){
      path = options.getString("path");
    }
    TRTCCloudDef.TRTCAudioRecordingParams params = new TRTCCloudDef.TRTCAudioRecordingParams();
    params.filePath = path;
    int resultCode = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startAudioRecording(params);

      JSONObject json = new JSONObject();
      json.put("path", path);
      json.put("code", resultCode);
    if (null != callback) {
      callback.invokeAndKeepAlive(json);
    }
  }


  /**
   * quality defaults to 2 and is passed through unchanged.
   */
  @JSMethod(uiThread = true)
  public void startLocalAudio(JSONObject options, JSCallback callback) {
    int quality = options.containsKey("quality") ? options.getIntValue("quality") : 2;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startLocalAudio(quality);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "startLocalAudio");
      callback.invoke(res);
    }
  }

  /**
   * All option parsing and replies for recording are handled inside TRTCModule.
   */
  @JSMethod(uiThread = true)
  public void startLocalRecording(JSONObject options, JSCallback callback) {
    TRTCModule.getInstance(mWXSDKInstance.getContext()).startLocalRecording(mWXSDKInstance.getContext(), options, callback);
  }



  /**
   * There is no immediate reply. The callback receives only the music observer's events, each kept
   * alive. loopCount defaults to 0, id to 0, and publish to true; getBooleanValue gives a
   * primitive here, unlike the other flags.
   */
  @JSMethod(uiThread = true)
  public void startPlayMusic(JSONObject options, JSCallback callback) {
    String path = options.containsKey("path") ? options.getString("path") : "";
    int loopCount =  options.containsKey("loopCount") ? options.getIntValue("loopCount") : 0;
    int id =  options.containsKey("id") ? options.getIntValue("id") :0;
    boolean publish =  options.containsKey("publish") ? options.getBooleanValue("publish") :true;
    TXAudioEffectManager.AudioMusicParam params = new TXAudioEffectManager.AudioMusicParam(id,path);
    params.loopCount=loopCount;
    params.publish=publish;

    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().startPlayMusic(params);
    // The observer is registered for this id after playback has been requested. Every progress
    // tick, as well as the start and completion events, reuses the same callback.
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicObserver(id, new TXAudioEffectManager.TXMusicPlayObserver() {
      @Override
      public void onComplete(int musicId, int errCode) {
        JSONObject json = new JSONObject();
        try {
        json.put("type", "onComplete");
        json.put("code", errCode);
          if (null != callback) {
            callback.invokeAndKeepAlive(json);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onPlayProgress(int musicId, long elapsed, long durationMs) {
        JSONObject json = new JSONObject();
        try {
          json.put("type", "onProgress");
          json.put("progressMS", elapsed);
          json.put("durationMS", durationMs);
          if (null != callback) {
            callback.invokeAndKeepAlive(json);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onStart(int musicId, int errCode) {
        JSONObject json = new JSONObject();
        try {
          json.put("type", "onStart");
          json.put("code", errCode);
          if (null != callback) {
            callback.invokeAndKeepAlive(json);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }

    });
  }

  /**
   * appId and bizId default to 0, and url to "". All three are copied into a fresh
   * TRTCPublishCDNParam.
   */
  @JSMethod(uiThread = true)
  public void startPublishCDNStream(JSONObject options, JSCallback callback) {
    int appId = options.containsKey("appId") ? options.getIntValue("appId") : 0;
    int bizId = options.containsKey("bizId") ? options.getIntValue("bizId") : 0;
    String streamUrl = options.containsKey("url") ? options.getString("url") : "";

    TRTCCloudDef.TRTCPublishCDNParam param = new TRTCCloudDef.TRTCPublishCDNParam ();
    param.appId = appId;
    param.bizId = bizId;
    param.url = streamUrl;

    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startPublishCDNStream(param);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "startPublishCDNStream");
      callback.invoke(res);
    }
  }


  /**
   * streamId defaults to "" and the stream type to the big stream.
   */
  @JSMethod(uiThread = true)
  public void startPublishing(JSONObject options, JSCallback callback) {
    String streamId = options.containsKey("streamId") ? options.getString("streamId") : "";
    int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;

    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startPublishing(streamId, streamType);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "startPublishing");
      callback.invoke(res);
    }
  }


  /**
   * Encoder defaults are resolution 112, resolution mode 1, 10 fps, bitrate 1500 and no adjustable
   * resolution. The share parameters are left at their defaults. The reply is the fixed {"code":
   * 0, "type": "startScreenCapture"}, kept alive, and the SDK's own start notice comes as
   * onScreenCaptureStarted.
   */
  @JSMethod(uiThread = true)
  public void startScreenCapture(JSONObject options, JSCallback callback) {
    Boolean enableAdjustRes = options != null && options.containsKey("enableAdjustRes") ? options.getBoolean("enableAdjustRes") : Boolean.FALSE;
    int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    int videoResolution = options.containsKey("videoResolution") ? options.getInteger("videoResolution") : 112;
    int resMode = options.containsKey("resMode") ? options.getInteger("resMode") : 1;
    int videoFps = options.containsKey("videoFps") ? options.getInteger("videoFps") : 10;
    int videoBitrate = options.containsKey("videoBitrate") ? options.getInteger("videoBitrate") : 1500;

    TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
    param.enableAdjustRes = enableAdjustRes;
    param.videoResolution = videoResolution;
    param.videoResolutionMode = resMode;
    param.videoFps = videoFps;
    param.videoBitrate = videoBitrate;
    TRTCCloudDef.TRTCScreenShareParams shareParams = new TRTCCloudDef.TRTCScreenShareParams();
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startScreenCapture(streamType, param, shareParams);

    JSONObject res = new JSONObject();
    try {
      res.put("code", 0);
      res.put("type", "startScreenCapture");
      if (null != callback) {
        callback.invokeAndKeepAlive(res);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * Stops every remote view at once, regardless of user or stream.
   */
  @JSMethod(uiThread = true)
  public void stopAllRemoteView(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAllRemoteView();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "stopAllRemoteView");
      callback.invoke(res);
    }
  }

  /**
   * Stops the recording begun by startAudioRecording. The file path was already reported when
   * recording started.
   */
  @JSMethod(uiThread = true)
  public void stopAudioRecording(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAudioRecording();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "stopAudioRecording");
      callback.invoke(res);
    }
  }

  @JSMethod(uiThread = true)
  public void stopLocalAudio(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopLocalAudio();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "stopLocalAudio");
      callback.invoke(res);
    }
  }


  /**
   * The preview stops in the SDK. The observer set by startLocalPreview is not cleared here.
   */
  @JSMethod(uiThread = true)
  public void stopLocalPreview(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopLocalPreview();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "stopLocalPreview");
      callback.invoke(res);
    }

  }

  /**
   * id defaults to 0 and must match the id used in startPlayMusic.
   */
  @JSMethod(uiThread = true)
  public void stopPlayMusic(JSONObject options, JSCallback callback) {
    int id = options.containsKey("id") ? options.getIntValue("id") : 0;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().stopPlayMusic(id);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "stopPlayMusic");
      callback.invoke(res);
    }
  }

  @JSMethod(uiThread = true)
  public void stopPublishCDNStream(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopPublishCDNStream();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "stopPublishCDNStream");
      callback.invoke(res);
    }
  }


  @JSMethod(uiThread = true)
  public void stopPublishing(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopPublishing();
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "stopPublishing");
      callback.invoke(res);
    }
  }


  @JSMethod(uiThread = true)
  public void stopRemoteView(JSONObject options, JSCallback callback) {
    String userId = options.containsKey("userId") ? options.getString("userId") : "";
    int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;

    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopRemoteView(userId, streamType);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "stopRemoteView");
      callback.invoke(res);
    }
  }


  /**
   * Same fixed, kept-alive {"code": 0} reply as startScreenCapture, this time with "type" set to
   * "stopScreenCapture".
   */
  @JSMethod(uiThread = true)
  public void stopScreenCapture(JSONObject options, JSCallback callback) {
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopScreenCapture();
    JSONObject res = new JSONObject();
    try {
      res.put("code", 0);
      res.put("type", "stopScreenCapture");
      if (null != callback) {
        callback.invokeAndKeepAlive(res);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * Defaults to the front camera when "frontCamera" is absent.
   */
  @JSMethod(uiThread = true)
  public void switchCamera(JSONObject options, JSCallback callback) {
    boolean frontCamera = options.containsKey("frontCamera") ? options.getBoolean("frontCamera"): true;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().switchCamera(frontCamera);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "switchCamera");
      callback.invoke(res);
    }
  }

  /**
   * Defaults to 20, the same role enterRoom uses when none is given. The result arrives later as
   * onSwitchRole.
   */
  @JSMethod(uiThread = true)
  public void switchRole(JSONObject options, JSCallback callback) {
    int role  = options.containsKey("role") ? options.getIntValue("role") : 20;
    TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).switchRole(role);
    if (null != callback) {
      JSONObject res = new JSONObject();
      res.put("type", "switchRole");
      callback.invoke(res);
    }
  }


  /**
   * An inner class, so every handler reads the outer callback field at the moment the event fires,
   * and clearing that field mutes all of them at once. Each handler builds a JSONObject whose
   * "type" names the event and sends it with invokeAndKeepAlive, called directly on the thread the
   * SDK delivers on, not posted through mainHandler.
   */
  public class CloudEventForwarder extends TRTCCloudListener {
    @Override
    public void onAudioRouteChanged(int newRoute, int oldRoute) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onAudioRouteChanged");
        json.put("route", newRoute);
        json.put("fromRoute", oldRoute);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onCameraDidReady() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onCameraDidReady");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * userId, code and message are copied as given, so a failed connection arrives with its code
     * and message.
     */
    @Override
    public void onConnectOtherRoom(String userId, int code, String message) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onConnectOtherRoom");
        json.put("userId", userId);
        json.put("code", code);
        json.put("message", message);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onConnectionLost() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onConnectionLost");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onConnectionRecovery() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onConnectionRecovery");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onDisConnectOtherRoom(int code, String message) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onDisConnectOtherRoom");
        json.put("code", code);
        json.put("message", message);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * result is a long and goes under "code", giving the client the SDK's result value for the
     * join.
     */
    @Override
    public void onEnterRoom(long result) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onEnterRoom");
        json.put("code", result);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * The type here is "error", not "onError", unlike the other handlers, so clients must match on
     * that exact string.
     */
    @Override
    public void onError(int errCode, String errMsg, Bundle bundle) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "error");
        json.put("code", errCode);
        json.put("message", errMsg);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * The SDK's reason is sent under "code", not "reason".
     */
    @Override
    public void onExitRoom(int reason) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onExitRoom");
        json.put("code", reason);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    @Override
    public void onFirstAudioFrame(String userId) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onFirstAudioFrame");
        json.put("userId", userId);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Carries the stream type and the first frame's width and height, as reported by the SDK.
     */
    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onFirstVideoFrame");
        json.put("userId", userId);
        json.put("streamType", streamType);
        json.put("width", width);
        json.put("height", height);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * storagePath is added only when the SDK supplies one. The same holds in the other two
     * local-recording handlers below.
     */
    @Override
    public void onLocalRecordBegin(int code, String storagePath) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onLocalRecordBegin");
        json.put("code", code);
        if (null != storagePath) {
          json.put("storagePath", storagePath);
        }
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onLocalRecordComplete(int code, String storagePath) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onLocalRecordComplete");
        json.put("code", code);
        if (null != storagePath) {
          json.put("storagePath", storagePath);
        }
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * duration is a long, copied as given, so clients can show recording progress.
     */
    @Override
    public void onLocalRecording(long duration, String storagePath) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onLocalRecording");
        json.put("duration", duration);
        if (null != storagePath) {
          json.put("storagePath", storagePath);
        }
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onMicDidReady() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onMicDidReady");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Note the key spellings "cmdID", "errCode" and "missed". The count of lost messages goes
     * under "missed".
     */
    @Override
    public void onMissCustomCmdMsg(String userId, int cmdId, int errCode, int missed) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onMissCustomCmdMsg");
        json.put("userId", userId);
        json.put("cmdID", cmdId);
        json.put("errCode", errCode);
        json.put("missed", missed);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * The local quality goes in the top-level fields, with userId only when it is non-null. Remote
     * users are listed under "remoteQuality". A null remoteQuality throws in the loop.
     */
    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
      JSONObject json = new JSONObject();
      try {
        if (null != trtcQuality) {
          if (null != trtcQuality.userId) {
            json.put("userId", trtcQuality.userId);
          }
          json.put("quality", trtcQuality.quality);
        }
        final List<JSONObject> data = new ArrayList < JSONObject > ();
        for (TRTCCloudDef.TRTCQuality quality : remoteQuality) {
          JSONObject cell = new JSONObject();
          if (null != quality.userId) {
            cell.put("userId", quality.userId);
          }
          cell.put("quality", quality.quality);
          data.add(cell);
        }
        json.put("remoteQuality", data);
        json.put("type", "onNetworkQuality");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * The message bytes are decoded with the platform default charset, matching the getBytes
     * encoding in sendCustomCmdMsg.
     */
    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] msg) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onRecvCustomCmdMsg");
        json.put("userId", userId);
        json.put("cmdID", cmdId);
        json.put("seq", seq);
        json.put("message", new String(msg));
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Decoded the same way as custom command messages, mirroring sendSEIMsg.
     */
    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onRecvSEIMsg");
        json.put("userId", userId);
        json.put("message", new String(data));
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onRemoteUserEnterRoom");
        json.put("userId", userId);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * The leave reason goes under "code", as in onExitRoom.
     */
    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onRemoteUserLeaveRoom");
        json.put("userId", userId);
        json.put("code", reason);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onScreenCapturePaused() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onScreenCapturePaused");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onScreenCaptureResumed() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onScreenCaptureResumed");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onScreenCaptureStarted() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onScreenCaptureStarted");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Unlike onExitRoom, this handler keeps the key name "reason".
     */
    @Override
    public void onScreenCaptureStopped(int reason) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onScreenCaptureStopped");
        json.put("reason", reason);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onSendFirstLocalAudioFrame");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onSendFirstLocalVideoFrame");
        json.put("streamType", streamType);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * The SDK's code and msg are renamed to "status" and "errMsg" for the client.
     */
    @Override
    public void onSetMixTranscodingConfig(int code, String msg) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onSetMixTranscodingConfig");
        json.put("status", code);
        json.put("errMsg", msg);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * errCode goes under "code". The event answers an earlier switchRole call.
     */
    @Override
    public void onSwitchRole(int errCode, String message) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onSwitchRole");
        json.put("code", errCode);
        json.put("message", message);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onTryToReconnect() {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onTryToReconnect");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onUserAudioAvailable");
        json.put("userId", userId);
        json.put("available", available);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onUserEnter(String userId) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onUserEnter");
        json.put("userId", userId);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onUserExit(String userId, int reason) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onUserExit");
        json.put("userId", userId);
        json.put("code", reason);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onUserSubStreamAvailable");
        json.put("userId", userId);
        json.put("available", available);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onUserVideoAvailable");
        json.put("userId", userId);
        json.put("available", available);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * One entry per user volume, and userId is omitted when null. totalVolume comes alongside, and
     * userVolumes must be non-null for the loop.
     */
    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
      JSONObject json = new JSONObject();
      try {
        final List<JSONObject> data = new ArrayList < JSONObject > ();
        for (TRTCCloudDef.TRTCVolumeInfo volumeInfo : userVolumes) {
          JSONObject cell = new JSONObject();
          if (null != volumeInfo.userId) {
            cell.put("userId", volumeInfo.userId);
          }
          cell.put("volume", volumeInfo.volume);
          data.add(cell);
        }
        json.put("userVolumes", data);
        json.put("totalVolume", totalVolume);
        json.put("type", "onUserVoiceVolume");
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * The type is "onWarning", while errors use "error". Both send code and message, and neither
     * forwards the extra bundle.
     */
    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle bundle) {
      JSONObject json = new JSONObject();
      try {
        json.put("type", "onWarning");
        json.put("code", warningCode);
        json.put("message", warningMsg);
        if (null != callback) {
          callback.invokeAndKeepAlive(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
