package tabcard;

import java.io.Serializable;

/**
 * One page of the card tab's pager: a registered card (card number, design picture id, whether it
 * is enabled, its balance as last read).
 */
public final class TabCardItem implements Serializable {

    public final String edyNo;
    /** Design id of the card picture. */
    public final String title;
    /** The card is enabled for use on this phone. */
    public final boolean taiou;
    /** Balance as last read. */
    public final int index;

    public TabCardItem(String edyNo, String title, boolean taiou, int index) {
        this.edyNo = edyNo;
        this.title = title;
        this.taiou = taiou;
        this.index = index;
    }
}
