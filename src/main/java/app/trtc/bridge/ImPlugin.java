/*
 * Bridges page calls to the IM SDK: each public operation reads its arguments from a JSON options
 * object through str, num and strings, which give "", 0 or an empty list for missing keys, calls
 * the matching SDK manager and hands it a Reply that turns the SDK's answer into JSON. Messages
 * the page may refer to again are tracked by msgId: messageToJson records each message it
 * converts, and find, findAll and elem look them up later. Friend and group applications are
 * addressed by index into the lists cached on the instance. SignalingListener and the advanced
 * listener methods route SDK events to the callback fields the page has set.
 */
package app.trtc.bridge;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendSearchParam;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam;
import com.tencent.imsdk.v2.V2TIMGroupSearchParam;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The IM plug-in behind TX-TencentIM and TencentIM: one instance holds the page callbacks, the listeners it registered,
 * the messages shown to pages (messageList) and those created but not yet sent (createdMessages). It is itself the
 * advanced message listener. Every operation answers {type, code, errMsg, payload} through invokeAndKeepAlive;
 * code -1 is the plug-in's own refusal (unknown msgId, createMessageId or application index).
 */
public class ImPlugin extends V2TIMAdvancedMsgListener {
    /**
     * Shared by getInstance and created lazily on its first call.
     */
    private static ImPlugin instance;

    /**
     * Page callbacks and the SDK listeners paired with them; send() skips a null callback, so
     * events of a kind with no page callback set are dropped.
     */
    public JSCallback connectCallback;
    public V2TIMSDKListener imSdkListener;
    public JSCallback messageCallback;
    public V2TIMSimpleMsgListener simpleMsgListener;
    public JSCallback groupCallback;
    public V2TIMGroupListener groupListener;
    public JSCallback friendCallback;
    public V2TIMFriendshipListener friendListener;
    public JSCallback conversationCallback;
    public V2TIMConversationListener conversationListener;
    public JSCallback advancedMsgCallback;
    /**
     * Read by SignalingListener.tell on each signalling event.
     */
    public JSCallback signalingCallback;
    /**
     * An inner class, so each SignalingListener reads the callback of the ImPlugin that created
     * it.
     */
    public SignalingListener signalingListener;
    /**
     * Copy-on-write: a lookup iterates a snapshot, so messages added by listener threads meanwhile
     * do not disturb it. Lookups are linear by msgId.
     */
    public final List<V2TIMMessage> messageList = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the string the page passes as createMessageId or appendMessageId; removeMessages
     * drops entries whose message id it lists.
     */
    public final Map<String, V2TIMMessage> createdMessages = new ConcurrentHashMap<>();
    /**
     * Read by index in acceptGroupApplication and refuseGroupApplication; index 2 means the third
     * entry.
     */
    public List<V2TIMGroupApplication> groupApplicationList = new ArrayList<>();
    /**
     * Replaced by FriendApplicationListCallback on each successful fetch, so indexes refer to the
     * latest list the page received.
     */
    public List<V2TIMFriendApplication> friendApplicationList = new ArrayList<>();
    private final AtomicLong messageIds = new AtomicLong();

    /**
     * Synchronized, so two first calls on different threads cannot create two instances.
     */
    public static synchronized ImPlugin getInstance() {
        if (instance == null) {
            instance = new ImPlugin();
        }
        return instance;
    }

    /**
     * Ids count up from 1 as decimal strings: the first call gives "1", the next "2"; the atomic
     * counter keeps them distinct across threads.
     */
    public String nextMessageId() {
        return String.valueOf(messageIds.incrementAndGet());
    }

    // ---- Reply shape ----

    private interface Fill<T> {
        /**
         * Writes an SDK result into the reply; the value is null when the SDK answers without one.
         */
        void fill(JSONObject reply, T value);
    }

    /**
     * A one-way mapping used by list() and elem().
     */
    private interface Convert<F, T> {
        T convert(F from);
    }

    /** Answers an SDK call: code 0 with the value filled in, or the SDK's code and text. */
    private static class Reply<T> implements V2TIMSendCallback<T>, V2TIMCallback {
        private final JSCallback callback;
        private final String type;
        private final Fill<T> fill;

        Reply(JSCallback callback, String type, Fill<T> fill) {
            this.callback = callback;
            this.type = type;
            this.fill = fill;
        }

        /**
         * The valueless success of V2TIMCallback reuses the valued path with null, so a Fill used
         * for such a call must accept null.
         */
        @Override
        public void onSuccess() {
            onSuccess((T) null);
        }

        @Override
        public void onSuccess(T value) {
            // The common keys come first and the Fill adds the payload after them.
            JSONObject result = reply(type);
            if (fill != null) {
                fill.fill(result, value);
            }
            send(callback, result);
        }

        @Override
        public void onError(int code, String desc) {
            // The SDK's own code and text are passed through unchanged.
            fail(callback, type, code, desc);
        }

        @Override
        public void onProgress(int progress) {
            // upload progress is not relayed; the page hears when the message is sent
        }
    }

    /**
     * value, done, sent, messages, operations and memberOperations differ only in the Fill they
     * pass, so every reply shares Reply's shape.
     */
    private static <T> Reply<T> value(JSCallback callback, String type, Fill<T> fill) {
        return new Reply<>(callback, type, fill);
    }

    /**
     * For calls whose success carries nothing the page needs: the reply has only code, errMsg and
     * type.
     */
    private static Reply<Object> done(JSCallback callback, String type) {
        return new Reply<>(callback, type, null);
    }

    /**
     * Converting the sent message also records it in messageList, so the page can revoke or delete
     * it by msgId afterwards.
     */
    private Reply<V2TIMMessage> sent(JSCallback callback, String type) {
        return value(callback, type, new Fill<V2TIMMessage>() {
            @Override
            public void fill(JSONObject result, V2TIMMessage message) {
                result.put("msg", messageToJson(message));
            }
        });
    }

    /**
     * History, find and merger downloads reply with messageList; every message converted here is
     * recorded, so the page can name any of them in later calls.
     */
    private Reply<List<V2TIMMessage>> messages(JSCallback callback, String type) {
        return value(callback, type, new Fill<List<V2TIMMessage>>() {
            @Override
            public void fill(JSONObject result, List<V2TIMMessage> list) {
                result.put("messageList", list(list, new Convert<V2TIMMessage, JSONObject>() {
                    @Override
                    public JSONObject convert(V2TIMMessage message) {
                        return messageToJson(message);
                    }
                }));
            }
        });
    }

    /**
     * Friend operations reply with one entry per user: userId, resultCode and resultInfo.
     */
    private Reply<List<V2TIMFriendOperationResult>> operations(JSCallback callback, String type) {
        return value(callback, type, new Fill<List<V2TIMFriendOperationResult>>() {
            @Override
            public void fill(JSONObject result, List<V2TIMFriendOperationResult> list) {
                result.put("resultList", list(list, new Convert<V2TIMFriendOperationResult, JSONObject>() {
                    @Override
                    public JSONObject convert(V2TIMFriendOperationResult operation) {
                        return operationToJson(operation);
                    }
                }));
            }
        });
    }

