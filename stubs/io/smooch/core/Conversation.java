// Stand-in for the Smooch SDK's Conversation (not served): the messages sent, kept in memory.
package io.smooch.core;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private static final ConversationDetails DETAILS = new ConversationDetails();

    private final List<Message> messages = new ArrayList<>();
    private Runnable listener;

    /** Keeps the message as the modifier delegate's beforeSend gives it. */
    public void sendMessage(Message message) {
        MessageModifierDelegate modifier = Smooch.messageModifierDelegate;
        messages.add(modifier == null ? message : modifier.beforeSend(DETAILS, message));
        if (listener != null) {
            listener.run();
        }
    }

    public List<Message> getMessages() {
        return messages;
    }

    /** The kept messages that the modifier delegate's beforeDisplay lets through, as it gives them. */
    public List<Message> getDisplayedMessages() {
        MessageModifierDelegate modifier = Smooch.messageModifierDelegate;
        List<Message> shown = new ArrayList<>();
        for (Message message : messages) {
            Message displayed = modifier == null ? message : modifier.beforeDisplay(DETAILS, message);
            if (displayed != null) {
                shown.add(displayed);
            }
        }
        return shown;
    }

    /** Run after each message sent; the chat screen stand-in shows the messages again. */
    public void setListener(Runnable listener) {
        this.listener = listener;
    }
}
