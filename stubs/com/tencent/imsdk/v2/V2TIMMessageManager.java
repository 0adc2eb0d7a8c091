// Stand-in for the IM SDK's message calls: create, send (media files are kept by url), history, revoke, modify, delete, local insert, search, receipts and receive options.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;
    private static final int REVOKE_SECONDS = 120;

    static final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) { V2TIMManager.add(listeners, listener); }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) { listeners.remove(listener); }

    // ---- Create ----

    public V2TIMMessage createTextMessage(String text) { return new V2TIMMessage(new V2TIMTextElem(text)); }

    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage message = createTextMessage(text);
        for (Object userID : IMServer.listOf(atUserList)) {
            message.groupAtUserList.add(String.valueOf(userID));
        }
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return new V2TIMMessage(new V2TIMCustomElem(data, description, extension));
    }

    public V2TIMMessage createImageMessage(String imagePath) { return new V2TIMMessage(new V2TIMImageElem(imagePath)); }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) { return new V2TIMMessage(new V2TIMSoundElem(soundPath, duration)); }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        // The type argument is dropped here, while the SDK keeps it as the video file's format.
        return new V2TIMMessage(new V2TIMVideoElem(videoFilePath, duration, snapshotPath));
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) { return new V2TIMMessage(new V2TIMFileElem(filePath, fileName)); }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        return new V2TIMMessage(new V2TIMLocationElem(desc, longitude, latitude));
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) { return new V2TIMMessage(new V2TIMFaceElem(index, data)); }

    /** Only messages that were sent can be merged; otherwise there is no message. */
    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList, String compatibleText) {
        if (messageList == null || messageList.isEmpty()) return null;
        for (V2TIMMessage message : messageList) {
            if (message.status != V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) return null;
        }
        // The compatibleText argument is not stored in this stub, while the SDK carries it as the
        // text shown by clients that cannot display merged messages.
        return new V2TIMMessage(new V2TIMMergerElem(title, abstractList, new ArrayList<>(messageList)));
    }

    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        return message == null || message.elem == null ? null : new V2TIMMessage(message.elem.copy());
    }

    // ---- Send and receive ----

    public String sendMessage(final V2TIMMessage message, final String receiver, final String groupID, int priority, final boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, final V2TIMSendCallback<V2TIMMessage> callback) {
        // The priority and offlinePushInfo arguments are ignored in this stub, while the SDK uses
        // them to set the message priority and the offline push notification.
        V2TIMManager.value(callback, me -> {
            V2TIMMessage sent = send(me, message, receiver, groupID, onlineUserOnly);
            if (callback != null && sent.elem.type >= V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE && sent.elem.type <= V2TIMMessage.V2TIM_ELEM_TYPE_FILE) {
                // A media message reports progress once, at 100, after sending has finished, while
                // the SDK reports upload progress step by step as the file is sent.
                V2TIMManager.post(() -> callback.onProgress(100));
            }
            return sent;
        });
        return message == null ? null : message.msgID;
    }

    static V2TIMMessage send(String from, V2TIMMessage message, String receiver, String groupID, boolean onlineUserOnly) {
        if (message == null || message.elem == null) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no message to send");
        if (message.status != V2TIMMessage.V2TIM_MSG_STATUS_SENDING && message.status != V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL) {
            throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "the message was sent or stored already");
        }
        boolean group = !IMServer.empty(groupID);
        List<String> recipients;
        try {
            recipients = recipients(from, receiver, groupID);
            for (V2TIMElem elem = message.elem; elem != null; elem = elem.next) {
                elem.upload();
            }
        } catch (IMServer.Fail fail) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            throw fail;
        }
        message.sender = from;
        message.receiver = group ? null : receiver;
        message.groupID = group ? groupID : null;
        message.timestamp = IMServer.now();
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        for (String userID : recipients) {
            boolean self = userID.equals(from);
            Map<String, Integer> opts = group ? IMServer.groups.get(groupID).recvOpts : IMServer.users.get(userID).recvOpts;
            if (!self && IMServer.optOf(opts, group ? userID : from) == V2TIM_NOT_RECEIVE_MESSAGE) continue;
            if (!onlineUserOnly) V2TIMConversationManager.add(userID, message, !self);
            if (!self) receive(userID, message);
        }
        return message;
    }

    /** Who gets a message: the peer, or every member of the group, after the service's checks. */
    private static List<String> recipients(String from, String receiver, String groupID) {
        if (!IMServer.empty(groupID)) {
            IMServer.Group group = IMServer.group(groupID);
            V2TIMGroupMemberFullInfo sender = IMServer.member(group, from);
            if (sender.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER && (sender.muteUntil > IMServer.now() || group.info.isAllMuted())) {
                throw IMServer.fail(IMServer.ERR_SVR_GROUP_SHUTUP_DENY, from + " is muted in " + groupID);
            }
            return new ArrayList<>(group.members.keySet());
        }
        if (IMServer.user(receiver).blackList.contains(from)) {
            throw IMServer.fail(IMServer.ERR_SVR_MSG_IN_PEER_BLACKLIST, from + " is in the black list of " + receiver);
        }
        return from.equals(receiver) ? Collections.singletonList(from) : Arrays.asList(from, receiver);
    }

    private static void receive(String userID, final V2TIMMessage message) {
        V2TIMManager.emit(userID, listeners, l -> l.onRecvNewMessage(message));
        final V2TIMElem elem = message.elem;
        final boolean text = elem instanceof V2TIMTextElem;
        if (elem.next != null || !(text || elem instanceof V2TIMCustomElem)) return;
        if (message.groupID == null) {
            final V2TIMUserInfo sender = IMServer.profileOf(message.sender);
            V2TIMManager.emit(userID, V2TIMManager.simpleMsgListeners, l -> {
                if (text) l.onRecvC2CTextMessage(message.msgID, sender, ((V2TIMTextElem) elem).text);
                else l.onRecvC2CCustomMessage(message.msgID, sender, ((V2TIMCustomElem) elem).data);
            });
        } else {
            final V2TIMGroupMemberInfo sender = IMServer.groups.get(message.groupID).members.get(message.sender);
            V2TIMManager.emit(userID, V2TIMManager.simpleMsgListeners, l -> {
                if (text) l.onRecvGroupTextMessage(message.msgID, message.groupID, sender, ((V2TIMTextElem) elem).text);
                else l.onRecvGroupCustomMessage(message.msgID, message.groupID, sender, ((V2TIMCustomElem) elem).data);
            });
        }
    }

    static String conversationID(String userID, V2TIMMessage message) {
        if (message.groupID != null) return IMServer.GROUP_PREFIX + message.groupID;
        return IMServer.C2C_PREFIX + (userID.equals(message.sender) ? message.receiver : message.sender);
    }

    /** The message must be in one of the user's conversations. */
    static V2TIMConversation check(String userID, V2TIMMessage message) {
        V2TIMConversation conversation = message == null || message.sender == null ? null
                : IMServer.users.get(userID).conversations.get(conversationID(userID, message));
        if (conversation == null || !conversation.messages.contains(message)) {
            throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "message not found");
        }
        return conversation;
    }

    /** The users who see a message: the two of a one-to-one message, or the group's members. */
    private static List<String> parties(V2TIMMessage message) {
        if (message.groupID == null) return Arrays.asList(message.sender, message.receiver);
        IMServer.Group group = IMServer.groups.get(message.groupID);
        return group == null ? Collections.<String>emptyList() : new ArrayList<>(group.members.keySet());
    }

    // ---- History, revoke, modify, delete, insert, find, search ----

    public void getC2CHistoryMessageList(final String userID, final int count, final V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.value(callback, me -> history(me, IMServer.C2C_PREFIX + IMServer.user(userID).profile.userID, count, lastMsg));
    }

    public void getGroupHistoryMessageList(final String groupID, final int count, final V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.value(callback, me -> history(me, IMServer.GROUP_PREFIX + IMServer.group(groupID).info.groupID, count, lastMsg));
    }

    /** Newest first, older than lastMsg when given. */
    private static List<V2TIMMessage> history(String me, String conversationID, int count, V2TIMMessage lastMsg) {
        if (count <= 0) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "count must be positive");
        V2TIMConversation conversation = IMServer.users.get(me).conversations.get(conversationID);
        List<V2TIMMessage> messages = new ArrayList<>();
        if (conversation == null) return messages;
        int end = lastMsg == null ? conversation.messages.size() : conversation.messages.indexOf(lastMsg);
        if (end < 0) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "lastMsg is not in this conversation");
        for (int i = end - 1; i >= 0 && messages.size() < count; i--) {
            messages.add(conversation.messages.get(i));
        }
        return messages;
    }

    public void revokeMessage(final V2TIMMessage msg, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> revoke(me, msg));
    }

    /** The sender, or an owner or admin of the group, within two minutes of sending. */
    static void revoke(String userID, final V2TIMMessage message) {
        check(userID, message);
        if (message.status != V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "the message was not sent or is revoked");
        if (!userID.equals(message.sender) && (message.groupID == null
                || IMServer.member(IMServer.group(message.groupID), userID).role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER)) {
            throw IMServer.fail(IMServer.ERR_SVR_GROUP_PERMISSION_DENY, "only the sender or a group admin can revoke a message");
        }
        if (IMServer.now() - message.timestamp > REVOKE_SECONDS) throw IMServer.fail(IMServer.ERR_SVR_MSG_REVOKE_TIME_LIMIT, "the time to revoke the message is over");
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        for (String party : parties(message)) {
            if (!party.equals(userID)) V2TIMManager.emit(party, listeners, l -> l.onRecvMessageRevoked(message.msgID));
        }
    }

    public void modifyMessage(final V2TIMMessage msg, final V2TIMCompleteCallback<V2TIMMessage> callback) {
        V2TIMManager.value(callback == null ? null : new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                callback.onComplete(0, "", message);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onComplete(code, desc, msg);
            }
        }, me -> {
            // Only checks that the message is in one of the user's conversations and was sent,
            // then returns it. Nothing is stored or sent, and no other user is notified, while the
            // SDK saves the modified message on the server and tells the other parties about the
            // change.
            check(me, msg);
            if (msg.status != V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "only a sent message can be modified");
            return msg;
        });
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage msg, V2TIMCallback callback) {
        deleteMessages(Collections.singletonList(msg), callback);
    }

    public void deleteMessages(final List<V2TIMMessage> messages, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            if (IMServer.listOf(messages).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no messages");
            for (V2TIMMessage message : messages) {
                check(me, message);
            }
            for (V2TIMMessage message : messages) {
                V2TIMConversation conversation = check(me, message);
                conversation.messages.remove(message);
                V2TIMConversationManager.changed(me, conversation, false);
            }
        });
    }

    public void clearC2CHistoryMessage(final String userID, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> clear(me, IMServer.C2C_PREFIX + IMServer.user(userID).profile.userID));
    }

    public void clearGroupHistoryMessage(final String groupID, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> clear(me, IMServer.GROUP_PREFIX + IMServer.group(groupID).info.groupID));
    }

    private static void clear(String me, String conversationID) {
        V2TIMConversation conversation = IMServer.users.get(me).conversations.get(conversationID);
        if (conversation != null) {
            conversation.messages.clear();
            conversation.unreadCount = 0;
            V2TIMConversationManager.changed(me, conversation, false);
        }
    }

    public String insertC2CMessageToLocalStorage(final V2TIMMessage msg, final String userID, final String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMManager.value(callback, me -> {
            IMServer.user(userID);
            if (!me.equals(sender) && !userID.equals(sender)) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "the sender must be one of the conversation");
            return insert(me, msg, sender, sender.equals(userID) ? me : userID, null);
        });
        return msg == null ? null : msg.msgID;
    }

    public String insertGroupMessageToLocalStorage(final V2TIMMessage msg, final String groupID, final String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMManager.value(callback, me -> {
            IMServer.user(sender);
            return insert(me, msg, sender, null, IMServer.group(groupID).info.groupID);
        });
        return msg == null ? null : msg.msgID;
    }

    /** Stored in the user's own conversation only; nobody else is told. */
    private static V2TIMMessage insert(String me, V2TIMMessage message, String sender, String receiver, String groupID) {
        if (message == null || message.elem == null || message.status != V2TIMMessage.V2TIM_MSG_STATUS_SENDING) {
            throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "only a new message can be inserted");
        }
        message.sender = sender;
        message.receiver = receiver;
        message.groupID = groupID;
        message.timestamp = IMServer.now();
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED;
        V2TIMConversationManager.add(me, message, false);
        return message;
    }

    public void findMessages(final List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.value(callback, me -> {
            List<V2TIMMessage> found = new ArrayList<>();
            for (V2TIMConversation conversation : IMServer.users.get(me).conversations.values()) {
                for (V2TIMMessage message : conversation.messages) {
                    if (IMServer.listOf(messageIDList).contains(message.msgID)) found.add(message);
                }
            }
            return found;
        });
    }

    /** Matches any keyword in the text, custom description, file name or location; one item per conversation with its page of messages. */
    public void searchLocalMessages(final V2TIMMessageSearchParam param, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        V2TIMManager.value(callback, me -> {
            if (param == null || param.pageSize <= 0 || param.pageIndex < 0) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "invalid search page");
            Map<String, List<V2TIMMessage>> found = new LinkedHashMap<>();
            int total = 0;
            for (V2TIMConversation conversation : IMServer.users.get(me).conversations.values()) {
                if (!IMServer.empty(param.conversationID) && !param.conversationID.equals(conversation.conversationID)) continue;
                for (V2TIMMessage message : conversation.messages) {
                    if (matches(message, param)) {
                        total++;
                        if (!found.containsKey(conversation.conversationID)) found.put(conversation.conversationID, new ArrayList<V2TIMMessage>());
                        found.get(conversation.conversationID).add(message);
                    }
                }
            }
            List<V2TIMMessageSearchResultItem> items = new ArrayList<>();
            for (Map.Entry<String, List<V2TIMMessage>> entry : found.entrySet()) {
                List<V2TIMMessage> all = entry.getValue();
                int from = Math.min(all.size(), param.pageIndex * param.pageSize);
                items.add(new V2TIMMessageSearchResultItem(entry.getKey(), all.size(),
                        new ArrayList<>(all.subList(from, Math.min(all.size(), from + param.pageSize)))));
            }
            return new V2TIMMessageSearchResult(total, items);
        });
    }

    private static boolean matches(V2TIMMessage message, V2TIMMessageSearchParam param) {
        if (!IMServer.listOf(param.messageTypeList).isEmpty() && !param.messageTypeList.contains(message.elem.type)) return false;
        if (IMServer.listOf(param.keywordList).isEmpty()) return true;
        String text = "";
        for (V2TIMElem elem = message.elem; elem != null; elem = elem.next) {
            if (elem instanceof V2TIMTextElem) text += " " + ((V2TIMTextElem) elem).text;
            if (elem instanceof V2TIMCustomElem) text += " " + ((V2TIMCustomElem) elem).description;
            if (elem instanceof V2TIMFileElem) text += " " + ((V2TIMFileElem) elem).fileName;
            if (elem instanceof V2TIMLocationElem) text += " " + ((V2TIMLocationElem) elem).desc;
        }
        for (String keyword : param.keywordList) {
            if (keyword != null && !keyword.isEmpty() && text.contains(keyword)) return true;
        }
        return false;
    }

    // ---- Read state and receipts ----

    public void markC2CMessageAsRead(final String userID, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> markRead(me, IMServer.C2C_PREFIX + IMServer.user(userID).profile.userID));
    }

    public void markGroupMessageAsRead(final String groupID, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> markRead(me, IMServer.GROUP_PREFIX + IMServer.group(groupID).info.groupID));
    }

    /** Clears the unread count; the one-to-one peer is told that its messages were read. */
    static void markRead(String userID, String conversationID) {
        V2TIMConversation conversation = IMServer.users.get(userID).conversations.get(conversationID);
        if (conversation == null) return;
        for (V2TIMMessage message : conversation.messages) {
            if (!userID.equals(message.sender)) message.readBy.add(userID);
        }
        conversation.unreadCount = 0;
        V2TIMConversationManager.changed(userID, conversation, false);
        if (conversation.userID != null && !conversation.userID.equals(userID)) {
            V2TIMMessageReceipt receipt = new V2TIMMessageReceipt();
            receipt.userID = userID;
            receipt.peerRead = true;
            receipt.timestamp = IMServer.now();
            final List<V2TIMMessageReceipt> receipts = Collections.singletonList(receipt);
            V2TIMManager.emit(conversation.userID, listeners, l -> l.onRecvC2CReadReceipt(receipts));
        }
    }

    /** The receipts of messages the signed-in user sent. */
    public void getMessageReadReceipts(final List<V2TIMMessage> messageList, V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        V2TIMManager.value(callback, me -> {
            if (IMServer.listOf(messageList).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no messages");
            List<V2TIMMessageReceipt> receipts = new ArrayList<>();
            for (V2TIMMessage message : messageList) {
                check(me, message);
                if (!me.equals(message.sender)) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "receipts are kept for the sender only");
                receipts.add(receipt(message));
            }
            return receipts;
        });
    }

    public void sendMessageReadReceipts(final List<V2TIMMessage> messageList, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> sendReceipts(me, messageList));
    }

    static void sendReceipts(String userID, List<V2TIMMessage> messages) {
        if (IMServer.listOf(messages).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no messages");
        for (V2TIMMessage message : messages) {
            check(userID, message);
            if (userID.equals(message.sender)) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "a receipt is sent for another user's message");
        }
        for (V2TIMMessage message : messages) {
            message.readBy.add(userID);
            V2TIMMessageReceipt receipt = receipt(message);
            receipt.userID = userID;
            final List<V2TIMMessageReceipt> receipts = Collections.singletonList(receipt);
            V2TIMManager.emit(message.sender, listeners, l -> l.onRecvMessageReadReceipts(receipts));
        }
    }

    private static V2TIMMessageReceipt receipt(V2TIMMessage message) {
        V2TIMMessageReceipt receipt = new V2TIMMessageReceipt();
        receipt.msgID = message.msgID;
        receipt.userID = message.receiver;
        receipt.groupID = message.groupID;
        receipt.peerRead = message.isPeerRead();
        receipt.timestamp = IMServer.now();
        if (message.groupID != null) {
            IMServer.Group group = IMServer.groups.get(message.groupID);
            receipt.readCount = message.readBy.size();
            receipt.unreadCount = Math.max(0, (group == null ? 0 : group.members.size() - 1) - receipt.readCount);
        }
        return receipt;
    }

    // ---- Receive options ----

    public void setC2CReceiveMessageOpt(final List<String> userIDList, final int opt, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            checkOpt(opt);
            for (String userID : IMServer.listOf(userIDList)) {
                IMServer.user(userID);
            }
            for (String userID : IMServer.listOf(userIDList)) {
                IMServer.users.get(me).recvOpts.put(userID, opt);
            }
        });
    }

    public void getC2CReceiveMessageOpt(final List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        V2TIMManager.value(callback, me -> {
            List<V2TIMReceiveMessageOptInfo> opts = new ArrayList<>();
            for (String userID : IMServer.listOf(userIDList)) {
                IMServer.user(userID);
                opts.add(new V2TIMReceiveMessageOptInfo(userID, IMServer.optOf(IMServer.users.get(me).recvOpts, userID)));
            }
            return opts;
        });
    }

    public void setGroupReceiveMessageOpt(final String groupID, final int opt, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> {
            checkOpt(opt);
            IMServer.Group group = IMServer.group(groupID);
            IMServer.member(group, me);
            group.recvOpts.put(me, opt);
        });
    }

    private static void checkOpt(int opt) {
        if (opt < V2TIM_RECEIVE_MESSAGE || opt > V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "unknown receive option " + opt);
    }
}
