package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMCompleteCallback;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Reports the outcome of a message modification to the JS callback, whether it succeeded or
 * failed.
 */
public class ModifyMessageCallback implements V2TIMCompleteCallback<V2TIMMessage> {
  public final JSCallback callback;
  public final ImPlugin plugin;

  public ModifyMessageCallback(ImPlugin plugin, JSCallback callback) {
    this.plugin = plugin;
    this.callback = callback;
  }
  @Override
  public void onComplete(int code, String desc, V2TIMMessage m) {
    // This runs on every completion, including errors, so messageToJson must handle the message
    // the SDK returns in that case.
    JSONObject msgJson = plugin.messageToJson(m);

    JSONObject device = new JSONObject();
    device.put("code", Integer.valueOf(code));
    device.put("errMsg", desc);
    device.put("msg", msgJson);
    device.put("type", "modifyMessage");

    if (callback != null) {
        callback.invokeAndKeepAlive(device);
    }
  }
  
}
