// Stand-in for the Smooch SDK's MessageAction (not served).
package io.smooch.core;

public class MessageAction {
    private final String type;
    private final String uri;

    public MessageAction(String type, String uri) {
        this.type = type;
        this.uri = uri;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }
}
