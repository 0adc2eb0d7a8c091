// Stand-in for the Weex component base: host view creation as rendering does it, and events to the page.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private final BasicComponentData data;
    private T hostView;

    /**
     * The type argument is dropped; Weex keeps it to tell common components from virtual ones.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        this.instance = instance;
        this.data = data;
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(instance.getInstanceId(), getRef(), this);
    }

    public String getRef() {
        return data.mRef;
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public T getHostView() {
        return hostView;
    }

    /** What rendering does: builds the host view and tells the page's observer about it. */
    public void createView() {
        hostView = initComponentHostView(getContext());
        onHostViewInitialized(hostView);
        if (instance.getComponentObserver() != null) {
            instance.getComponentObserver().onViewCreated(this, hostView);
        }
    }

    protected abstract T initComponentHostView(Context context);

    protected void onHostViewInitialized(T host) {
    }

    /**
     * Empty here, unlike Weex, which records the event and hooks it to the host view.
     */
    public void addEvent(String type) {
    }

    public void removeEvent(String type) {
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(getRef(), type, params);
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
