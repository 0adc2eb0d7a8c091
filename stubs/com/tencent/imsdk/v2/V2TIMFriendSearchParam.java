// Stand-in for the IM SDK's friend search: keywords and the fields they are matched against.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendSearchParam {
    List<String> keywordList;
    boolean searchUserID = true;
    boolean searchNickName = true;
    boolean searchRemark = true;

    public void setKeywordList(List<String> keywordList) { this.keywordList = keywordList; }

    public void setSearchUserID(boolean searchUserID) { this.searchUserID = searchUserID; }

    public void setSearchNickName(boolean searchNickName) { this.searchNickName = searchNickName; }

    public void setSearchRemark(boolean searchRemark) { this.searchRemark = searchRemark; }
}
