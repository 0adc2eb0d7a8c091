/*
 * Forwards conversation events from the IM SDK to JavaScript. Each override builds a fastjson
 * object whose "type" names the event. Any conversations are converted through the plugin's
 * toJson. The object goes to the JSCallback held in the plugin's conversationCallback field. That
 * field is read again on every event, so a callback registered or cleared after this listener is
 * built takes effect at once, and while it is null the event is dropped.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;

import java.util.ArrayList;
import java.util.List;

public class ConversationListener extends V2TIMConversationListener {
    public final ImPlugin module;
    public ConversationListener(ImPlugin module) {
        this.module = module;
    }

    /**
     * Conversations are converted in the order the SDK gives them; an empty list still produces an
     * event, with an empty conversationList array.
     */
    @Override
    public void onConversationChanged(List<V2TIMConversation> conversationList) {
        JSONObject json = new JSONObject();
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for(V2TIMConversation item : conversationList) {
            list.add(module.toJson(item));
        }
        json.put("conversationList", list);
        json.put("type", "onConversationChanged");
        // invokeAndKeepAlive keeps the Weex callback usable, so the same JS function receives
        // every later event and not only the first.
        JSCallback conversationCallback = module.conversationCallback;
        if(conversationCallback != null) {
            conversationCallback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onNewConversation(List<V2TIMConversation> conversationList) {
        JSONObject json = new JSONObject();
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for(V2TIMConversation item : conversationList) {
            list.add(module.toJson(item));
        }
        json.put("conversationList", list);
        json.put("type", "onNewConversation");
        JSCallback conversationCallback = module.conversationCallback;
        if(conversationCallback != null) {
            conversationCallback.invokeAndKeepAlive(json);
        }
    }

    /**
     * The three sync-state events carry only their type field and no payload.
     */
    @Override
    public void onSyncServerFailed() {
        JSONObject json = new JSONObject();
        json.put("type", "onSyncServerFailed");
        JSCallback conversationCallback = module.conversationCallback;
        if(conversationCallback != null) {
            conversationCallback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSyncServerFinish() {
        JSONObject json = new JSONObject();
        json.put("type", "onSyncServerFinish");
        JSCallback conversationCallback = module.conversationCallback;
        if(conversationCallback != null) {
            conversationCallback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onSyncServerStart() {
        JSONObject json = new JSONObject();
        json.put("type", "onSyncServerStart");
        JSCallback conversationCallback = module.conversationCallback;
        if(conversationCallback != null) {
            conversationCallback.invokeAndKeepAlive(json);
        }
    }
}
