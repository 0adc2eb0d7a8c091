// Stand-in for the Weex data a component is created from: its ref (and its type, which the plug-in does not read).
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;

    public BasicComponentData(String ref, String type) {
        mRef = ref;
    }
}
