// Stand-in for the IM SDK's initialisation settings (the plug-in sets none).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
