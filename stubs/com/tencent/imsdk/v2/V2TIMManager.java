// Stand-in for the IM SDK's entry point: initialisation, sign-in (only a present user sig is required), profiles, simple messages, groups and the listeners, told on the main looper.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMSignalingManager signalingManager = new V2TIMSignalingManager();
    private static final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager();
    static volatile boolean initialized;
    static volatile String loginUser;
    static final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    static final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();
    static final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private static V2TIMGroupListener groupListener;
    private static Handler handler;

    /** A call made by the signed-in user (me); it throws IMServer.Fail where the service refuses. */
    interface Job<T> {
        T run(String me);
    }

    interface Task {
        void run(String me);
    }

    public static V2TIMManager getInstance() { return instance; }

    public static V2TIMMessageManager getMessageManager() { return messageManager; }

    public static V2TIMGroupManager getGroupManager() { return groupManager; }

    public static V2TIMFriendshipManager getFriendshipManager() { return friendshipManager; }

    public static V2TIMConversationManager getConversationManager() { return conversationManager; }

    public static V2TIMSignalingManager getSignalingManager() { return signalingManager; }

    public static V2TIMOfflinePushManager getOfflinePushManager() { return offlinePushManager; }

    // ---- How calls are answered and events told: on the main looper, as the service's answers arrive. ----

    static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    static synchronized void postDelayed(Runnable runnable, long delayMillis) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, delayMillis);
    }

    static <L> void tell(final Collection<L> listeners, final Consumer<L> event) {
        post(() -> {
            for (L listener : listeners) {
                event.accept(listener);
            }
        });
    }

    /** Tells the listeners of this process when the user concerned is the one signed in. */
    static <L> void emit(String userID, Collection<L> listeners, Consumer<L> event) {
        if (initialized && userID != null && userID.equals(loginUser)) {
            tell(listeners, event);
        }
    }

    static <L> void add(List<L> listeners, L listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    static <T> void value(V2TIMValueCallback<T> callback, Job<? extends T> job) {
        run(callback, job, true);
    }

    static void call(V2TIMCallback callback, Task task) {
        call(callback, task, true);
    }

    private static void call(final V2TIMCallback callback, final Task task, boolean signedIn) {
        run(callback == null ? null : new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        }, me -> {
            task.run(me);
            return null;
        }, signedIn);
    }

    private static <T> void run(final V2TIMValueCallback<T> callback, Job<? extends T> job, boolean signedIn) {
        try {
            final T value;
            synchronized (IMServer.class) {
                value = job.run(signedIn ? IMServer.me() : null);
            }
            if (callback != null) {
                post(() -> callback.onSuccess(value));
            }
        } catch (final IMServer.Fail fail) {
            if (callback != null) {
                post(() -> callback.onError(fail.code, fail.desc));
            }
        }
    }

    static synchronized void resetClient() {
        initialized = false;
        loginUser = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        sdkListeners.clear();
        simpleMsgListeners.clear();
        groupListeners.clear();
        groupListener = null;
        V2TIMMessageManager.listeners.clear();
        V2TIMConversationManager.reset();
        V2TIMFriendshipManager.reset();
        V2TIMSignalingManager.listeners.clear();
    }

    // ---- Session ----

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (context == null || sdkAppID <= 0) {
            return false;
        }
        initialized = true;
        tell(sdkListeners, V2TIMSDKListener::onConnecting);
        tell(sdkListeners, V2TIMSDKListener::onConnectSuccess);
        return true;
    }

    public void unInitSDK() {
        synchronized (IMServer.class) {
            if (loginUser != null) {
                IMServer.users.get(loginUser).online = false;
            }
            loginUser = null;
            initialized = false;
        }
    }

    public String getVersion() { return "1.0.0-stand-in"; }

    public String getLoginUser() { return loginUser; }

    public int getLoginStatus() { return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED; }

    public void login(final String userID, final String userSig, V2TIMCallback callback) {
        call(callback, me -> {
            if (!initialized) throw IMServer.fail(IMServer.ERR_SDK_NOT_INITIALIZED, "the SDK is not initialised");
            if (IMServer.empty(userID) || IMServer.empty(userSig)) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "a user id and a user sig are required");
            if (loginUser != null) {
                IMServer.users.get(loginUser).online = false;
            }
            IMServer.register(userID).online = true;
            loginUser = userID;
            emit(userID, V2TIMConversationManager.listeners, V2TIMConversationListener::onSyncServerStart);
            emit(userID, V2TIMConversationManager.listeners, V2TIMConversationListener::onSyncServerFinish);
        }, false);
    }

    public void logout(V2TIMCallback callback) {
        call(callback, me -> {
            IMServer.users.get(me).online = false;
            loginUser = null;
        });
    }

    public void addIMSDKListener(V2TIMSDKListener listener) { add(sdkListeners, listener); }

    public void removeIMSDKListener(V2TIMSDKListener listener) { sdkListeners.remove(listener); }

    // ---- Profiles ----

    public void getUsersInfo(final List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        value(callback, me -> {
            if (IMServer.listOf(userIDList).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no user ids");
            List<V2TIMUserFullInfo> profiles = new ArrayList<>();
            for (String userID : userIDList) {
                profiles.add(IMServer.user(userID).profile);
            }
            return profiles;
        });
    }

    public void setSelfInfo(final V2TIMUserFullInfo info, V2TIMCallback callback) {
        call(callback, me -> {
            if (info == null) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no profile");
            final V2TIMUserFullInfo profile = IMServer.users.get(me).profile;
            profile.merge(info);
            emit(me, sdkListeners, l -> l.onSelfInfoUpdated(profile));
        });
    }

    // ---- Simple messages ----

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) { add(simpleMsgListeners, listener); }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) { simpleMsgListeners.remove(listener); }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(messageManager.createTextMessage(text), userID, null, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(messageManager.createCustomMessage(customData, null, null), userID, null, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(messageManager.createTextMessage(text), null, groupID, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(messageManager.createCustomMessage(customData, null, null), null, groupID, callback);
    }

    private static String send(final V2TIMMessage message, final String userID, final String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        value(callback, me -> V2TIMMessageManager.send(me, message, userID, groupID, false));
        return message.msgID;
    }

    // ---- Groups ----

    public void setGroupListener(V2TIMGroupListener listener) {
        synchronized (groupListeners) {
            groupListeners.remove(groupListener);
            groupListener = listener;
            add(groupListeners, listener);
        }
    }

    public void addGroupListener(V2TIMGroupListener listener) { add(groupListeners, listener); }

    public void removeGroupListener(V2TIMGroupListener listener) { groupListeners.remove(listener); }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        final V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.groupType = groupType;
        info.groupID = groupID;
        info.groupName = groupName;
        value(callback, me -> V2TIMGroupManager.create(me, info, null));
    }

    public void joinGroup(final String groupID, final String message, V2TIMCallback callback) {
        call(callback, me -> V2TIMGroupManager.join(me, groupID, message));
    }

    public void quitGroup(final String groupID, V2TIMCallback callback) {
        call(callback, me -> V2TIMGroupManager.quit(me, groupID));
    }

    public void dismissGroup(final String groupID, V2TIMCallback callback) {
        call(callback, me -> V2TIMGroupManager.dismiss(me, groupID));
    }
}
