package app.trtc.bridge.meeting.core;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

import app.trtc.bridge.meeting.core.impl.TRTCEngine;

/**
 * One meeting engine per context, so every module call on a page reaches the same session.
 */
public class MeetingEngineHolder {
    private static final Map<Context, TRTCEngine> engines = new WeakHashMap<>();

    public static synchronized TRTCEngine get(Context context) {
        TRTCEngine engine = engines.get(context);
        if (engine == null) {
            engine = new TRTCEngine(context);
            engines.put(context, engine);
        }
        return engine;
    }
}
