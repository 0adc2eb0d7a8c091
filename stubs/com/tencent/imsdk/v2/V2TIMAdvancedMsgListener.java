// Stand-in for the IM SDK's listener of received messages of every kind, read receipts and revokes.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {}

    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {}

    public void onRecvMessageReadReceipts(List<V2TIMMessageReceipt> receiptList) {}

    public void onRecvMessageRevoked(String msgID) {}
}
