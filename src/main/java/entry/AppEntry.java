package entry;

import felica.model.CardDetails;

/**
 * One card the app knows in this run (ApplicationShareInfo.entries, keyed by card number): what
 * was read from it and whether it is the phone's own chip (true) or a card read over NFC (false).
 */
public final class AppEntry {

    public final CardDetails details;

    /** The same details, under the name some callers use. */
    public final CardDetails cardDetails;

    /** The same details, under the name the card-reference callers (EdyCardRef, SnapshotHolder) use. */
    public final CardDetails card;

    /** True for the phone's chip (platform "Android"), false for a card over NFC ("AndNFC"). */
    public final boolean enabled;

    /** The same flag, under the name the request header uses (platform "Android" or "AndNFC"). */
    public final boolean androidPlatform;

    /** The same flag as isActive(), under the name the card details menu items read. */
    public final boolean active;

    /** The same flag: the phone's own chip is the card of the top page (DetailsPage shows its top panel). */
    public final boolean isTopDetail;

    /** The same flag, under the name the point-charge error screen reads (this phone's chip or a card). */
    public final boolean mobile;

    public AppEntry(CardDetails details, boolean enabled) {
        this.details = details;
        this.cardDetails = details;
        this.card = details;
        this.enabled = enabled;
        this.androidPlatform = enabled;
        this.active = enabled;
        this.isTopDetail = enabled;
        this.mobile = enabled;
    }

    /** An entry of the phone's own chip is active; cards read over NFC are not. */
    public boolean isActive() {
        return enabled;
    }
}
