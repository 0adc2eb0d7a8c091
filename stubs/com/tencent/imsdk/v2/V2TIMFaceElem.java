// Stand-in for the IM SDK's face (sticker) element: index and data.
package com.tencent.imsdk.v2;

public class V2TIMFaceElem extends V2TIMElem {
    int index;
    byte[] data;

    V2TIMFaceElem(int index, byte[] data) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_FACE);
        this.index = index;
        this.data = data;
    }

    public int getIndex() { return index; }

    public void setIndex(int index) { this.index = index; }

    public byte[] getData() { return data; }

    public void setData(byte[] data) { this.data = data; }
}
