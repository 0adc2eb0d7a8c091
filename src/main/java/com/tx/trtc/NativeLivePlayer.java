package com.tx.trtc;

import com.taobao.weex.WXSDKEngine;

/**
 * Weex module "LivePlayer". Pages reach no method of it yet; TX-AVPlayer is the player component.
 */
public class NativeLivePlayer extends WXSDKEngine.DestroyableModule {
    /**
     * The module holds nothing, so there is nothing to release.
     */
    @Override
    public void destroy() {
    }
}
