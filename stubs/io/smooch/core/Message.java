// Stand-in for the Smooch SDK's Message (not served).
package io.smooch.core;

public class Message {
    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
