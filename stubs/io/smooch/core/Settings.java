// Stand-in for the Smooch SDK's Settings (not served).
package io.smooch.core;

public class Settings {
    private final String integrationId;

    public Settings(String integrationId) {
        this.integrationId = integrationId;
    }

    public String getIntegrationId() {
        return integrationId;
    }
}
