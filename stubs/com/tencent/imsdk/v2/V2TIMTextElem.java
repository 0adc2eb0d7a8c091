// Stand-in for the IM SDK's text element.
package com.tencent.imsdk.v2;

public class V2TIMTextElem extends V2TIMElem {
    String text;

    V2TIMTextElem(String text) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        this.text = text;
    }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
}
