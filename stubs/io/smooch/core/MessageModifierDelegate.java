// Stand-in for the Smooch SDK's MessageModifierDelegate (not served).
package io.smooch.core;

public interface MessageModifierDelegate {
    /** Returning null keeps the message off the screen. */
    Message beforeDisplay(ConversationDetails conversationDetails, Message message);

    Message beforeNotification(String msgId, Message message);

    Message beforeSend(ConversationDetails conversationDetails, Message message);
}
