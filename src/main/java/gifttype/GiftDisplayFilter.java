package gifttype;

/**
 * Which gifts a gift list shows: the gift_display_filter value sent with the gift show request
 * (GiftShowRequestBean). NORMAL: the gifts the user receives on the card; ENAVI: the card issuer's
 * gift charges (e-navi); ALL: every gift waiting for the card (unregistered-card list).
 */
public enum GiftDisplayFilter {
    ALL(0),
    NORMAL(1),
    ENAVI(2);

    private final int giftDisplayFilter;

    GiftDisplayFilter(int giftDisplayFilter) {
        this.giftDisplayFilter = giftDisplayFilter;
    }

    /** The value of gift_display_filter in the gift show request. */
    public int getGiftDisplayFilter() {
        return giftDisplayFilter;
    }
}
