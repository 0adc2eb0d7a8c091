// Stand-in for the Weex data a component is created from: its ref and type.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;

    public BasicComponentData(String ref, String type) {
        mRef = ref;
        mComponentType = type;
    }
}
