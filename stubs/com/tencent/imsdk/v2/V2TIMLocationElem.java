// Stand-in for the IM SDK's location element.
package com.tencent.imsdk.v2;

/**
 * Holds a location message's description, longitude and latitude, each readable and replaceable.
 */
public class V2TIMLocationElem extends V2TIMElem {
    String desc;
    double longitude;
    double latitude;

    V2TIMLocationElem(String desc, double longitude, double latitude) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION);
        this.desc = desc;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getDesc() { return desc; }

    public void setDesc(String desc) { this.desc = desc; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }
}
