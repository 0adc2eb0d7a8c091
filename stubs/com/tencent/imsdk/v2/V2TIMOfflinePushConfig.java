// Stand-in for the IM SDK's offline push registration: the device token (nothing is pushed here, so the vendor push business id is not kept).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushConfig {
    final String token;

    public V2TIMOfflinePushConfig(long businessID, String token) {
        this.token = token;
    }
}
