/*
 * Filters messages before the Smooch UI displays them, dropping certain keyword and token
 * messages. Notifications and outgoing messages pass through unchanged.
 */
package io.seldenix.smooch_plugin.delegate

import io.smooch.core.ConversationDetails
import io.smooch.core.Message
import io.smooch.core.MessageModifierDelegate

class SeldenixMessageModifierDelegate: MessageModifierDelegate {

    /**
     * Returning null drops the message from display; messages without text are always kept.
     */
    override fun beforeDisplay(conversationDetails: ConversationDetails, message: Message): Message? {
        val messageText = message.text
        if (messageText != null) {
            // The match is exact and case-sensitive, so "Ajuda" or "ajuda " is still shown.
            if (messageText == "ajuda" || messageText == "iniciar" || messageText == "session") {
                return null
            } else if (messageText.contains("token:") || messageText.contains("token2:")) {
                return null
            }
        }
        return message
    }

    override fun beforeNotification(msgId: String, message: Message): Message {
        return message
    }

    override fun beforeSend(conversationDetails: ConversationDetails, message: Message): Message {
        return message
    }

}
