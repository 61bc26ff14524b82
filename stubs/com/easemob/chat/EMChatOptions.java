// Stand-in for the Easemob chat SDK: chat options (acks, messages kept in memory per conversation).
package com.easemob.chat;

public class EMChatOptions {

    private boolean requireAck = true;
    private boolean requireDeliveryAck = true;
    private int numberOfMessagesLoaded = 20;

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public boolean getRequireAck() {
        return requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public boolean getRequireDeliveryAck() {
        return requireDeliveryAck;
    }

    /** How many of the latest messages a conversation holds in memory when it is (re)loaded. */
    public void setNumberOfMessagesLoaded(int number) {
        numberOfMessagesLoaded = number;
    }

    public int getNumberOfMessagesLoaded() {
        return numberOfMessagesLoaded;
    }
}
