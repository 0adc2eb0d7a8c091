// Stand-in for the live player's configuration: the values the player reads when it plays.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    boolean enableMetaData;

    // The stand-in player buffers, retries and echoes nothing: only the metadata flag changes what it reports.
    public void enableAEC(boolean enable) {
    }

    public void setCacheTime(float seconds) {
    }

    public void setAutoAdjustCacheTime(boolean enable) {
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
    }

    public void setVideoBlockThreshold(int milliseconds) {
    }

    public void setConnectRetryCount(int count) {
    }

    public void setConnectRetryInterval(int seconds) {
    }

    public void setEnableMessage(boolean enable) {
    }

    public void setEnableMetaData(boolean enable) {
        enableMetaData = enable;
    }
}
