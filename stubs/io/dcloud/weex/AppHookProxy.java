// Stand-in for the uni-app host's AppHookProxy: the host calls onCreate when the app process starts.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
