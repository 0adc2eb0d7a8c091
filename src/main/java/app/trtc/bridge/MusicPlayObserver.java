/*
 * Relays music playback events from the audio effect manager to one JavaScript callback as JSON
 * objects. Start and completion events carry the error code. Progress events carry the current
 * position and the total duration in milliseconds.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;

public class MusicPlayObserver implements TXAudioEffectManager.TXMusicPlayObserver {
    public final JSCallback callback;
    
    public MusicPlayObserver(TRTCModule plugin, JSCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onStart(int id, int errCode) {
        // The music id is not put into any payload, so a callback serving several tracks cannot
        // tell them apart.
        final JSONObject object = new JSONObject();
        // A fastjson JSONException thrown while building or delivering the object is printed and
        // not rethrown.
        try {
            object.put("type", "onStart");
            object.put("code", errCode);
            
            if (callback != null) {
                callback.invokeAndKeepAlive(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();    
        }
    }
    @Override
    public void onPlayProgress(int id, long curPtsMS, long durationMS) {
        final JSONObject object = new JSONObject();
        try {
            // Progress is tagged "onProgress", and the SDK's current position curPtsMS is sent as
            // "progressMS".
            object.put("type", "onProgress");
            object.put("progressMS",  curPtsMS);
            object.put("durationMS", durationMS);
            
            if (callback != null) {
                callback.invokeAndKeepAlive(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            
        }
    }
    @Override
    public void onComplete(int id, int errCode) {
        final JSONObject object = new JSONObject();
        try {
            object.put("type", "onComplete");
            object.put("code", errCode);
            
            if (callback != null) {
                callback.invokeAndKeepAlive(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
       
    }
}
