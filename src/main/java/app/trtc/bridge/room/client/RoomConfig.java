package app.trtc.bridge.room.client;

/**
 * What createRoom gives the room's IM group: its name and cover.
 */
public class RoomConfig {
    /**
     * When this is null or empty, the group is named by the room id.
     */
    public String roomName;
    public String coverUrl;
}
