package app.trtc.bridge.room.client;

/**
 * One room as its IM group describes it.
 */
public class RoomInfo {
    /**
     * Filled only for groups that IM returned with result code 0.
     */
    public String roomId;
    public String roomName;
    public String coverUrl;
    public String ownerId;
    public int memberCount;
}
