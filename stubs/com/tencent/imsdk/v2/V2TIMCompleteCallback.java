// Stand-in for the IM SDK's callback that reports code, text and value together.
package com.tencent.imsdk.v2;

public interface V2TIMCompleteCallback<T> {
    void onComplete(int code, String desc, T t);
}
