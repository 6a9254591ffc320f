// Stand-in for the Smooch SDK's LogoutResult (not served).
package io.smooch.core;

public enum LogoutResult {
    SUCCESS, ERROR
}
