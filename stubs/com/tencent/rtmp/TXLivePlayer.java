// Stand-in for the live stream player: plays a url of a known type and reports connect, begin and metadata events.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays a url of a known type into a view and reports its progress to the play listener on the main looper
 * (connected, playing, and the stream's metadata when the config asks for it).
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;
    public static final int PLAY_TYPE_LOCAL_VIDEO = 6;
    private static final int EVT_CONNECT_SUCC = 2001;
    private static final int EVT_PLAY_BEGIN = 2004;
    private static final int EVT_GET_METADATA = 2028;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private TXCloudVideoView view;
    private String url;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    // The stand-in draws and plays nothing: render mode and rotation, pause and resume change nothing.

    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    /** 0 when playback starts; -1 for an empty url, -2 for a play type this player does not know. */
    public int startPlay(String playUrl, int playType) {
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        if (playType != PLAY_TYPE_LIVE_RTMP && playType != PLAY_TYPE_LIVE_FLV && playType != PLAY_TYPE_VOD_HLS
                && playType != PLAY_TYPE_VOD_MP4 && playType != PLAY_TYPE_LOCAL_VIDEO) {
            return -2;
        }
        stopPlay(false);
        url = playUrl;
        // This stub posts these events for any accepted url without opening it; the SDK sends them
        // only once it has reached the stream.
        event(EVT_CONNECT_SUCC, "connected to " + playUrl);
        event(EVT_PLAY_BEGIN, "play begin");
        if (config.enableMetaData) {
            event(EVT_GET_METADATA, "{\"url\":\"" + playUrl + "\"}");
        }
        return 0;
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Nothing in this player records, so there is never a recording to stop. */
    public int stopRecord() {
        return -1;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        url = null;
        return 0;
    }

    private void event(final int id, String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("EVT_MSG", message);
        bundle.putLong("EVT_TIME", System.currentTimeMillis());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayEvent(id, bundle);
                }
            }
        });
    }
}
