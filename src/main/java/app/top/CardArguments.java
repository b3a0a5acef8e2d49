package app.top;

import java.io.Serializable;

/**
 * What a card tile (EdyCardFragment) shows, passed in its arguments under "SAVE_KEY": the card
 * number, the card picture, and the balance it counts up to.
 */
public final class CardArguments implements Serializable {

    /** Card number. */
    public String cardId;
    /** Design id of the card picture. */
    public String iconName;
    /** True for the larger default picture. */
    public boolean grayscale;
    /** Balance shown by the counter. */
    public int pointCount;
    /** A point programme can still be added to the card (set by EdyCardFragment.refreshState). */
    public boolean pointUpdatePending;

    public CardArguments(String cardId, String iconName, boolean grayscale, int pointCount) {
        this.cardId = cardId;
        this.iconName = iconName;
        this.grayscale = grayscale;
        this.pointCount = pointCount;
    }
}
