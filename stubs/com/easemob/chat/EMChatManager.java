// Stand-in for the Easemob chat SDK and its service: login, and every user's conversations and messages kept in memory.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Easemob SDK, which reaches its chat server and keeps messages in a local database,
 * this stub holds every account's conversations in one in-memory map and delivers a sent message
 * by copying it into the recipient's conversation in the same process, so no network is used and
 * nothing outlasts the process.
 */
public class EMChatManager {

    public static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";

    private static final EMChatManager instance = new EMChatManager();

    private final EMChatOptions options = new EMChatOptions();
    /** owner username -> (other username -> conversation of owner with other). */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners =
            new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.add(listener);
        }
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        synchronized (eventListeners) {
            eventListeners.put(listener, Arrays.asList(events));
        }
    }

    /** The logged-in username, "" when nobody is logged in. */
    public String getCurrentUser() {
        return currentUser == null ? "" : currentUser;
    }

    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    /** Accounts belong to the app's backend: any non-empty name and password log in. */
    public void login(final String userName, final String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
                    callBack.onError(-1005, "invalid user name or password");
                    return;
                }
                if (!userName.equals(currentUser)) {
                    unloadConversations(currentUser);
                }
                currentUser = userName;
                EMChat.getInstance().log("login " + userName);
                List<EMConnectionListener> listeners;
                synchronized (connectionListeners) {
                    listeners = new ArrayList<EMConnectionListener>(connectionListeners);
                }
                for (EMConnectionListener listener : listeners) {
                    listener.onConnected();
                }
                callBack.onSuccess();
            }
        }).start();
    }

    public void logout(final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMChat.getInstance().log("logout " + currentUser);
                unloadConversations(currentUser);
                currentUser = null;
                callBack.onSuccess();
            }
        }).start();
    }

    /** Loads the latest messages of each of the logged-in user's conversations into memory. */
    public void loadAllConversations() {
        for (EMConversation conversation : conversationsOf(getCurrentUser())) {
            conversation.loadLatest(options.getNumberOfMessagesLoaded());
        }
    }

    /** The logged-in user's conversation with userName, created when new; never null. */
    public EMConversation getConversation(String userName) {
        EMConversation conversation = conversation(getCurrentUser(), userName);
        conversation.loadLatest(options.getNumberOfMessagesLoaded());
        return conversation;
    }

    /** Unread messages over all conversations of the logged-in user. */
    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversationsOf(getCurrentUser())) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Stores the message in the sender's conversation, then (on the main thread) delivers it into
     * the recipient's conversation as unread and tells the recipient if logged in; reports success
     * from the worker thread.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String from = message.getFrom();
                final String to = message.getTo();
                if (to == null || message.getBody() == null) {
                    callBack.onError(-1, "message without recipient or body");
                    return;
                }
                if (message.getBody() instanceof ImageMessageBody) {
                    ((ImageMessageBody) message.getBody()).upload();
                }
                conversation(from, to).addMessage(message);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(message, from, to);
                    }
                });
                callBack.onSuccess();
            }
        }).start();
    }

    private void deliver(EMMessage message, String from, String to) {
        if (to.equals(from)) {
            return;
        }
        conversation(to, from).receive(message, to.equals(currentUser));
        if (!to.equals(currentUser)) {
            return;
        }
        EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
        List<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>> listeners;
        synchronized (eventListeners) {
            listeners = new ArrayList<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>>(eventListeners.entrySet());
        }
        for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : listeners) {
            if (entry.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
                entry.getKey().onEvent(event);
            }
        }
        Context context = EMChat.getInstance().getAppContext();
        if (context == null || !EMChat.getInstance().isAppInited()) {
            Log.w("EMChatManager", "new message " + message.getMsgId() + " not broadcast: chat not initialised");
            return;
        }
        Intent intent = new Intent(NEW_MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("msgid", message.getMsgId());
        intent.putExtra("from", from);
        intent.putExtra("type", message.getType().ordinal());
        context.sendOrderedBroadcast(intent, null);
    }

    private synchronized List<EMConversation> conversationsOf(String owner) {
        Map<String, EMConversation> conversations = store.get(owner);
        return conversations == null ? new ArrayList<EMConversation>()
                : new ArrayList<EMConversation>(conversations.values());
    }

    private synchronized EMConversation conversation(String owner, String other) {
        Map<String, EMConversation> conversations = store.get(owner);
        if (conversations == null) {
            conversations = new HashMap<String, EMConversation>();
            store.put(owner, conversations);
        }
        EMConversation conversation = conversations.get(other);
        if (conversation == null) {
            conversation = new EMConversation(other);
            conversations.put(other, conversation);
        }
        return conversation;
    }

    private synchronized void unloadConversations(String owner) {
        if (owner != null) {
            for (EMConversation conversation : conversationsOf(owner)) {
                conversation.unload();
            }
        }
    }
}
