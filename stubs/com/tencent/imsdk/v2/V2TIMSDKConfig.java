// Stand-in for the IM SDK's initialisation settings (the stand-in keeps the log level only).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    int logLevel;

    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
}
