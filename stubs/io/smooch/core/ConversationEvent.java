// Stand-in for the Smooch SDK's ConversationEvent (not served).
package io.smooch.core;

public class ConversationEvent {
    private final String name;

    public ConversationEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
