package entry;

import java.io.Serializable;

/**
 * One e-money that the public point programme (My Number points) is applied with or looked up for: the card
 * number, its IDm and its kind (the phone's chip or a card read over NFC).
 */
public final class EntryInfo implements Serializable {
    /** The e-money on the phone's chip (おサイフケータイ). */
    public static final int TYPE_OSAIFU = 1;
    /** An e-money card held to the phone's reader. */
    public static final int TYPE_CARD = 2;

    public final String number;
    public final String idm;
    public final int type;

    public EntryInfo(String number, String idm, int type) {
        this.number = number;
        this.idm = idm;
        this.type = type;
    }
}
