/*
 * Forwards Smooch SDK conversation callbacks to the Flutter side over the given MethodChannel,
 * each under a fixed method name string. Status callbacks send the enum constant's name, show and
 * hide events send true, and unread changes send only the count. Message actions of type link or
 * webview are handed to Dart rather than left to the SDK. Callbacks for card summaries,
 * conversation lists, sent, received and reset messages are accepted and ignored.
 */
package io.seldenix.smooch_plugin.delegate

import io.flutter.plugin.common.MethodChannel
import io.smooch.core.CardSummary
import io.smooch.core.Conversation
import io.smooch.core.ConversationDelegate
import io.smooch.core.ConversationEvent
import io.smooch.core.InitializationStatus
import io.smooch.core.LoginResult
import io.smooch.core.LogoutResult
import io.smooch.core.Message
import io.smooch.core.MessageAction
import io.smooch.core.MessageUploadStatus
import io.smooch.core.PaymentStatus
import io.smooch.core.SmoochConnectionStatus
import java.util.Locale

class SeldenixConversationDelegate(private val methodChannel: MethodChannel):
    ConversationDelegate {

    override fun onInitializationStatusChanged(initStatus: InitializationStatus) {
        methodChannel.invokeMethod("initializationStatusChanged", initStatus.name)
    }

    override fun onSmoochHidden() {
        methodChannel.invokeMethod("smoochHidden", true)
    }

    override fun onPaymentProcessed(msgAction: MessageAction, paymentStatus: PaymentStatus) {
        methodChannel.invokeMethod("paymentProcessed", paymentStatus.name)
    }

    override fun onLoginComplete(loginResult: LoginResult) {
        methodChannel.invokeMethod("loginComplete", loginResult.name)
    }

    override fun onSmoochShown() {
        methodChannel.invokeMethod("smoochShown", true)
    }

    override fun onSmoochConnectionStatusChanged(connectionStatus: SmoochConnectionStatus) {
        methodChannel.invokeMethod("smoochConnectionStatusChanged", connectionStatus.name)
    }

    override fun onConversationEventReceived(conversationEvent: ConversationEvent) {
        // A null event name is sent as "unknown", so the Dart side always receives a string.
        methodChannel.invokeMethod("conversationEventReceived", conversationEvent.name ?: "unknown")
    }

    /**
     * The type is lowercased with a fixed locale, so "LINK" and "link" match alike. Postback
     * answers true, while link and webview send the action's uri to Dart and answer false. Any
     * other type answers true only when its uri contains "viaapp_terms" in any letter case; for
     * example, type "buy" with uri ".../ViaApp_Terms" gives true.
     */
    override fun shouldTriggerAction(messageAction: MessageAction): Boolean {
        when (messageAction.type.lowercase(Locale.ENGLISH)) {
            "postback" -> return true
            "link",
            "webview" -> {
                methodChannel.invokeMethod("handleMessageAction", messageAction.uri)
                return false
            }
        }
        if (messageAction.uri.contains("viaapp_terms", true)) {
            return true
        }
        return false
    }

    override fun onLogoutComplete(logoutResult: LogoutResult) {
        // Sends true whatever the logout result was; the result itself is not passed on.
        methodChannel.invokeMethod("logoutComplete", true)
    }

    override fun onUnreadCountChanged(conversation: Conversation, unreadCount: Int) {
        // Only the count is sent, so Dart cannot tell which conversation changed.
        methodChannel.invokeMethod("updateChatUnreadCount", unreadCount)
    }

    override fun onCardSummaryLoaded(summary: CardSummary) {
        //NOOP
    }

    override fun onConversationsListUpdated(conversations: List<Conversation>) {
        //NOOP
    }

    override fun onMessageSent(msg: Message, msgUploadStatus: MessageUploadStatus) {
        //NOOP
    }

    override fun onMessagesReceived(conversation: Conversation, msgList: List<Message>) {
        //NOOP
    }

    override fun onMessagesReset(conversation: Conversation, msgList: List<Message>) {
        //NOOP
    }

}
