// Stand-in for the IM SDK's search of members of joined groups by keywords in their id, nick name or name card.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMemberSearchParam {
    List<String> keywordList;
    List<String> groupIDList;

    public void setKeywordList(List<String> keywordList) { this.keywordList = keywordList; }

    public void setGroupIDList(List<String> groupIDList) { this.groupIDList = groupIDList; }
}
