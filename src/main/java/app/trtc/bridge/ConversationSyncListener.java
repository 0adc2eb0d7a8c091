/*
 * Sends conversation events to JavaScript through the plugin's conversationCallback, in the same
 * JSON shapes that ConversationListener produces. List events convert each conversation with the
 * plugin's toJson and put the result under conversationList. Sync-state events carry only a type.
 * The callback is looked up on the plugin each time an event arrives, and the event is discarded
 * when none is set.
 */
package app.trtc.bridge;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;

import java.util.ArrayList;
import java.util.List;

public class ConversationSyncListener extends V2TIMConversationListener {
    public final ImPlugin module;
    public ConversationSyncListener(ImPlugin module) {
        this.module = module;
    }

    /**
     * An empty conversation list still yields an event, with an empty array, so JavaScript can
     * tell the event fired.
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
        // Copying the field into a local means the null check and the call both use the same
        // reference, even if the plugin replaces it in between.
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
     * The sync-state handlers differ only in the type string they send.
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
