// Stand-in for the audio/video SDK's audio effect manager: music tracks by id with their observers, and voice settings.
package com.tencent.liteav.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Music tracks by id that start, can pause, resume and stop, and complete after their length (a track plays as long
 * as its file takes at 128 kbit/s, times its loops); each tells its observer on the main looper. The voice changer,
 * reverb and ear monitor are kept.
 */
public class TXAudioEffectManager {
    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    public enum TXVoiceChangerType {
        TXLiveVoiceChangerType_0, TXLiveVoiceChangerType_1, TXLiveVoiceChangerType_2, TXLiveVoiceChangerType_3,
        TXLiveVoiceChangerType_4, TXLiveVoiceChangerType_5, TXLiveVoiceChangerType_6, TXLiveVoiceChangerType_7,
        TXLiveVoiceChangerType_8, TXLiveVoiceChangerType_9, TXLiveVoiceChangerType_10, TXLiveVoiceChangerType_11
    }

    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0, TXLiveVoiceReverbType_1, TXLiveVoiceReverbType_2, TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4, TXLiveVoiceReverbType_5, TXLiveVoiceReverbType_6, TXLiveVoiceReverbType_7
    }

    /** The error a track reports when its file cannot be opened. */
    private static final int ERR_OPEN_FAILED = -4001;
    /**
     * A track's length comes from its file size at this rate, where the SDK decodes the file: a
     * 320000-byte file with loopCount 1 lasts 320000 * 1000 / 16000 * 2 = 40000 ms.
     */
    private static final int BYTES_PER_SECOND = 16000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Track> tracks = new HashMap<>();
    /**
     * The voice changer, reverb and ear monitor settings are only stored, because no voice passes
     * through here; the SDK applies them to the captured voice and plays it back in the ear
     * monitor.
     */
    private TXVoiceChangerType voiceChanger = TXVoiceChangerType.TXLiveVoiceChangerType_0;
    private TXVoiceReverbType voiceReverb = TXVoiceReverbType.TXLiveVoiceReverbType_0;
    private boolean earMonitor;
    private int earMonitorVolume = 100;

    private class Track implements Runnable {
        final int id;
        final long length;
        long left;
        boolean paused;
        long resumedAt = SystemClock.uptimeMillis();

        Track(int id, long length) {
            this.id = id;
            this.length = length;
            left = length;
            handler.postDelayed(this, left);
        }

        @Override
        public void run() {
            tracks.remove(id);
            TXMusicPlayObserver observer = observers.get(id);
            if (observer != null) {
                // Progress is reported once, at the end, where the SDK reports it repeatedly while
                // a track plays.
                observer.onPlayProgress(id, length, length);
                observer.onComplete(id, 0);
            }
        }
    }

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        observers.put(id, observer);
    }

    public void startPlayMusic(AudioMusicParam param) {
        stopPlayMusic(param.id);
        final int id = param.id;
        File file = new File(param.path == null ? "" : param.path);
        final int code = file.isFile() ? 0 : ERR_OPEN_FAILED;
        if (code == 0) {
            tracks.put(id, new Track(id, file.length() * 1000 / BYTES_PER_SECOND * (Math.max(0, param.loopCount) + 1)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                TXMusicPlayObserver observer = observers.get(id);
                if (observer != null) {
                    observer.onStart(id, code);
                }
            }
        });
    }

    public void pausePlayMusic(int id) {
        Track track = tracks.get(id);
        if (track != null && !track.paused) {
            track.paused = true;
            handler.removeCallbacks(track);
            track.left -= SystemClock.uptimeMillis() - track.resumedAt;
        }
    }

    public void resumePlayMusic(int id) {
        Track track = tracks.get(id);
        if (track != null && track.paused) {
            track.paused = false;
            track.resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(track, Math.max(0, track.left));
        }
    }

    public void stopPlayMusic(int id) {
        Track track = tracks.remove(id);
        if (track != null) {
            handler.removeCallbacks(track);
        }
    }

    // The stand-in plays no sound: the music's volumes, pitch and speed change nothing.
    public void setMusicPublishVolume(int id, int volume) {
    }

    public void setMusicPlayoutVolume(int id, int volume) {
    }

    public void setAllMusicVolume(int volume) {
    }

    public void setMusicPitch(int id, float pitch) {
    }

    public void setMusicSpeedRate(int id, float speedRate) {
    }

    public void enableVoiceEarMonitor(boolean enable) {
        earMonitor = enable;
    }

    public void setVoiceEarMonitorVolume(int volume) {
        earMonitorVolume = volume;
    }

    public void setVoiceChangerType(TXVoiceChangerType type) {
        voiceChanger = type;
    }

    public void setVoiceReverbType(TXVoiceReverbType type) {
        voiceReverb = type;
    }
}
