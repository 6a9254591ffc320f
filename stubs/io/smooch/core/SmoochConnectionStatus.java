// Stand-in for the Smooch SDK's SmoochConnectionStatus (not served).
package io.smooch.core;

public enum SmoochConnectionStatus {
    CONNECTED, DISCONNECTED
}
