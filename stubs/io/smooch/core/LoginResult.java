// Stand-in for the Smooch SDK's LoginResult (not served).
package io.smooch.core;

public enum LoginResult {
    SUCCESS, ERROR
}
