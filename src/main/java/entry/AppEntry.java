package entry;

import felica.model.CardDetails;

/**
 * One card known to the app, kept in ApplicationShareInfo.entries under its Edy number: the card's
 * details (edyNo, issuer id, history) and whether it is the phone's own chip card ("enabled",
 * requests from it go out with platform "Android"; a card read over NFC is "AndNFC").
 */
public class AppEntry {
    public final CardDetails details;
    public boolean enabled;

    public AppEntry(CardDetails details, boolean enabled) {
        this.details = details;
        this.enabled = enabled;
    }

    /** An entry counts as active while its card is enabled. */
    public boolean isActive() {
        return enabled;
    }
}
