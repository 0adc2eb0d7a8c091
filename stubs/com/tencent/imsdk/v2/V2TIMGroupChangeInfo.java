// Stand-in for the IM SDK's one changed group profile field.
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_NAME = 1;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION = 2;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_NOTIFICATION = 3;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL = 4;
    /**
     * The SDK defines further change types, such as custom fields.
     */
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER = 5;

    final int type;
    final String value;

    V2TIMGroupChangeInfo(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() { return type; }

    public String getValue() { return value; }
}
