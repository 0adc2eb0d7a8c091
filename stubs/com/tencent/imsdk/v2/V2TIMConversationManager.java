// Stand-in for the IM SDK's conversation calls: list (pinned first, then the latest active), get, delete, draft, pin and the total unread count.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Keeps each user's conversations in that user's IMServer record in this process. Every change
 * stamps a conversation with IMServer.next(), and the list is ordered by that stamp with pinned
 * conversations first. The nextSeq of a page is just the index in that sorted list where the next
 * page starts, so callers can page through it as they would with the SDK's cursor.
 */
public class V2TIMConversationManager {
    static final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();
    private static V2TIMConversationListener listener;

    public void setConversationListener(V2TIMConversationListener conversationListener) {
        synchronized (listeners) {
            listeners.remove(listener);
            listener = conversationListener;
            V2TIMManager.add(listeners, conversationListener);
        }
    }

    public void addConversationListener(V2TIMConversationListener conversationListener) { V2TIMManager.add(listeners, conversationListener); }

    public void removeConversationListener(V2TIMConversationListener conversationListener) { listeners.remove(conversationListener); }

    static void reset() {
        listeners.clear();
        listener = null;
    }

    /** Adds a message to the user's conversation with its peer or group, made when missing. */
    static void add(String userID, V2TIMMessage message, boolean unread) {
        String conversationID = V2TIMMessageManager.conversationID(userID, message);
        IMServer.User user = IMServer.users.get(userID);
        V2TIMConversation conversation = user.conversations.get(conversationID);
        boolean created = conversation == null;
        if (created) {
            conversation = new V2TIMConversation(conversationID);
            user.conversations.put(conversationID, conversation);
        }
        conversation.messages.add(message);
        if (unread) {
            conversation.unreadCount++;
        }
        changed(userID, conversation, created);
    }

    static void changed(String userID, V2TIMConversation conversation, boolean created) {
        conversation.active = IMServer.next();
        final List<V2TIMConversation> list = Collections.singletonList(conversation);
        Consumer<V2TIMConversationListener> event = created ? l -> l.onNewConversation(list) : l -> l.onConversationChanged(list);
        V2TIMManager.emit(userID, listeners, event);
    }

    private static V2TIMConversation get(String me, String conversationID) {
        V2TIMConversation conversation = conversationID == null ? null : IMServer.users.get(me).conversations.get(conversationID);
        if (conversation == null) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "conversation not found: " + conversationID);
        return conversation;
    }

    public void getConversationList(final long nextSeq, final int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager.value(callback, me -> {
            if (count <= 0 || nextSeq < 0) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "count must be positive");
            List<V2TIMConversation> all = new ArrayList<>(IMServer.users.get(me).conversations.values());
            Collections.sort(all, (a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.active, a.active));
            int from = (int) Math.min(nextSeq, all.size());
            int to = Math.min(all.size(), from + count);
            return new V2TIMConversationResult(to, to == all.size(), new ArrayList<>(all.subList(from, to)));
        });
    }

    public void getConversation(final String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        V2TIMManager.value(callback, me -> get(me, conversationID));
    }

    public void deleteConversation(final String conversationID, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> IMServer.users.get(me).conversations.remove(get(me, conversationID).conversationID));
    }

    public void setConversationDraft(final String conversationID, final String draftText, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            V2TIMConversation conversation = get(me, conversationID);
            conversation.draftText = IMServer.empty(draftText) ? null : draftText;
            conversation.draftTimestamp = conversation.draftText == null ? 0 : IMServer.now();
            changed(me, conversation, false);
        });
    }

    public void pinConversation(final String conversationID, final boolean isPinned, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            V2TIMConversation conversation = get(me, conversationID);
            conversation.pinned = isPinned;
            changed(me, conversation, false);
        });
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMManager.value(callback, me -> {
            long count = 0;
            for (V2TIMConversation conversation : IMServer.users.get(me).conversations.values()) {
                count += conversation.unreadCount;
            }
            return count;
        });
    }
}
