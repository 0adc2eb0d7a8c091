// Stand-in for the IM SDK's search of the joined groups by keywords in their id or name.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupSearchParam {
    List<String> keywordList;

    public void setKeywordList(List<String> keywordList) { this.keywordList = keywordList; }
}
