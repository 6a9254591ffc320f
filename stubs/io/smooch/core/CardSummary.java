// Stand-in for the Smooch SDK's CardSummary (not served).
package io.smooch.core;

public class CardSummary {
}
