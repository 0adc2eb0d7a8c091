// Stand-in for the IM SDK's search of the signed-in user's messages by keywords, element kinds and conversation, in pages.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchParam {
    List<String> keywordList;
    List<Integer> messageTypeList;
    String conversationID;
    int pageSize = 100;
    int pageIndex;

    public void setKeywordList(List<String> keywordList) { this.keywordList = keywordList; }

    public void setMessageTypeList(List<Integer> messageTypeList) { this.messageTypeList = messageTypeList; }

    public void setConversationID(String conversationID) { this.conversationID = conversationID; }

    public void setPageSize(int pageSize) { this.pageSize = pageSize; }

    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
}
