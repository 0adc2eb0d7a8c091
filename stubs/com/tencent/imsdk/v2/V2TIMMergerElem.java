// Stand-in for the IM SDK's merged-messages element: title, abstracts and the merged messages to download.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMergerElem extends V2TIMElem {
    final String title;
    final List<String> abstractList;
    final List<V2TIMMessage> messages;

    V2TIMMergerElem(String title, List<String> abstractList, List<V2TIMMessage> messages) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_MERGER);
        this.title = title;
        this.abstractList = abstractList;
        this.messages = messages;
    }

    public String getTitle() { return title; }

    public List<String> getAbstractList() { return abstractList; }

    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        // Hands back a copy of the messages held in memory, where the SDK downloads them from the
        // server.
        V2TIMManager.value(callback, me -> new ArrayList<>(messages));
    }
}
