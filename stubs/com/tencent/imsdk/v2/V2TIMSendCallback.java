// Stand-in for the IM SDK's message send callback: the upload progress of media, then the sent message or an error.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
