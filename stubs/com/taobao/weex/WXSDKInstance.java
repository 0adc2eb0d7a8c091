// Stand-in for a Weex page instance: its context, id and component observer; the host overrides fireEvent.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {
    private static int nextId = 1;
    private final Context context;
    private final String instanceId = String.valueOf(nextId++);
    private ComponentObserver componentObserver;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setComponentObserver(ComponentObserver observer) {
        componentObserver = observer;
    }

    public ComponentObserver getComponentObserver() {
        return componentObserver;
    }

    /**
     * Does nothing here; in Weex it delivers the event to the page's script.
     */
    public void fireEvent(String ref, String type, Map<String, Object> data) {
    }
}
