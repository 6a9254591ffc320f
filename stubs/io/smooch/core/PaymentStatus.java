// Stand-in for the Smooch SDK's PaymentStatus (not served).
package io.smooch.core;

public enum PaymentStatus {
    SUCCESS, ERROR
}
