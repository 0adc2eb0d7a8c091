// Stand-in for the IM SDK's custom element: data bytes, description and extension bytes.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    byte[] data;
    String description;
    byte[] extension;

    V2TIMCustomElem(byte[] data, String description, byte[] extension) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
        this.data = data;
        this.description = description;
        this.extension = extension;
    }

    public byte[] getData() { return data; }

    public void setData(byte[] data) { this.data = data; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public byte[] getExtension() { return extension; }

    public void setExtension(byte[] extension) { this.extension = extension; }
}