    /**
     * Group member operations use a shorter entry per member, userId and result.
     */
    private Reply<List<V2TIMGroupMemberOperationResult>> memberOperations(JSCallback callback, String type) {
        return value(callback, type, new Fill<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void fill(JSONObject result, List<V2TIMGroupMemberOperationResult> list) {
                result.put("resultList", list(list, new Convert<V2TIMGroupMemberOperationResult, JSONObject>() {
                    @Override
                    public JSONObject convert(V2TIMGroupMemberOperationResult item) {
                        JSONObject json = new JSONObject();
                        json.put("userId", item.getMemberID());
                        json.put("result", item.getResult());
                        return json;
                    }
                }));
            }
        });
    }

    /**
     * The common success keys; event() builds the same without code and errMsg, for events the
     * page did not ask for.
     */
    private static JSONObject reply(String type) {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("errMsg", "");
        result.put("type", type);
        return result;
    }

    private static JSONObject event(String type) {
        JSONObject result = new JSONObject();
        result.put("type", type);
        return result;
    }

    /**
     * invokeAndKeepAlive keeps the callback usable, so one page callback hears every reply and
     * event sent to it.
     */
    private static void send(JSCallback callback, JSONObject result) {
        if (callback != null) {
            callback.invokeAndKeepAlive(result);
        }
    }

    /**
     * Failure replies carry the same three keys as success, with the failing code and its text.
     */
    private static void fail(JSCallback callback, String type, int code, String desc) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("errMsg", desc);
        result.put("type", type);
        send(callback, result);
    }

    /**
     * Keeps the items' order; an empty list gives an empty array.
     */
    private static <T> ArrayList<JSONObject> list(List<T> items, Convert<T, JSONObject> toJson) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (T item : items) {
            list.add(toJson.convert(item));
        }
        return list;
    }

    /**
     * A null value leaves the key out instead of writing null, so a missing field shows as an
     * absent key.
     */
    private static void putIf(JSONObject json, String key, Object value) {
        if (value != null) {
            json.put(key, value);
        }
    }

    // ---- Options ----

    private static String str(JSONObject options, String key) {
        // A missing options object or key gives "", so SDK calls get an empty string rather than
        // null.
        return options != null && options.containsKey(key) ? options.getString(key) : "";
    }

    /**
     * A missing key gives 0, and fastjson's getIntValue also gives 0 for a null value.
     */
    private static int num(JSONObject options, String key) {
        return options != null && options.containsKey(key) ? options.getIntValue(key) : 0;
    }

    /**
     * Non-string entries are skipped, so ["a", 5, "b"] gives a and b; a missing key gives an empty
     * list.
     */
    private static List<String> strings(JSONObject options, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = options != null && options.containsKey(key) ? options.getJSONArray(key) : null;
        for (Object item : array == null ? new JSONArray() : array) {
            if (item instanceof String) {
                list.add((String) item);
            }
        }
        return list;
    }

    /**
     * Values are read as strings, so {"n": 1} gives n mapped to "1"; with no attributes key the
     * map is empty.
     */
    private static HashMap<String, String> attributes(JSONObject options) {
        HashMap<String, String> attributes = new HashMap<>();
        JSONObject json = options.getJSONObject("attributes");
        for (String key : json == null ? new JSONObject().keySet() : json.keySet()) {
            attributes.put(key, json.getString(key));
        }
        return attributes;
    }

    /** A message shown to a page before, by its msgId. */
    private V2TIMMessage find(String msgId) {
        // Linear scan by msgId where the first match wins; null means the message was never
        // recorded or has been removed.
        for (V2TIMMessage message : messageList) {
            if (message.getMsgID().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /**
     * The failure reply is sent here, so callers only have to stop on null.
     */
    private V2TIMMessage find(JSONObject options, JSCallback callback, String type) {
        V2TIMMessage message = find(str(options, "msgId"));
        if (message == null) {
            fail(callback, type, -1, "unknown msgId: " + str(options, "msgId"));
        }
        return message;
    }

    /**
     * Unknown ids are dropped silently, unlike the single lookup; with none known, the SDK gets an
     * empty list.
     */
    private List<V2TIMMessage> findAll(JSONObject options) {
        List<V2TIMMessage> found = new ArrayList<>();
        for (String msgId : strings(options, "msgIdList")) {
            V2TIMMessage message = find(msgId);
            if (message != null) {
                found.add(message);
            }
        }
        return found;
    }

    /**
     * key is also quoted in the failure text, e.g. unknown createMessageId: 7.
     */
    private V2TIMMessage created(JSONObject options, String key, JSCallback callback, String type) {
        V2TIMMessage message = createdMessages.get(str(options, key));
        if (message == null) {
            fail(callback, type, -1, "unknown " + key + ": " + str(options, key));
        }
        return message;
    }

    /**
     * One failure covers both an unknown msgId and a message lacking that element, so its text
     * names only the msgId.
     */
    private <E> E elem(JSONObject options, JSCallback callback, String type, Convert<V2TIMMessage, E> get) {
        V2TIMMessage message = find(str(options, "msgId"));
        E elem = message == null ? null : get.convert(message);
        if (elem == null) {
            fail(callback, type, -1, "no such element in message " + str(options, "msgId"));
        }
        return elem;
    }

    private static <T> T at(List<T> list, JSONObject options, JSCallback callback, String type) {
        // The index comes from options and defaults to 0; a null list or a negative or too-large
        // index fails with -1. Example: with 3 cached applications, index 3 fails and index 2
        // picks the last.
        int index = num(options, "index");
        if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
        }
        fail(callback, type, -1, "application index out of range: " + index);
        return null;
    }

    // ---- Converters ----

    public JSONObject userInfoToJson(V2TIMUserInfo info) {
        // A null info gives an empty object.
        JSONObject json = new JSONObject();
        if (info != null) {
            putIf(json, "userId", info.getUserID());
            putIf(json, "nickName", info.getNickName());
            putIf(json, "faceUrl", info.getFaceUrl());
        }
        return json;
    }

    public JSONObject userFullInfoToJson(V2TIMUserFullInfo info) {
        // Builds on the basic fields, so userId, nickName and faceUrl appear in both forms; the
        // numeric fields are written even when zero.
        JSONObject json = userInfoToJson(info);
        if (info != null) {
            putIf(json, "selfSignature", info.getSelfSignature());
            json.put("gender", info.getGender());
            json.put("role", info.getRole());
            json.put("level", info.getLevel());
            json.put("allowType", info.getAllowType());
            json.put("birthday", info.getBirthday());
        }
        return json;
    }

    /** A fresh object on every call, empty for no member. */
    public JSONObject memberToJson(V2TIMGroupMemberInfo member) {
        JSONObject json = new JSONObject();
        if (member != null) {
            putIf(json, "userId", member.getUserID());
            putIf(json, "nickName", member.getNickName());
            putIf(json, "nameCard", member.getNameCard());
            putIf(json, "friendRemark", member.getFriendRemark());
            putIf(json, "faceUrl", member.getFaceUrl());
        }
        // A full info adds role, mute time and join time, while a plain member info leaves them
        // out; instanceof is false for null, so no separate check is needed.
        if (member instanceof V2TIMGroupMemberFullInfo) {
            V2TIMGroupMemberFullInfo full = (V2TIMGroupMemberFullInfo) member;
            json.put("role", full.getRole());
            json.put("muteUntil", full.getMuteUntil());
            json.put("joinTime", full.getJoinTime());
        }
        return json;
    }

    /**
     * info must not be null; friendGroups is always written, userProfile only when present.
     */
    public JSONObject toJson(V2TIMFriendInfo info) {
        JSONObject json = new JSONObject();
        putIf(json, "userId", info.getUserID());
        putIf(json, "friendRemark", info.getFriendRemark());
        // The friend groups are copied into a new list for the JSON.
        json.put("friendGroups", new ArrayList<>(info.getFriendGroups()));
        if (info.getUserProfile() != null) {
            json.put("userProfile", userFullInfoToJson(info.getUserProfile()));
        }
        return json;
    }

    /**
     * No index is added here; FriendApplicationListCallback adds it when it sends the list.
     */
    public JSONObject toJson(V2TIMFriendApplication application) {
        JSONObject json = new JSONObject();
        putIf(json, "userId", application.getUserID());
        putIf(json, "nickName", application.getNickname());
        putIf(json, "faceUrl", application.getFaceUrl());
        json.put("addTime", application.getAddTime());
        putIf(json, "addSource", application.getAddSource());
        putIf(json, "addWording", application.getAddWording());
        // The application's type goes under the key getType.
        json.put("getType", application.getType());
        return json;
    }

    /**
     * Shared by addFriend, the accept and refuse replies and every operations list.
     */
    private JSONObject operationToJson(V2TIMFriendOperationResult result) {
        JSONObject json = new JSONObject();
        putIf(json, "userId", result.getUserID());
        json.put("resultCode", result.getResultCode());
        putIf(json, "resultInfo", result.getResultInfo());
        return json;
    }

    /**
     * String fields may be absent, while the numbers and flags are always written.
     */
    public JSONObject toJson(V2TIMGroupInfo info) {
        JSONObject json = new JSONObject();
        putIf(json, "groupId", info.getGroupID());
        putIf(json, "groupType", info.getGroupType());
        putIf(json, "groupName", info.getGroupName());
        putIf(json, "notification", info.getNotification());
        putIf(json, "introduction", info.getIntroduction());
        putIf(json, "faceUrl", info.getFaceUrl());
        putIf(json, "owner", info.getOwner());
        json.put("createTime", info.getCreateTime());
        json.put("memberCount", info.getMemberCount());
        json.put("onlineCount", info.getOnlineCount());
        json.put("groupAddOpt", info.getGroupAddOpt());
        json.put("isAllMuted", info.isAllMuted());
        json.put("role", info.getRole());
        json.put("recvOpt", info.getRecvOpt());
        json.put("joinTime", info.getJoinTime());
        return json;
    }

    /**
     * Describes one changed group field: its type number and, if present, the new value.
     */
    public JSONObject changeInfoToJson(V2TIMGroupChangeInfo info) {
        JSONObject json = new JSONObject();
        json.put("type", info.getType());
        putIf(json, "value", info.getValue());
        return json;
    }

    /**
     * Draft and pin state are always included, the last message only when the conversation has
     * one.
     */
    public JSONObject toJson(V2TIMConversation conversation) {
        JSONObject json = new JSONObject();
        putIf(json, "conversationId", conversation.getConversationID());
        json.put("type", conversation.getType());
        putIf(json, "userId", conversation.getUserID());
        putIf(json, "groupId", conversation.getGroupID());
        putIf(json, "groupType", conversation.getGroupType());
        putIf(json, "showName", conversation.getShowName());
        putIf(json, "faceUrl", conversation.getFaceUrl());
        json.put("recvOpt", conversation.getRecvOpt());
        json.put("unreadCount", conversation.getUnreadCount());
        putIf(json, "draftText", conversation.getDraftText());
        json.put("draftTimestamp", conversation.getDraftTimestamp());
        json.put("isPinned", conversation.isPinned());
        // The last message goes through messageToJson, so listing conversations also records each
        // last message in messageList.
        if (conversation.getLastMessage() != null) {
            json.put("lastMessage", messageToJson(conversation.getLastMessage()));
        }
        return json;
    }

    /**
     * Used by both receipt events; ids the receipt lacks are left out.
     */
    public JSONObject toJson(V2TIMMessageReceipt receipt) {
        JSONObject json = new JSONObject();
        putIf(json, "msgId", receipt.getMsgID());
        putIf(json, "userId", receipt.getUserID());
        putIf(json, "groupId", receipt.getGroupID());
        json.put("isPeerRead", receipt.isPeerRead());
        json.put("timestamp", receipt.getTimestamp());
        json.put("readCount", receipt.getReadCount());
        json.put("unreadCount", receipt.getUnreadCount());
        return json;
    }

    /**
     * Picks the first kind present in a fixed order, text first and merger last; messageToJson
     * then follows getNextElem from it. Example: a text element with an image appended gives two
     * entries, text then image.
     */
    private static V2TIMElem firstElem(V2TIMMessage message) {
        V2TIMElem[] elems = {message.getTextElem(), message.getCustomElem(), message.getImageElem(), message.getSoundElem(),
                message.getVideoElem(), message.getFileElem(), message.getLocationElem(), message.getFaceElem(), message.getMergerElem()};
        for (V2TIMElem elem : elems) {
            if (elem != null) {
                return elem;
            }
        }
        return null;
    }

    /**
     * Every message shown to a page is kept in messageList, so later calls can name it by msgId. An absent message
     * (a failed modify) gives an empty object.
     */
    public JSONObject messageToJson(V2TIMMessage message) {
        JSONObject json = new JSONObject();
        if (message == null) {
            return json;
        }
        // The lookup and the add run under one lock, so two threads converting the same message
        // record it once.
        synchronized (messageList) {
            if (find(message.getMsgID()) == null) {
                messageList.add(message);
            }
        }
        // The page names the message by this msgId in later calls, e.g. revokeMessage with
        // {"msgId": "..."}.
        putIf(json, "msgId", message.getMsgID());
        json.put("timestamp", message.getTimestamp());
        putIf(json, "sender", message.getSender());
        putIf(json, "nickName", message.getNickName());
        putIf(json, "faceUrl", message.getFaceUrl());
        putIf(json, "userId", message.getUserID());
        putIf(json, "groupId", message.getGroupID());
        json.put("status", message.getStatus());
        // elemType is the message's main type; elemList below holds every element, each with its
        // own elemType.
        json.put("elemType", message.getElemType());
        json.put("isSelf", message.isSelf());
        json.put("isRead", message.isRead());
        json.put("isPeerRead", message.isPeerRead());
        putIf(json, "localCustomData", message.getLocalCustomData());
        json.put("localCustomInt", message.getLocalCustomInt());
        putIf(json, "cloudCustomData", message.getCloudCustomData());
        json.put("groupAtUserList", message.getGroupAtUserList());
        List<JSONObject> elemList = new ArrayList<>();
        // Walks the chain from the first element, converting each element on its own.
        for (V2TIMElem elem = firstElem(message); elem != null; elem = elem.getNextElem()) {
            elemList.add(elemToJson(elem));
        }
        json.put("elemList", elemList);
        return json;
    }

    /**
     * An element of none of the listed kinds gives an empty object; elemType uses the SDK's own
     * constants.
     */
    private static JSONObject elemToJson(V2TIMElem elem) {
        JSONObject json = new JSONObject();
        if (elem instanceof V2TIMTextElem) {
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
            putIf(json, "text", ((V2TIMTextElem) elem).getText());
        } else if (elem instanceof V2TIMCustomElem) {
            V2TIMCustomElem custom = (V2TIMCustomElem) elem;
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
            // Byte data is decoded as text in the platform's default charset.
            putIf(json, "data", custom.getData() == null ? null : new String(custom.getData()));
            putIf(json, "desc", custom.getDescription());
            putIf(json, "extension", custom.getExtension() == null ? null : new String(custom.getExtension()));
        } else if (elem instanceof V2TIMImageElem) {
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
            putIf(json, "path", ((V2TIMImageElem) elem).getPath());
            // One entry per image size the SDK holds; getImageUrl reuses this list, and
            // downloadImage matches on the same type field.
            json.put("imageList", list(((V2TIMImageElem) elem).getImageList(), new Convert<V2TIMImageElem.V2TIMImage, JSONObject>() {
                @Override
                public JSONObject convert(V2TIMImageElem.V2TIMImage image) {
                    JSONObject item = new JSONObject();
                    item.put("type", image.getType());
                    putIf(item, "uuid", image.getUUID());
                    putIf(item, "url", image.getUrl());
                    item.put("size", image.getSize());
                    item.put("width", image.getWidth());
                    item.put("height", image.getHeight());
                    return item;
                }
            }));
        } else if (elem instanceof V2TIMSoundElem) {
            V2TIMSoundElem sound = (V2TIMSoundElem) elem;
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_SOUND);
            putIf(json, "path", sound.getPath());
            putIf(json, "uuid", sound.getUUID());
            json.put("dataSize", sound.getDataSize());
            json.put("duration", sound.getDuration());
        } else if (elem instanceof V2TIMVideoElem) {
            V2TIMVideoElem video = (V2TIMVideoElem) elem;
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
            putIf(json, "videoPath", video.getVideoPath());
            putIf(json, "videoUuid", video.getVideoUUID());
            json.put("videoSize", video.getVideoSize());
            json.put("duration", video.getDuration());
            putIf(json, "snapshotPath", video.getSnapshotPath());
        } else if (elem instanceof V2TIMFileElem) {
            V2TIMFileElem file = (V2TIMFileElem) elem;
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
            putIf(json, "path", file.getPath());
            putIf(json, "fileName", file.getFileName());
            putIf(json, "uuid", file.getUUID());
            json.put("fileSize", file.getFileSize());
        } else if (elem instanceof V2TIMLocationElem) {
            V2TIMLocationElem location = (V2TIMLocationElem) elem;
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION);
            putIf(json, "desc", location.getDesc());
            json.put("longitude", location.getLongitude());
            json.put("latitude", location.getLatitude());
        } else if (elem instanceof V2TIMFaceElem) {
            V2TIMFaceElem face = (V2TIMFaceElem) elem;
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_FACE);
            json.put("index", face.getIndex());
            putIf(json, "data", face.getData() == null ? null : new String(face.getData()));
        } else if (elem instanceof V2TIMMergerElem) {
            json.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_MERGER);
            putIf(json, "title", ((V2TIMMergerElem) elem).getTitle());
            putIf(json, "abstractList", ((V2TIMMergerElem) elem).getAbstractList());
        }
        return json;
    }

    // ---- The advanced message listener ----

    @Override
    public void onRecvNewMessage(V2TIMMessage msg) {
        // Converting the new message records it in messageList, so the page can act on it by
        // msgId.
        JSONObject result = event("onRecvNewMessage");
        result.put("msg", messageToJson(msg));
        send(advancedMsgCallback, result);
    }

    @Override
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
        // One-to-one and group receipts produce the same receipt JSON, told apart only by type.
        JSONObject result = event("onRecvC2CReadReceipt");
        result.put("receiptList", list(receiptList, new Convert<V2TIMMessageReceipt, JSONObject>() {
            @Override
            public JSONObject convert(V2TIMMessageReceipt receipt) {
                return toJson(receipt);
            }
        }));
        send(advancedMsgCallback, result);
    }

    @Override
    public void onRecvMessageReadReceipts(List<V2TIMMessageReceipt> receiptList) {
        JSONObject result = event("onRecvMessageReadReceipts");
        result.put("receiptList", list(receiptList, new Convert<V2TIMMessageReceipt, JSONObject>() {
            @Override
            public JSONObject convert(V2TIMMessageReceipt receipt) {
                return toJson(receipt);
            }
        }));
        send(advancedMsgCallback, result);
    }

    @Override
    public void onRecvMessageRevoked(String msgID) {
        // Only the id is sent; the revoked message stays in messageList.
        JSONObject result = event("onRecvMessageRevoked");
        result.put("msgId", msgID);
        send(advancedMsgCallback, result);
    }

    /** Signalling events, to signalingCallback. */
    public class SignalingListener extends V2TIMSignalingListener {
        /**
         * userKey names the person field, inviter or invitee depending on the event; a null
         * person, group, data or invitee list is left out.
         */
        private void tell(String type, String inviteId, String userKey, String userId, String groupId, String data, List<String> inviteeList) {
            JSONObject result = event(type);
            result.put("inviteId", inviteId);
            putIf(result, userKey, userId);
            putIf(result, "groupId", groupId);
            putIf(result, "data", data);
            putIf(result, "inviteeList", inviteeList);
            send(signalingCallback, result);
        }

        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            // The inviter key carries who sent the invitation, and the invitee list whom it went
            // to.
            tell("onReceiveNewInvitation", inviteID, "inviter", inviter, groupID, data, inviteeList);
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            // Acceptance and rejection name the invitee; a cancellation names the inviter.
            tell("onInviteeAccepted", inviteID, "invitee", invitee, null, data, null);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            tell("onInviteeRejected", inviteID, "invitee", invitee, null, data, null);
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            tell("onInvitationCancelled", inviteID, "inviter", inviter, null, data, null);
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            // A timeout has no person, so only the invitee list is added beside the id.
            tell("onInvitationTimeout", inviteID, "inviter", null, null, null, inviteeList);
        }
    }

    // ---- Session and profile ----

    public boolean initSDK(JSONObject options, Context context, JSCallback callback) {
        // sdkAppId defaults to 0 when missing; the result both goes to the page and is returned to
        // the caller.
        boolean initialized = V2TIMManager.getInstance().initSDK(context, num(options, "sdkAppId"), new V2TIMSDKConfig());
        if (initialized) {
            send(callback, reply("initSDK"));
        } else {
            // A false from the SDK becomes code -1 with the app id in the text.
            fail(callback, "initSDK", -1, "initSDK failed: sdkAppId " + num(options, "sdkAppId"));
        }
        return initialized;
    }

    public void unInitSDK(JSCallback callback) {
        V2TIMManager.getInstance().unInitSDK();
        // Answered at once, since unInitSDK takes no callback.
        send(callback, reply("unInitSDK"));
    }

    public void login(JSONObject options, JSCallback callback) {
        // LoginCallback answers the page; a missing userId or userSig becomes an empty string.
        V2TIMManager.getInstance().login(str(options, "userId"), str(options, "userSig"), new LoginCallback(this, callback));
    }

    /**
     * Answered by return value rather than through a callback, with the SDK's status.
     */
    public JSONObject getLoginStatus() {
        JSONObject result = reply("getLoginStatus");
        result.put("status", V2TIMManager.getInstance().getLoginStatus());
        // loginUser is left out when the SDK returns null for it.
        putIf(result, "loginUser", V2TIMManager.getInstance().getLoginUser());
        return result;
    }

    /** Only the fields present in the options change. */
    public void setSelfInfo(JSONObject options, JSCallback callback) {
        setProfile(options, callback, "setSelfInfo");
    }

    public void setSelfProfile(JSONObject options, JSCallback callback) {
        setProfile(options, callback, "setSelfProfile");
    }

    /**
     * Both public names share this and differ only in the reply type. Example: {"nickName":"A"}
     * sets the nickname and leaves every other profile field unset.
     */
    private void setProfile(JSONObject options, JSCallback callback, String type) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        if (options.containsKey("nickName")) {
            info.setNickname(options.getString("nickName"));
        }
        if (options.containsKey("faceUrl")) {
            info.setFaceUrl(options.getString("faceUrl"));
        }
        if (options.containsKey("selfSignature")) {
            info.setSelfSignature(options.getString("selfSignature"));
        }
        if (options.containsKey("gender")) {
            info.setGender(options.getIntValue("gender"));
        }
        if (options.containsKey("role")) {
            info.setRole(options.getIntValue("role"));
        }
        if (options.containsKey("level")) {
            info.setLevel(options.getIntValue("level"));
        }
        if (options.containsKey("allowType")) {
            info.setAllowType(options.getIntValue("allowType"));
        }
        if (options.containsKey("birthday")) {
            info.setBirthday(options.getLongValue("birthday"));
        }
        // done: the page sees only code 0 or the SDK's error.
        V2TIMManager.getInstance().setSelfInfo(info, done(callback, type));
    }

    public void getUsersInfo(JSONObject options, JSCallback callback) {
        // userIdList entries that are not strings are skipped by strings().
        V2TIMManager.getInstance().getUsersInfo(strings(options, "userIdList"), value(callback, "getUsersInfo", new Fill<List<V2TIMUserFullInfo>>() {
            @Override
            public void fill(JSONObject result, List<V2TIMUserFullInfo> list) {
                result.put("userInfoList", list(list, new Convert<V2TIMUserFullInfo, JSONObject>() {
                    @Override
                    public JSONObject convert(V2TIMUserFullInfo info) {
                        return userFullInfoToJson(info);
                    }
                }));
            }
        }));
    }

    public void setOfflinePushConfig(JSONObject options, JSCallback callback) {
        // businessId defaults to 0 through getLongValue, and token to an empty string.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(new V2TIMOfflinePushConfig(options.getLongValue("businessId"), str(options, "token")),
                done(callback, "setOfflinePushConfig"));
    }

    // ---- Friends, friend groups, black list, friend applications ----

    public void addFriend(JSONObject options, JSCallback callback) {
        // Text fields default to empty strings.
        V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(str(options, "userId"));
        application.setAddWording(str(options, "addWording"));
        application.setAddSource(str(options, "addSource"));
        application.setFriendRemark(str(options, "friendRemark"));
        application.setFriendGroup(str(options, "friendGroup"));
        // addType is set only when present, so the SDK's default applies otherwise.
        if (options.containsKey("addType")) {
            application.setAddType(options.getIntValue("addType"));
        }
        V2TIMManager.getFriendshipManager().addFriend(application, value(callback, "addFriend", new Fill<V2TIMFriendOperationResult>() {
            @Override
            public void fill(JSONObject result, V2TIMFriendOperationResult operation) {
                // The single result's userId, resultCode and resultInfo sit at the top level of
                // the reply, beside code.
                result.putAll(operationToJson(operation));
            }
        }));
    }

    public void getFriendsInfo(JSONObject options, JSCallback callback) {
        V2TIMManager.getFriendshipManager().getFriendsInfo(strings(options, "userIdList"), value(callback, "getFriendsInfo", new Fill<List<V2TIMFriendInfoResult>>() {
            @Override
            public void fill(JSONObject result, List<V2TIMFriendInfoResult> list) {
                result.put("friendInfoList", list(list, new Convert<V2TIMFriendInfoResult, JSONObject>() {
                    @Override
                    public JSONObject convert(V2TIMFriendInfoResult item) {
                        return friendResultToJson(item);
                    }
                }));
            }
        }));
    }

    /**
     * Shared by getFriendsInfo and searchFriends.
     */
    private JSONObject friendResultToJson(V2TIMFriendInfoResult item) {
        JSONObject json = new JSONObject();
        json.put("resultCode", item.getResultCode());
        putIf(json, "resultInfo", item.getResultInfo());
        json.put("relation", item.getRelation());
        if (item.getFriendInfo() != null) {
            json.put("friendInfo", toJson(item.getFriendInfo()));
        }
        return json;
    }

    public void setFriendInfo(JSONObject options, JSCallback callback) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.setUserID(str(options, "userId"));
        // Only the remark changes, and only when the key is present.
        if (options.containsKey("friendRemark")) {
            info.setFriendRemark(options.getString("friendRemark"));
        }
        V2TIMManager.getFriendshipManager().setFriendInfo(info, done(callback, "setFriendInfo"));
    }

    public void deleteFromFriendList(JSONObject options, JSCallback callback) {
        // deleteType defaults to 0 when missing.
        V2TIMManager.getFriendshipManager().deleteFromFriendList(strings(options, "userIdList"), num(options, "deleteType"), operations(callback, "deleteFromFriendList"));
    }

    public void checkFriend(JSONObject options, JSCallback callback) {
        // checkType defaults to 0 when missing; each result reports its relation in resultType.
        V2TIMManager.getFriendshipManager().checkFriend(strings(options, "userIdList"), num(options, "checkType"), value(callback, "checkFriend",
                new Fill<List<V2TIMFriendCheckResult>>() {
                    @Override
                    public void fill(JSONObject result, List<V2TIMFriendCheckResult> list) {
                        result.put("resultList", list(list, new Convert<V2TIMFriendCheckResult, JSONObject>() {
                            @Override
                            public JSONObject convert(V2TIMFriendCheckResult item) {
                                JSONObject json = new JSONObject();
                                putIf(json, "userId", item.getUserID());
                                json.put("resultCode", item.getResultCode());
                                putIf(json, "resultInfo", item.getResultInfo());
                                json.put("resultType", item.getResultType());
                                return json;
                            }
                        }));
                    }
                }));
    }

    public void searchFriends(JSONObject options, JSCallback callback) {
        V2TIMFriendSearchParam param = new V2TIMFriendSearchParam();
        // Only the keyword list is set on the search parameters.
        param.setKeywordList(strings(options, "keywordList"));
        V2TIMManager.getFriendshipManager().searchFriends(param, value(callback, "searchFriends", new Fill<List<V2TIMFriendInfoResult>>() {
            @Override
            public void fill(JSONObject result, List<V2TIMFriendInfoResult> list) {
                result.put("friendInfoList", list(list, new Convert<V2TIMFriendInfoResult, JSONObject>() {
                    @Override
                    public JSONObject convert(V2TIMFriendInfoResult item) {
                        return friendResultToJson(item);
                    }
                }));
            }
        }));
    }

    public void createFriendGroup(JSONObject options, JSCallback callback) {
        // The reply lists one operation result per user put in the new group.
        V2TIMManager.getFriendshipManager().createFriendGroup(str(options, "groupName"), strings(options, "userIdList"), operations(callback, "createFriendGroup"));
    }

    public void getFriendGroupList(JSONObject options, JSCallback callback) {
        V2TIMManager.getFriendshipManager().getFriendGroups(strings(options, "groupNameList"), value(callback, "getFriendGroupList",
                new Fill<List<V2TIMFriendGroup>>() {
                    @Override
                    public void fill(JSONObject result, List<V2TIMFriendGroup> list) {
                        result.put("friendGroupList", list(list, new Convert<V2TIMFriendGroup, JSONObject>() {
                            @Override
                            public JSONObject convert(V2TIMFriendGroup group) {
                                JSONObject json = new JSONObject();
                                json.put("name", group.getName());
                                json.put("friendCount", group.getFriendCount());
                                json.put("friendIdList", group.getFriendIDList());
                                return json;
                            }
                        }));
                    }
                }));
    }

    public void addFriendsToFriendGroup(JSONObject options, JSCallback callback) {
        V2TIMManager.getFriendshipManager().addFriendsToFriendGroup(str(options, "groupName"), strings(options, "userIdList"), operations(callback, "addFriendsToFriendGroup"));
    }

    public void deleteFriendsFromFriendGroup(JSONObject options, JSCallback callback) {
        V2TIMManager.getFriendshipManager().deleteFriendsFromFriendGroup(str(options, "groupName"), strings(options, "userIdList"),
                operations(callback, "deleteFriendsFromFriendGroup"));
    }

    public void renameFriendGroup(JSONObject options, JSCallback callback) {
        // oldName and newName default to empty strings.
        V2TIMManager.getFriendshipManager().renameFriendGroup(str(options, "oldName"), str(options, "newName"), done(callback, "renameFriendGroup"));
    }

    public void deleteFriendGroup(JSONObject options, JSCallback callback) {
        V2TIMManager.getFriendshipManager().deleteFriendGroup(strings(options, "groupNameList"), done(callback, "deleteFriendGroup"));
    }

    public void addToBlackList(JSONObject options, JSCallback callback) {
        // Black-list changes reply with per-user operation results; the list itself is read
        // through BlackListCallback.
        V2TIMManager.getFriendshipManager().addToBlackList(strings(options, "userIdList"), operations(callback, "addToBlackList"));
    }

    public void deleteFromBlackList(JSONObject options, JSCallback callback) {
        V2TIMManager.getFriendshipManager().deleteFromBlackList(strings(options, "userIdList"), operations(callback, "deleteFromBlackList"));
    }

    /** The friend applications are picked by the index that getFriendApplicationList sent. */
    public void acceptFriendApplication(JSONObject options, JSCallback callback) {
        // A bad index has already been answered by at(), so nothing more is sent.
        V2TIMFriendApplication application = at(friendApplicationList, options, callback, "acceptFriendApplication");
        if (application != null) {
            // responseType defaults to 0 when missing.
            V2TIMManager.getFriendshipManager().acceptFriendApplication(application, num(options, "responseType"),
                    value(callback, "acceptFriendApplication", new Fill<V2TIMFriendOperationResult>() {
                        @Override
                        public void fill(JSONObject result, V2TIMFriendOperationResult operation) {
                            result.putAll(operationToJson(operation));
                        }
                    }));
        }
    }

    public void refuseFriendApplication(JSONObject options, JSCallback callback) {
        // Same index rule as acceptFriendApplication.
        V2TIMFriendApplication application = at(friendApplicationList, options, callback, "refuseFriendApplication");
        if (application != null) {
            V2TIMManager.getFriendshipManager().refuseFriendApplication(application,
                    value(callback, "refuseFriendApplication", new Fill<V2TIMFriendOperationResult>() {
                        @Override
                        public void fill(JSONObject result, V2TIMFriendOperationResult operation) {
                            result.putAll(operationToJson(operation));
                        }
                    }));
        }
    }

    public void deleteFriendApplication(JSONObject options, JSCallback callback) {
        V2TIMFriendApplication application = at(friendApplicationList, options, callback, "deleteFriendApplication");
        if (application != null) {
            V2TIMManager.getFriendshipManager().deleteFriendApplication(application, done(callback, "deleteFriendApplication"));
        }
    }

    // ---- Groups, members, attributes, group applications ----

    public void createGroup(JSONObject options, JSCallback callback) {
        // The reply carries the group id the SDK returns.
        V2TIMManager.getInstance().createGroup(str(options, "groupType"), str(options, "groupId"), str(options, "groupName"), value(callback, "createGroup", new Fill<String>() {
            @Override
            public void fill(JSONObject result, String groupId) {
                result.put("groupId", groupId);
            }
        }));
    }

    /** memberList: [{userId, role}]. */
    public void createGroupWithMemberList(JSONObject options, JSCallback callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType(str(options, "groupType"));
        // Text fields default to empty strings instead of staying unset, unlike setGroupInfo.
        info.setGroupID(str(options, "groupId"));
        info.setGroupName(str(options, "groupName"));
        info.setNotification(str(options, "notification"));
        info.setIntroduction(str(options, "introduction"));
        info.setFaceUrl(str(options, "faceUrl"));
        List<V2TIMCreateGroupMemberInfo> members = new ArrayList<>();
        JSONArray memberList = options.getJSONArray("memberList");
        // Entries that are not objects are skipped; role is set only when given.
        for (Object item : memberList == null ? new JSONArray() : memberList) {
            if (item instanceof JSONObject) {
                V2TIMCreateGroupMemberInfo member = new V2TIMCreateGroupMemberInfo();
                member.setUserID(str((JSONObject) item, "userId"));
                if (((JSONObject) item).containsKey("role")) {
                    member.setRole(((JSONObject) item).getIntValue("role"));
                }
                members.add(member);
            }
        }
        V2TIMManager.getGroupManager().createGroup(info, members, value(callback, "createGroupWithMemberList", new Fill<String>() {
            @Override
            public void fill(JSONObject result, String groupId) {
                result.put("groupId", groupId);
            }
        }));
    }

    public void dismissGroup(JSONObject options, JSCallback callback) {
        V2TIMManager.getInstance().dismissGroup(str(options, "groupId"), done(callback, "dismissGroup"));
    }

    /** The same job as dismissGroup, under the name pages also use. */
    public void deleteGroup(JSONObject options, JSCallback callback) {
        V2TIMManager.getInstance().dismissGroup(str(options, "groupId"), done(callback, "deleteGroup"));
    }

    public void getGroupsInfo(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupsInfo(strings(options, "groupIdList"), value(callback, "getGroupsInfo",
                new Fill<List<V2TIMGroupInfoResult>>() {
                    @Override
                    public void fill(JSONObject result, List<V2TIMGroupInfoResult> list) {
                        result.put("groupInfoList", list(list, new Convert<V2TIMGroupInfoResult, JSONObject>() {
                            @Override
                            public JSONObject convert(V2TIMGroupInfoResult item) {
                                // Each result keeps its own code and message, so one group's
                                // failure shows in its own entry.
                                JSONObject json = new JSONObject();
                                json.put("resultCode", item.getResultCode());
                                putIf(json, "resultMessage", item.getResultMessage());
                                if (item.getGroupInfo() != null) {
                                    json.put("groupInfo", toJson(item.getGroupInfo()));
                                }
                                return json;
                            }
                        }));
                    }
                }));
    }

    /** Only the fields present in the options change. */
    public void setGroupInfo(JSONObject options, JSCallback callback) {
        // groupId is always set; the other fields only when present.
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(str(options, "groupId"));
        if (options.containsKey("groupName")) {
            info.setGroupName(options.getString("groupName"));
        }
        if (options.containsKey("notification")) {
            info.setNotification(options.getString("notification"));
        }
        if (options.containsKey("introduction")) {
            info.setIntroduction(options.getString("introduction"));
        }
        if (options.containsKey("faceUrl")) {
            info.setFaceUrl(options.getString("faceUrl"));
        }
        if (options.containsKey("groupAddOpt")) {
            info.setGroupAddOpt(options.getIntValue("groupAddOpt"));
        }
        if (options.containsKey("isAllMuted")) {
            info.setAllMuted(options.getBooleanValue("isAllMuted"));
        }
        V2TIMManager.getGroupManager().setGroupInfo(info, done(callback, "setGroupInfo"));
    }

    public void joinGroup(JSONObject options, JSCallback callback) {
        // message is the text sent with the join request, empty when missing.
        V2TIMManager.getInstance().joinGroup(str(options, "groupId"), str(options, "message"), done(callback, "joinGroup"));
    }

    public void quitGroup(JSONObject options, JSCallback callback) {
        V2TIMManager.getInstance().quitGroup(str(options, "groupId"), done(callback, "quitGroup"));
    }

    public void searchGroups(JSONObject options, JSCallback callback) {
        V2TIMGroupSearchParam param = new V2TIMGroupSearchParam();
        param.setKeywordList(strings(options, "keywordList"));
        V2TIMManager.getGroupManager().searchGroups(param, value(callback, "searchGroups", new Fill<List<V2TIMGroupInfo>>() {
            @Override
            public void fill(JSONObject result, List<V2TIMGroupInfo> list) {
                result.put("groupList", list(list, new Convert<V2TIMGroupInfo, JSONObject>() {
                    @Override
                    public JSONObject convert(V2TIMGroupInfo info) {
                        return toJson(info);
                    }
                }));
            }
        }));
    }

    public void getGroupMemberList(JSONObject options, JSCallback callback) {
        // Paging: the reply's nextSeq is what the page passes back as nextSeq for the following
        // page; a missing one is sent as 0, as is a missing filter.
        V2TIMManager.getGroupManager().getGroupMemberList(str(options, "groupId"), num(options, "filter"), options.getLongValue("nextSeq"),
                value(callback, "getGroupMemberList", new Fill<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void fill(JSONObject result, V2TIMGroupMemberInfoResult page) {
                        result.put("nextSeq", page.getNextSeq());
                        // Each member is a full info, so role, muteUntil and joinTime are
                        // included.
                        result.put("memberList", list(page.getMemberInfoList(), new Convert<V2TIMGroupMemberFullInfo, JSONObject>() {
                            @Override
                            public JSONObject convert(V2TIMGroupMemberFullInfo member) {
                                return memberToJson(member);
                            }
                        }));
                    }
                }));
    }

    public void getGroupMembersInfo(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupMembersInfo(str(options, "groupId"), strings(options, "userIdList"),
                value(callback, "getGroupMembersInfo", new Fill<List<V2TIMGroupMemberFullInfo>>() {
                    @Override
                    public void fill(JSONObject result, List<V2TIMGroupMemberFullInfo> list) {
                        result.put("memberList", list(list, new Convert<V2TIMGroupMemberFullInfo, JSONObject>() {
                            @Override
                            public JSONObject convert(V2TIMGroupMemberFullInfo member) {
                                return memberToJson(member);
                            }
                        }));
                    }
                }));
    }

    public void setGroupMemberInfo(JSONObject options, JSCallback callback) {
        // Only nameCard can change through this call.
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        info.setUserID(str(options, "userId"));
        if (options.containsKey("nameCard")) {
            info.setNameCard(options.getString("nameCard"));
        }
        V2TIMManager.getGroupManager().setGroupMemberInfo(str(options, "groupId"), info, done(callback, "setGroupMemberInfo"));
    }

    /** groupMemberList maps each group id to its members found. */
    public void searchGroupMembers(JSONObject options, JSCallback callback) {
        V2TIMGroupMemberSearchParam param = new V2TIMGroupMemberSearchParam();
        param.setKeywordList(strings(options, "keywordList"));
        param.setGroupIDList(strings(options, "groupIdList"));
        V2TIMManager.getGroupManager().searchGroupMembers(param, value(callback, "searchGroupMembers", new Fill<HashMap<String, List<V2TIMGroupMemberFullInfo>>>() {
            @Override
            public void fill(JSONObject result, HashMap<String, List<V2TIMGroupMemberFullInfo>> found) {
                // One key per group id, each with its members as an array.
                JSONObject groups = new JSONObject();
                for (Map.Entry<String, List<V2TIMGroupMemberFullInfo>> entry : found.entrySet()) {
                    groups.put(entry.getKey(), list(entry.getValue(), new Convert<V2TIMGroupMemberFullInfo, JSONObject>() {
                        @Override
                        public JSONObject convert(V2TIMGroupMemberFullInfo member) {
                            return memberToJson(member);
                        }
                    }));
                }
                result.put("groupMemberList", groups);
            }
        }));
    }

    public void inviteUserToGroup(JSONObject options, JSCallback callback) {
        // Per-member results as userId and result.
        V2TIMManager.getGroupManager().inviteUserToGroup(str(options, "groupId"), strings(options, "userIdList"), memberOperations(callback, "inviteUserToGroup"));
    }

    public void kickGroupMember(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().kickGroupMember(str(options, "groupId"), strings(options, "userIdList"), str(options, "reason"),
                memberOperations(callback, "kickGroupMember"));
    }

    public void muteGroupMember(JSONObject options, JSCallback callback) {
        // muteGroupMember and setGroupMemberMuteTime make the same SDK call, reading the duration
        // from seconds and muteTime respectively.
        V2TIMManager.getGroupManager().muteGroupMember(str(options, "groupId"), str(options, "userId"), num(options, "seconds"), done(callback, "muteGroupMember"));
    }

    public void setGroupMemberMuteTime(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().muteGroupMember(str(options, "groupId"), str(options, "userId"), num(options, "muteTime"),
                done(callback, "setGroupMemberMuteTime"));
    }

    public void setGroupMemberRole(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().setGroupMemberRole(str(options, "groupId"), str(options, "userId"), num(options, "role"), done(callback, "setGroupMemberRole"));
    }

    public void transferGroupOwner(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().transferGroupOwner(str(options, "groupId"), str(options, "userId"), done(callback, "transferGroupOwner"));
    }

    public void getGroupOnlineMemberCount(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupOnlineMemberCount(str(options, "groupId"),
                value(callback, "getGroupOnlineMemberCount", new Fill<Integer>() {
                    @Override
                    public void fill(JSONObject result, Integer count) {
                        result.put("count", count);
                    }
                }));
    }

    /**
     * Attribute values come from the attributes object, each read as a string.
     */
    public void initGroupAttributes(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().initGroupAttributes(str(options, "groupId"), attributes(options), done(callback, "initGroupAttributes"));
    }

    public void setGroupAttributes(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().setGroupAttributes(str(options, "groupId"), attributes(options), done(callback, "setGroupAttributes"));
    }

    public void deleteGroupAttributes(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().deleteGroupAttributes(str(options, "groupId"), strings(options, "keys"), done(callback, "deleteGroupAttributes"));
    }

    public void getGroupAttributes(JSONObject options, JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupAttributes(str(options, "groupId"), strings(options, "keys"),
                value(callback, "getGroupAttributes", new Fill<Map<String, String>>() {
                    @Override
                    public void fill(JSONObject result, Map<String, String> attributes) {
                        // The SDK's map is put as it is, so it serializes as a JSON object.
                        result.put("attributes", attributes);
                    }
                }));
    }

    /** The group applications are picked by the index that getGroupApplicationList sent. */
    public void acceptGroupApplication(JSONObject options, JSCallback callback) {
        // Indexes into groupApplicationList as for friends; a bad index ends the call once at()
        // has answered.
        V2TIMGroupApplication application = at(groupApplicationList, options, callback, "acceptGroupApplication");
        if (application != null) {
            V2TIMManager.getGroupManager().acceptGroupApplication(application, str(options, "reason"), done(callback, "acceptGroupApplication"));
        }
    }

    public void refuseGroupApplication(JSONObject options, JSCallback callback) {
        V2TIMGroupApplication application = at(groupApplicationList, options, callback, "refuseGroupApplication");
        if (application != null) {
            V2TIMManager.getGroupManager().refuseGroupApplication(application, str(options, "reason"), done(callback, "refuseGroupApplication"));
        }
    }

    // ---- Sending: to userId (one-to-one) or groupId; the send* methods take the create*Message keys ----

    private void send(V2TIMMessage message, JSONObject options, JSCallback callback, String type) {
        // userId and groupId both default to "", priority to 0 and onlineUserOnly to false; the
        // offline push info is null.
        V2TIMManager.getMessageManager().sendMessage(message, str(options, "userId"), str(options, "groupId"), num(options, "priority"),
                options.getBooleanValue("onlineUserOnly"), null, sent(callback, type));
    }

    public void sendMessage(JSONObject options, JSCallback callback) {
        // Only messages in createdMessages can be sent this way; an unknown key answers -1 and
        // sends nothing.
        V2TIMMessage message = created(options, "createMessageId", callback, "sendMessage");
        if (message != null) {
            send(message, options, callback, "sendMessage");
        }
    }

    /** Appends the first element of the created message appendMessageId to the created message createMessageId. */
    public void appendElem(JSONObject options, JSCallback callback) {
        V2TIMMessage message = created(options, "createMessageId", callback, "appendElem");
        // The second lookup is skipped when the first failed, so at most one failure reply is
        // sent.
        V2TIMMessage appended = message == null ? null : created(options, "appendMessageId", callback, "appendElem");
        if (appended != null) {
            // Joins the appended message's first element to the target's first element; the reply
            // shows the target with its resulting element list.
            firstElem(message).appendElem(firstElem(appended));
            JSONObject result = reply("appendElem");
            result.put("msg", messageToJson(message));
            send(callback, result);
        }
    }

    public void sendC2CTextMessage(JSONObject options, JSCallback callback) {
        // The direct send calls take text or data and the target straight from options, and the
        // sent reply records the message.
        V2TIMManager.getInstance().sendC2CTextMessage(str(options, "textMsg"), str(options, "userId"), sent(callback, "sendC2CTextMessage"));
    }

    public void sendC2CCustomMessage(JSONObject options, JSCallback callback) {
        // Custom data is sent as the string's bytes in the platform's default charset.
        V2TIMManager.getInstance().sendC2CCustomMessage(str(options, "customMsg").getBytes(), str(options, "userId"), sent(callback, "sendC2CCustomMessage"));
    }

    public void sendGroupTextMessage(JSONObject options, JSCallback callback) {
        // priority defaults to 0 when missing.
        V2TIMManager.getInstance().sendGroupTextMessage(str(options, "textMsg"), str(options, "groupId"), num(options, "priority"), sent(callback, "sendGroupTextMessage"));
    }

    public void sendGroupCustomMessage(JSONObject options, JSCallback callback) {
        V2TIMManager.getInstance().sendGroupCustomMessage(str(options, "customMsg").getBytes(), str(options, "groupId"), num(options, "priority"),
                sent(callback, "sendGroupCustomMessage"));
    }

    public void sendTextAtMessage(JSONObject options, JSCallback callback) {
        List<String> atUserList = new ArrayList<>();
        for (String userId : strings(options, "userIdList")) {
            // An entry of "all" is replaced by a fixed marker string; every other id passes
            // through unchanged.
            atUserList.add(userId.equals("all") ? "__kImSDK_MesssageAtALL__" : userId);
        }
        send(V2TIMManager.getMessageManager().createTextAtMessage(str(options, "textMsg"), atUserList), options, callback, "sendTextAtMessage");
    }

    public void sendImageMessage(JSONObject options, JSCallback callback) {
        // Media messages are built from a local path and sent at once, without passing through
        // createdMessages.
        send(V2TIMManager.getMessageManager().createImageMessage(str(options, "path")), options, callback, "sendImageMessage");
    }

    public void sendSoundMessage(JSONObject options, JSCallback callback) {
        send(V2TIMManager.getMessageManager().createSoundMessage(str(options, "path"), num(options, "duration")), options, callback, "sendSoundMessage");
    }

    public void sendVideoMessage(JSONObject options, JSCallback callback) {
        // duration is read with num, so it is a whole number; type and snapshotPath default to
        // empty strings.
        send(V2TIMManager.getMessageManager().createVideoMessage(str(options, "path"), str(options, "type"), num(options, "duration"), str(options, "snapshotPath")),
                options, callback, "sendVideoMessage");
    }

    public void sendFileMessage(JSONObject options, JSCallback callback) {
        send(V2TIMManager.getMessageManager().createFileMessage(str(options, "path"), str(options, "fileName")), options, callback, "sendFileMessage");
    }

    public void sendLocationMessage(JSONObject options, JSCallback callback) {
        // The description is read from the key des; longitude and latitude default to 0.0.
        send(V2TIMManager.getMessageManager().createLocationMessage(str(options, "des"), options.getDoubleValue("longitude"), options.getDoubleValue("latitude")),
                options, callback, "sendLocationMessage");
    }

    public void sendFaceMessage(JSONObject options, JSCallback callback) {
        // faceIndex defaults to 0, and a missing faceData gives an empty byte array.
        send(V2TIMManager.getMessageManager().createFaceMessage(num(options, "faceIndex"), str(options, "faceData").getBytes()), options, callback, "sendFaceMessage");
    }

    // ---- History, revoke, delete, insert, find, search ----

    public void getC2CHistoryMessageList(JSONObject options, JSCallback callback) {
        // lastMsgId must name a recorded message; otherwise null is passed as the last message.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(str(options, "userId"), num(options, "count"), find(str(options, "lastMsgId")),
                messages(callback, "getC2CHistoryMessageList"));
    }

    public void getGroupHistoryMessageList(JSONObject options, JSCallback callback) {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(str(options, "groupId"), num(options, "count"), find(str(options, "lastMsgId")),
                messages(callback, "getGroupHistoryMessageList"));
    }

    public void revokeMessage(JSONObject options, JSCallback callback) {
        V2TIMMessage message = find(options, callback, "revokeMessage");
        if (message != null) {
            // Only a recorded message can be revoked, and it stays recorded afterwards.
            V2TIMManager.getMessageManager().revokeMessage(message, done(callback, "revokeMessage"));
        }
    }

    public void deleteMessages(JSONObject options, JSCallback callback) {
        // Only listed ids the plug-in has recorded are deleted, and the reply does not say which
        // were unknown.
        V2TIMManager.getMessageManager().deleteMessages(findAll(options), done(callback, "deleteMessages"));
    }

    public void deleteMessageFromLocalStorage(JSONObject options, JSCallback callback) {
        // Removes from the SDK's local storage only; the plug-in still keeps the message in
        // messageList.
        V2TIMMessage message = find(options, callback, "deleteMessageFromLocalStorage");
        if (message != null) {
            V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(message, done(callback, "deleteMessageFromLocalStorage"));
        }
    }

    /** Forgets messages on the plug-in's side only: msgIdList leaves messageList and createdMessages. */
    public void removeMessages(JSONObject options, JSCallback callback) {
        List<String> msgIds = strings(options, "msgIdList");
        // messageList's iterator walks a snapshot (and has no remove), so the list itself drops the message
        for (V2TIMMessage message : messageList) {
            if (msgIds.contains(message.getMsgID())) {
                messageList.remove(message);
            }
        }
        // createdMessages is matched on each message's own msgId, not on its create key.
        for (Iterator<V2TIMMessage> created = createdMessages.values().iterator(); created.hasNext(); ) {
            if (msgIds.contains(created.next().getMsgID())) {
                created.remove();
            }
        }
        // Always answers success, even when no id matched.
        send(callback, reply("removeMessages"));
    }

    public void clearC2CHistoryMessage(JSONObject options, JSCallback callback) {
        // Clearing history leaves messageList as it is.
        V2TIMManager.getMessageManager().clearC2CHistoryMessage(str(options, "userId"), done(callback, "clearC2CHistoryMessage"));
    }

    public void clearGroupHistoryMessage(JSONObject options, JSCallback callback) {
        V2TIMManager.getMessageManager().clearGroupHistoryMessage(str(options, "groupId"), done(callback, "clearGroupHistoryMessage"));
    }

    /** Inserts the created message createMessageId, sent by sender; answers its msgId ("" when unknown). */
    public String insertC2CMessageToLocalStorage(JSONObject options, JSCallback callback) {
        // Answers twice: the msgId as the return value at once, then the reply when the SDK
        // finishes; an unknown key returns "" after its -1 reply.
        V2TIMMessage message = created(options, "createMessageId", callback, "insertC2CMessageToLocalStorage");
        return message == null ? "" : V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(message, str(options, "userId"), str(options, "sender"),
                sent(callback, "insertC2CMessageToLocalStorage"));
    }

    public String insertGroupMessageToLocalStorage(JSONObject options, JSCallback callback) {
        V2TIMMessage message = created(options, "createMessageId", callback, "insertGroupMessageToLocalStorage");
        return message == null ? "" : V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(message, str(options, "groupId"), str(options, "sender"),
                sent(callback, "insertGroupMessageToLocalStorage"));
    }

    public void findMessages(JSONObject options, JSCallback callback) {
        // Found messages are recorded in messageList as they are converted.
        V2TIMManager.getMessageManager().findMessages(strings(options, "msgIdList"), messages(callback, "findMessages"));
    }

    public void searchLocalMessages(JSONObject options, JSCallback callback) {
        V2TIMMessageSearchParam param = new V2TIMMessageSearchParam();
        param.setKeywordList(strings(options, "keywordList"));
        List<Integer> types = new ArrayList<>();
        JSONArray typeList = options.getJSONArray("messageTypeList");
        for (Object type : typeList == null ? new JSONArray() : typeList) {
            // Only integer entries count as message types; others are skipped.
            if (type instanceof Integer) {
                types.add((Integer) type);
            }
        }
        param.setMessageTypeList(types);
        param.setConversationID(str(options, "conversationId"));
        // pageSize and pageIndex are set only when given, so the SDK's defaults apply otherwise.
        if (options.containsKey("pageSize")) {
            param.setPageSize(options.getIntValue("pageSize"));
        }
        if (options.containsKey("pageIndex")) {
            param.setPageIndex(options.getIntValue("pageIndex"));
        }
        V2TIMManager.getMessageManager().searchLocalMessages(param, value(callback, "searchLocalMessages", new Fill<V2TIMMessageSearchResult>() {
            @Override
            public void fill(JSONObject result, V2TIMMessageSearchResult found) {
                result.put("totalCount", found.getTotalCount());
                result.put("messageSearchResultItems", list(found.getMessageSearchResultItems(), new Convert<V2TIMMessageSearchResultItem, JSONObject>() {
                    @Override
                    public JSONObject convert(V2TIMMessageSearchResultItem item) {
                        JSONObject json = new JSONObject();
                        json.put("conversationId", item.getConversationID());
                        json.put("messageCount", item.getMessageCount());
                        // Each found message is recorded in messageList through messageToJson.
                        json.put("messageList", list(item.getMessageList(), new Convert<V2TIMMessage, JSONObject>() {
                            @Override
                            public JSONObject convert(V2TIMMessage message) {
                                return messageToJson(message);
                            }
                        }));
                        return json;
                    }
                }));
            }
        }));
    }

    public void downloadMergerMessage(JSONObject options, JSCallback callback) {
        // The merged messages arrive as a messageList reply and are recorded like any other.
        V2TIMMergerElem merger = elem(options, callback, "downloadMergerMessage", new Convert<V2TIMMessage, V2TIMMergerElem>() {
            @Override
            public V2TIMMergerElem convert(V2TIMMessage message) {
                return message.getMergerElem();
            }
        });
        if (merger != null) {
            merger.downloadMergerMessage(messages(callback, "downloadMergerMessage"));
        }
    }

    // ---- Read state, receive options ----

    public void markC2CMessageAsRead(JSONObject options, JSCallback callback) {
        // Marks the whole conversation with userId as read.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(str(options, "userId"), done(callback, "markC2CMessageAsRead"));
    }

    public void markGroupMessageAsRead(JSONObject options, JSCallback callback) {
        V2TIMManager.getMessageManager().markGroupMessageAsRead(str(options, "groupId"), done(callback, "markGroupMessageAsRead"));
    }

    public void setC2CReceiveMessageOpt(JSONObject options, JSCallback callback) {
        // opt defaults to 0 when missing.
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(strings(options, "userIdList"), num(options, "opt"), done(callback, "setC2CReceiveMessageOpt"));
    }

    public void getC2CReceiveMessageOpt(JSONObject options, JSCallback callback) {
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(strings(options, "userIdList"), value(callback, "getC2CReceiveMessageOpt",
                new Fill<List<V2TIMReceiveMessageOptInfo>>() {
                    @Override
                    public void fill(JSONObject result, List<V2TIMReceiveMessageOptInfo> list) {
                        result.put("optList", list(list, new Convert<V2TIMReceiveMessageOptInfo, JSONObject>() {
                            @Override
                            public JSONObject convert(V2TIMReceiveMessageOptInfo item) {
                                JSONObject json = new JSONObject();
                                json.put("userId", item.getUserID());
                                json.put("opt", item.getC2CReceiveMessageOpt());
                                return json;
                            }
                        }));
                    }
                }));
    }

    public void setGroupReceiveMessageOpt(JSONObject options, JSCallback callback) {
        V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(str(options, "groupId"), num(options, "opt"), done(callback, "setGroupReceiveMessageOpt"));
    }

    // ---- Conversations ----

    public void getConversationList(JSONObject options, JSCallback callback) {
        // Paging as for members: pass the reply's nextSeq back, and isFinished tells when the list
        // is complete; a missing count is sent as 0.
        V2TIMManager.getConversationManager().getConversationList(options.getLongValue("nextSeq"), num(options, "count"),
                value(callback, "getConversationList", new Fill<V2TIMConversationResult>() {
                    @Override
                    public void fill(JSONObject result, V2TIMConversationResult page) {
                        result.put("conversationList", list(page.getConversationList(), new Convert<V2TIMConversation, JSONObject>() {
                            @Override
                            public JSONObject convert(V2TIMConversation conversation) {
                                return toJson(conversation);
                            }
                        }));
                        result.put("nextSeq", page.getNextSeq());
                        result.put("isFinished", page.isFinished());
                    }
                }));
    }

    public void getConversation(JSONObject options, JSCallback callback) {
        V2TIMManager.getConversationManager().getConversation(str(options, "conversationId"),
                value(callback, "getConversation", new Fill<V2TIMConversation>() {
                    @Override
                    public void fill(JSONObject result, V2TIMConversation conversation) {
                        result.put("conversation", toJson(conversation));
                    }
                }));
    }

    public void deleteConversation(JSONObject options, JSCallback callback) {
        V2TIMManager.getConversationManager().deleteConversation(str(options, "conversationId"), done(callback, "deleteConversation"));
    }

    public void setConversationDraft(JSONObject options, JSCallback callback) {
        V2TIMManager.getConversationManager().setConversationDraft(str(options, "conversationId"), str(options, "draftText"), done(callback, "setConversationDraft"));
    }

    public void pinConversation(JSONObject options, JSCallback callback) {
        // isPinned is false when missing, so a call without it unpins.
        V2TIMManager.getConversationManager().pinConversation(str(options, "conversationId"), options.getBooleanValue("isPinned"), done(callback, "pinConversation"));
    }

    // ---- Signalling ----

    public void invite(JSONObject options, JSCallback callback) {
        // The SDK returns the invite id from the call itself while the reply is built in the
        // callback; the one-element array is a final holder the anonymous Fill can read once the
        // id is stored.
        final String[] inviteId = new String[1];
        inviteId[0] = V2TIMManager.getSignalingManager().invite(str(options, "userId"), str(options, "data"), options.getBooleanValue("onlineUserOnly"), null,
                num(options, "timeout"), value(callback, "invite", new Fill<Object>() {
                    @Override
                    public void fill(JSONObject result, Object none) {
                        result.put("inviteId", inviteId[0]);
                    }
                }));
    }

    public void inviteInGroup(JSONObject options, JSCallback callback) {
        final String[] inviteId = new String[1];
        inviteId[0] = V2TIMManager.getSignalingManager().inviteInGroup(str(options, "groupId"), strings(options, "userIdList"), str(options, "data"),
                options.getBooleanValue("onlineUserOnly"), num(options, "timeout"), value(callback, "inviteInGroup", new Fill<Object>() {
                    @Override
                    public void fill(JSONObject result, Object none) {
                        result.put("inviteId", inviteId[0]);
                    }
                }));
    }

    public void accept(JSONObject options, JSCallback callback) {
        // accept, reject and cancel name the invitation by the inviteId that invite or a
        // signalling event sent.
        V2TIMManager.getSignalingManager().accept(str(options, "inviteId"), str(options, "data"), done(callback, "accept"));
    }

    public void reject(JSONObject options, JSCallback callback) {
        V2TIMManager.getSignalingManager().reject(str(options, "inviteId"), str(options, "data"), done(callback, "reject"));
    }

    public void cancel(JSONObject options, JSCallback callback) {
        V2TIMManager.getSignalingManager().cancel(str(options, "inviteId"), str(options, "data"), done(callback, "cancel"));
    }

    // ---- Media: urls of sent files, and downloads answered through success, error and progress ----

    public void getImageUrl(JSONObject options, JSCallback callback) {
        // getImageUrl answers at once; the other url calls wait for the SDK.
        V2TIMImageElem image = elem(options, callback, "getImageUrl", new Convert<V2TIMMessage, V2TIMImageElem>() {
            @Override
            public V2TIMImageElem convert(V2TIMMessage message) {
                return message.getImageElem();
            }
        });
        if (image != null) {
            JSONObject result = reply("getImageUrl");
            // Reuses elemToJson's imageList, so urls and types match what message JSON shows.
            result.put("imageList", elemToJson(image).get("imageList"));
            send(callback, result);
        }
    }

    public void getSoundUrl(JSONObject options, JSCallback callback) {
        V2TIMSoundElem sound = elem(options, callback, "getSoundUrl", new Convert<V2TIMMessage, V2TIMSoundElem>() {
            @Override
            public V2TIMSoundElem convert(V2TIMMessage message) {
                return message.getSoundElem();
            }
        });
        if (sound != null) {
            // The url comes back from the SDK through the Fill.
            sound.getUrl(value(callback, "getSoundUrl", new Fill<String>() {
                @Override
                public void fill(JSONObject result, String url) {
                    result.put("url", url);
                }
            }));
        }
    }

    public void getVideoUrl(JSONObject options, JSCallback callback) {
        V2TIMVideoElem video = elem(options, callback, "getVideoUrl", new Convert<V2TIMMessage, V2TIMVideoElem>() {
            @Override
            public V2TIMVideoElem convert(V2TIMMessage message) {
                return message.getVideoElem();
            }
        });
        if (video != null) {
            video.getVideoUrl(value(callback, "getVideoUrl", new Fill<String>() {
                @Override
                public void fill(JSONObject result, String url) {
                    result.put("url", url);
                }
            }));
        }
    }

    public void getFileUrl(JSONObject options, JSCallback callback) {
        V2TIMFileElem file = elem(options, callback, "getFileUrl", new Convert<V2TIMMessage, V2TIMFileElem>() {
            @Override
            public V2TIMFileElem convert(V2TIMMessage message) {
                return message.getFileElem();
            }
        });
        if (file != null) {
            file.getUrl(value(callback, "getFileUrl", new Fill<String>() {
                @Override
                public void fill(JSONObject result, String url) {
                    result.put("url", url);
                }
            }));
        }
    }

    /**
     * Each outcome goes to its own page callback: progress and success replies carry code 0,
     * errors the SDK's code, all under the same type.
     */
    private static V2TIMDownloadCallback download(String type, String path, JSCallback success, JSCallback error, JSCallback progress) {
        return new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo info) {
                JSONObject result = reply(type);
                result.put("currentSize", info.getCurrentSize());
                result.put("totalSize", info.getTotalSize());
                send(progress, result);
            }

            @Override
            public void onSuccess() {
                JSONObject result = reply(type);
                // The path is the one requested, not one reported by the SDK.
                result.put("path", path);
                send(success, result);
            }

            @Override
            public void onError(int code, String desc) {
                fail(error, type, code, desc);
            }
        };
    }

    /** imageType: 0 original, 1 thumbnail, 2 large. */
    public void downloadImage(JSONObject options, JSCallback success, JSCallback error, JSCallback progress) {
        // A failed lookup is reported to the error callback.
        V2TIMImageElem elem = elem(options, error, "downloadImage", new Convert<V2TIMMessage, V2TIMImageElem>() {
            @Override
            public V2TIMImageElem convert(V2TIMMessage message) {
                return message.getImageElem();
            }
        });
        // The first image whose type equals imageType is downloaded, with imageType defaulting to
        // 0; an unknown message gives an empty loop.
        for (V2TIMImageElem.V2TIMImage image : elem == null ? new ArrayList<V2TIMImageElem.V2TIMImage>() : elem.getImageList()) {
            if (image.getType() == num(options, "imageType")) {
                image.downloadImage(str(options, "path"), download("downloadImage", str(options, "path"), success, error, progress));
                return;
            }
        }
        if (elem != null) {
            // Sent to the error callback only when the lookup itself succeeded, so no message gets
            // two failures.
            fail(error, "downloadImage", -1, "the image was not sent");
        }
    }

    public void downloadSound(JSONObject options, JSCallback success, JSCallback error, JSCallback progress) {
        V2TIMSoundElem sound = elem(options, error, "downloadSound", new Convert<V2TIMMessage, V2TIMSoundElem>() {
            @Override
            public V2TIMSoundElem convert(V2TIMMessage message) {
                return message.getSoundElem();
            }
        });
        if (sound != null) {
            // Sound, video and file have a single source, so they download straight to path.
            sound.downloadSound(str(options, "path"), download("downloadSound", str(options, "path"), success, error, progress));
        }
    }

    public void downloadVideo(JSONObject options, JSCallback success, JSCallback error, JSCallback progress) {
        V2TIMVideoElem video = elem(options, error, "downloadVideo", new Convert<V2TIMMessage, V2TIMVideoElem>() {
            @Override
            public V2TIMVideoElem convert(V2TIMMessage message) {
                return message.getVideoElem();
            }
        });
        if (video != null) {
            video.downloadVideo(str(options, "path"), download("downloadVideo", str(options, "path"), success, error, progress));
        }
    }

    public void downloadFile(JSONObject options, JSCallback success, JSCallback error, JSCallback progress) {
        V2TIMFileElem file = elem(options, error, "downloadFile", new Convert<V2TIMMessage, V2TIMFileElem>() {
            @Override
            public V2TIMFileElem convert(V2TIMMessage message) {
                return message.getFileElem();
            }
        });
        if (file != null) {
            file.downloadFile(str(options, "path"), download("downloadFile", str(options, "path"), success, error, progress));
        }
    }
}
