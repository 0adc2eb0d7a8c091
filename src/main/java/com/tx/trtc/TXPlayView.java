package com.tx.trtc;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Weex component "TX-PlayView": the video element a page places and passes by ref to the TRTC modules, which render
 * the local preview or a remote stream into its TXCloudVideoView.
 */
public class TXPlayView extends WXComponent<TXCloudVideoView> {

    public TXPlayView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Each component gets its own video view. The modules can render into it only after createView
     * has built it.
     */
    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        return new TXCloudVideoView(context);
    }
}
