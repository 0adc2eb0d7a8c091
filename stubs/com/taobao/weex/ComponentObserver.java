// Stand-in for the Weex host's component life-cycle observer.
package com.taobao.weex;

import android.view.View;

import com.taobao.weex.ui.component.WXComponent;

public interface ComponentObserver {
    void onCreate(WXComponent component);

    void onViewCreated(WXComponent component, View view);

    void onPreDestory(WXComponent component);
}
