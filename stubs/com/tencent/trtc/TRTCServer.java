// Stand-in for the audio/video cloud service's side of the other users, through which a test or the example acts as one.
package com.tencent.trtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A test or the host example acts as another user through these calls. The local user's listener hears of that
 * user only while the local user is in the same room (or has connected to that user's room with ConnectOtherRoom).
 * It can also read what the others got from the local user: the messages sent to its room, the streams relayed to the CDN.
 */
public class TRTCServer {
    private static final Map<String, String> rooms = new HashMap<>();
    /** Per user: video, audio and sub stream available. */
    private static final Map<String, boolean[]> streams = new HashMap<>();
    private static int sequence;
    /** Per user: what that user received from the local user, custom commands as "cmdId:text" and SEI as "SEI:text". */
    private static final Map<String, List<String>> received = new HashMap<>();
    /** The streams relayed to the CDN, by stream id or url, with the user who publishes each. */
    private static final Map<String, String> published = new HashMap<>();

    public static void enter(final String userId, String roomId) {
        if (rooms.containsKey(userId)) {
            leave(userId);
        }
        rooms.put(userId, roomId);
        streams.put(userId, new boolean[3]);
        TRTCCloud local = seenBy(userId);
        if (local != null) {
            local.fire(l -> l.onRemoteUserEnterRoom(userId));
        }
    }

    public static void leave(final String userId) {
        TRTCCloud local = seenBy(userId);
        if (local != null) {
            local.fire(l -> l.onRemoteUserLeaveRoom(userId, 0));
            if (userId.equals(local.otherRoomUser)) {
                local.otherRoomUser = null;
            }
        }
        rooms.remove(userId);
        streams.remove(userId);
    }

    public static void videoAvailable(String userId, boolean available) {
        setStream(userId, 0, available);
    }

    public static void audioAvailable(String userId, boolean available) {
        setStream(userId, 1, available);
    }

    public static void subStreamAvailable(String userId, boolean available) {
        setStream(userId, TRTCCloud.STREAM_SUB, available);
    }

    public static void customCmd(final String userId, final int cmdId, String msg) {
        TRTCCloud local = seenBy(userId);
        if (local != null) {
            final int seq = ++sequence;
            final byte[] data = msg.getBytes();
            local.fire(l -> l.onRecvCustomCmdMsg(userId, cmdId, seq, data));
        }
    }

    public static void sei(final String userId, String msg) {
        TRTCCloud local = seenBy(userId);
        if (local != null && has(userId, 0)) {
            final byte[] data = msg.getBytes();
            local.fire(l -> l.onRecvSEIMsg(userId, data));
        }
    }

    /** What that user received from the local user while in its room, oldest first. */
    public static List<String> received(String userId) {
        List<String> messages = received.get(userId);
        return messages == null ? new ArrayList<String>() : messages;
    }

    /** The user whose stream the CDN relays under that stream id or url, or null. */
    public static String publisher(String stream) {
        return published.get(stream);
    }

    /** Empties the rooms and destroys the shared instance, for tests. */
    public static void reset() {
        rooms.clear();
        streams.clear();
        received.clear();
        published.clear();
        sequence = 0;
        TRTCCloud.destroySharedInstance();
    }

    static String roomOf(String userId) {
        return rooms.get(userId);
    }

    static boolean has(String userId, int kind) {
        boolean[] available = streams.get(userId);
        return available != null && available[kind];
    }

    static List<String> usersIn(String roomId) {
        List<String> users = new ArrayList<>();
        for (Map.Entry<String, String> entry : rooms.entrySet()) {
            if (entry.getValue().equals(roomId)) {
                users.add(entry.getKey());
            }
        }
        return users;
    }

    static void deliver(String roomId, String message) {
        for (String user : usersIn(roomId)) {
            if (!received.containsKey(user)) {
                received.put(user, new ArrayList<String>());
            }
            received.get(user).add(message);
        }
    }

    static void publish(String stream, String userId) {
        if (userId == null) {
            published.remove(stream);
        } else {
            published.put(stream, userId);
        }
    }

    private static void setStream(String userId, int kind, boolean available) {
        boolean[] state = streams.get(userId);
        if (state != null && state[kind] != available) {
            state[kind] = available;
            TRTCCloud local = seenBy(userId);
            if (local != null) {
                local.remoteStreamChanged(userId, kind, available);
            }
        }
    }

    private static TRTCCloud seenBy(String userId) {
        TRTCCloud local = TRTCCloud.instance;
        return local != null && local.sees(userId) ? local : null;
    }
}
