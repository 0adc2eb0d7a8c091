package app.trtc.bridge.room.client;

/**
 * The CDN settings that travel with the login. With useCDN an audience member enters only the room's IM group
 * and startPlay plays an anchor's stream "cdnPlayDomain/userId.flv"; anchors and everyone else use the TRTC room.
 */
public class CdnConfig {
    public boolean useCDN;
    /**
     * This is read only when useCDN is set. With domain "d" and user "u1" the stream is
     * "d/u1.flv".
     */
    public String cdnPlayDomain;

    public CdnConfig(boolean useCDN, String cdnPlayDomain) {
        this.useCDN = useCDN;
        this.cdnPlayDomain = cdnPlayDomain;
    }
}
