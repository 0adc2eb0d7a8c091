/*
 * Keeps one RoomClient for each Context in a WeakHashMap. A client is created on first request and
 * its entry can be reclaimed once the Context key is no longer strongly reachable. getInstance is
 * synchronized, so concurrent first calls share one client.
 */
package app.trtc.bridge.room.client;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

import app.trtc.bridge.room.client.RoomTasks.RoomClient;

/**
 * One RoomClient per Context, dropped with the Context.
 */
public final class RoomClientFactory {
    private static final Map<Context, RoomClient> clients = new WeakHashMap<>();

    private RoomClientFactory() {
    }

    public static synchronized RoomClient getInstance(Context context) {
        RoomClient client = clients.get(context);
        if (client == null) {
            client = new RoomClient(context);
            clients.put(context, client);
        }
        return client;
    }
}
