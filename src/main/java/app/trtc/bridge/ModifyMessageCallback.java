/*
 * Reports the result of a message-modify request to JavaScript. When the SDK completes, the
 * returned message is converted with plugin.messageToJson and sent with the result code and
 * description under type "modifyMessage".
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMCompleteCallback;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ModifyMessageCallback implements V2TIMCompleteCallback<V2TIMMessage> {
  public final JSCallback callback;
  public final ImPlugin plugin;

  public ModifyMessageCallback(ImPlugin plugin, JSCallback callback) {
    this.plugin = plugin;
    this.callback = callback;
  }
  @Override
  public void onComplete(int code, String desc, V2TIMMessage message) {
    // The message is converted before callback is checked for null, so conversion runs even when
    // nothing will receive it.
    JSONObject msgJson = plugin.messageToJson(message);

    JSONObject json = new JSONObject();
    json.put("code", code);
    json.put("errMsg", desc);
    json.put("msg", msgJson);
    json.put("type", "modifyMessage");

    if (callback != null) {
        // The callback is kept alive after this call rather than released after one use.
        callback.invokeAndKeepAlive(json);
    }
  }
  
}
