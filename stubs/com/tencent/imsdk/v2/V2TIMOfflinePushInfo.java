// Stand-in for the IM SDK's offline push text of one message or invitation (the plug-in passes none).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
