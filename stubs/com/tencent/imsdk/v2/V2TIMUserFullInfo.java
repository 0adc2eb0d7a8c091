// Stand-in for the IM SDK's full user profile. Fields left unset (null) are not changed by setSelfInfo.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    public static final int V2TIM_FRIEND_NEED_CONFIRM = 1;
    public static final int V2TIM_FRIEND_DENY_ANY = 2;

    String selfSignature;
    Integer gender;
    Integer role;
    Integer level;
    Integer allowType;
    Long birthday;

    public String getSelfSignature() { return selfSignature; }

    public int getGender() { return gender == null ? 0 : gender; }

    public int getRole() { return role == null ? 0 : role; }

    public int getLevel() { return level == null ? 0 : level; }

    public int getAllowType() { return allowType == null ? V2TIM_FRIEND_NEED_CONFIRM : allowType; }

    public long getBirthday() { return birthday == null ? 0 : birthday; }

    public void setNickname(String nickName) { this.nickName = nickName; }

    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }

    public void setSelfSignature(String selfSignature) { this.selfSignature = selfSignature; }

    public void setGender(int gender) { this.gender = gender; }

    public void setRole(int role) { this.role = role; }

    public void setLevel(int level) { this.level = level; }

    public void setAllowType(int allowType) { this.allowType = allowType; }

    public void setBirthday(long birthday) { this.birthday = birthday; }

    /** Copies the fields that are set in the given profile. */
    void merge(V2TIMUserFullInfo in) {
        if (in.nickName != null) nickName = in.nickName;
        if (in.faceUrl != null) faceUrl = in.faceUrl;
        if (in.selfSignature != null) selfSignature = in.selfSignature;
        if (in.gender != null) gender = in.gender;
        if (in.role != null) role = in.role;
        if (in.level != null) level = in.level;
        if (in.allowType != null) allowType = in.allowType;
        if (in.birthday != null) birthday = in.birthday;
    }
}
