// Stand-in for the Smooch SDK's User (not served): the current user's metadata, kept in memory.
package io.smooch.core;

import java.util.HashMap;
import java.util.Map;

public class User {
    static User current = new User();

    private final Map<String, Object> metadata = new HashMap<>();

    public static User getCurrentUser() {
        return current;
    }

    public void addMetadata(Map<String, Object> metadata) {
        this.metadata.putAll(metadata);
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
