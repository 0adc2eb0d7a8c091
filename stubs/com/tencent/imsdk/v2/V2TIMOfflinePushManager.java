// Stand-in for the IM SDK's offline push registration: the service requires a device token (nothing is pushed here).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    public void setOfflinePushConfig(final V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            if (config == null || IMServer.empty(config.token)) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "a push token is required");
        });
    }
}
