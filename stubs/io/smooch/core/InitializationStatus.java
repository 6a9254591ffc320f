// Stand-in for the Smooch SDK's InitializationStatus (not served).
package io.smooch.core;

public enum InitializationStatus {
    SUCCESS, ERROR, UNKNOWN
}
