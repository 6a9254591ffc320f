// Stand-in for the Smooch SDK's ConversationDetails (not served): what the modifier delegate is told of the conversation.
package io.smooch.core;

public class ConversationDetails {
}
