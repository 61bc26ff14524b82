// Stand-in for the Easemob chat SDK: one user's conversation with another; all messages are kept (the "DB"), the latest ones are loaded in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String userName;
    /** Every message of the conversation, oldest first. */
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    /** The messages loaded in memory, a tail of stored; this list object is handed to the UI. */
    private final List<EMMessage> loaded = new ArrayList<EMMessage>();
    private int unreadCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public synchronized void addMessage(EMMessage message) {
        if (!stored.contains(message)) {
            stored.add(message);
            loaded.add(message);
        }
    }

    /**
     * A message delivered to this user: stored and counted as unread; loaded too when the user is
     * signed in here (else it waits in the store, as offline messages do, until loaded).
     */
    synchronized void receive(EMMessage message, boolean signedIn) {
        if (!stored.contains(message)) {
            stored.add(message);
            if (signedIn) {
                loaded.add(message);
            }
            unreadCount++;
        }
    }

    /** The live list of loaded messages. */
    public List<EMMessage> getAllMessages() {
        return loaded;
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized int getMsgCount() {
        return loaded.size();
    }

    public synchronized EMMessage getMessage(int position) {
        return loaded.get(position);
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void resetUnreadMsgCount() {
        unreadCount = 0;
    }

    /** Loads up to pageSize messages older than startMsgId in front of the loaded ones and returns them. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = 0;
        while (end < stored.size() && !stored.get(end).getMsgId().equals(startMsgId)) {
            end++;
        }
        List<EMMessage> page = new ArrayList<EMMessage>();
        if (end < stored.size()) {
            for (EMMessage message : stored.subList(Math.max(0, end - pageSize), end)) {
                if (!loaded.contains(message)) {
                    page.add(message);
                }
            }
            loaded.addAll(0, page);
        }
        return page;
    }

    /** Loads the latest count messages when nothing is loaded yet. */
    synchronized void loadLatest(int count) {
        if (loaded.isEmpty() && !stored.isEmpty()) {
            loaded.addAll(stored.subList(Math.max(0, stored.size() - Math.max(count, 1)), stored.size()));
        }
    }

    /** Drops the loaded messages from memory (logout); they stay stored. */
    synchronized void unload() {
        loaded.clear();
    }
}
