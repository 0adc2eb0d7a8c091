// Stand-in for the Weex host's manager: gives access to the render manager.
package com.taobao.weex;

import com.taobao.weex.ui.WXRenderManager;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    private final WXRenderManager renderManager = new WXRenderManager();

    public static WXSDKManager getInstance() {
        return instance;
    }

    public WXRenderManager getWXRenderManager() {
        return renderManager;
    }
}
