package app.trtc.bridge.room.client;

/**
 * The CDN settings that travel with the login. The live room plays anchors over TRTC, so no task reads them.
 */
public class CdnConfig {
    public boolean useCDN;
    public String cdnPlayDomain;

    public CdnConfig(boolean useCDN, String cdnPlayDomain) {
        this.useCDN = useCDN;
        this.cdnPlayDomain = cdnPlayDomain;
    }
}
