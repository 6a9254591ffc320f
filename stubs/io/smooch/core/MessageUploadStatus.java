// Stand-in for the Smooch SDK's MessageUploadStatus (not served).
package io.smooch.core;

public enum MessageUploadStatus {
    UNSENT, SENT, FAILED
}
