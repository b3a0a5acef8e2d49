package cardtype;

import jp.belvevio.edyapp.R;

/**
 * The kinds of card picture the card design screens offer: the server's design sets for a
 * member card, a credit card and other cards (asked for by {@link #getCategory()}), and the
 * user's own pictures stored on the phone (PICTURE, no server call).
 */
public enum CardType {
    RAKUTEN(R.string.card_type_rakuten, "rakuten"),
    CREDIT(R.string.card_type_credit, "credit"),
    OTHER(R.string.card_type_other, "other"),
    PICTURE(R.string.card_type_picture, null);

    private final int id;
    private final String category;

    CardType(int id, String category) {
        this.id = id;
        this.category = category;
    }

    /** The string resource of the list title shown for this kind. */
    public int getId() {
        return id;
    }

    /** The design category the server is asked for; null for the user's own pictures. */
    public String getCategory() {
        return category;
    }
}
