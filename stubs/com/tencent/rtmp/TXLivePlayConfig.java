// Stand-in for the live player's configuration: the values the player reads when it plays.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    boolean enableAEC;
    float cacheTime = 5;
    boolean autoAdjustCacheTime = true;
    float maxAutoAdjustCacheTime = 5;
    float minAutoAdjustCacheTime = 1;
    int videoBlockThreshold = 800;
    int connectRetryCount = 3;
    int connectRetryInterval = 3;
    boolean enableMessage;
    boolean enableMetaData;

    public void enableAEC(boolean enable) {
        enableAEC = enable;
    }

    public void setCacheTime(float seconds) {
        cacheTime = seconds;
    }

    public void setAutoAdjustCacheTime(boolean enable) {
        autoAdjustCacheTime = enable;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }

    public void setVideoBlockThreshold(int milliseconds) {
        videoBlockThreshold = milliseconds;
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public void setConnectRetryInterval(int seconds) {
        connectRetryInterval = seconds;
    }

    public void setEnableMessage(boolean enable) {
        enableMessage = enable;
    }

    public void setEnableMetaData(boolean enable) {
        enableMetaData = enable;
    }
}
