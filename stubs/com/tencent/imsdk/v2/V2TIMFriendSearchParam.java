// Stand-in for the IM SDK's friend search: keywords matched against the friends' ids, nick names and remarks.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendSearchParam {
    List<String> keywordList;

    public void setKeywordList(List<String> keywordList) { this.keywordList = keywordList; }
}
