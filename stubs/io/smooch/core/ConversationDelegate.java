// Stand-in for the Smooch SDK's ConversationDelegate (not served).
package io.smooch.core;

import java.util.List;

public interface ConversationDelegate {
    void onInitializationStatusChanged(InitializationStatus initStatus);

    void onSmoochHidden();

    void onPaymentProcessed(MessageAction msgAction, PaymentStatus paymentStatus);

    void onLoginComplete(LoginResult loginResult);

    void onSmoochShown();

    void onSmoochConnectionStatusChanged(SmoochConnectionStatus connectionStatus);

    void onConversationEventReceived(ConversationEvent conversationEvent);

    boolean shouldTriggerAction(MessageAction messageAction);

    void onLogoutComplete(LogoutResult logoutResult);

    void onUnreadCountChanged(Conversation conversation, int unreadCount);

    void onCardSummaryLoaded(CardSummary summary);

    void onConversationsListUpdated(List<Conversation> conversations);

    void onMessageSent(Message msg, MessageUploadStatus msgUploadStatus);

    void onMessagesReceived(Conversation conversation, List<Message> msgList);

    void onMessagesReset(Conversation conversation, List<Message> msgList);
}
