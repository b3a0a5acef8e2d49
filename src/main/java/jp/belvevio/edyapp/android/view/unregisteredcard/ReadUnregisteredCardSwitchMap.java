/*
 * Holds a table indexed by Usage ordinal that gives 1, 2 or 3 for EDY_HISTORY, READ_OTHER_CARDS
 * and GIFT.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard;

// maps ReadUnregisteredCard.Usage constants to switch case numbers
public final class ReadUnregisteredCardSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[ReadUnregisteredCard.Usage.values().length];
        // If a constant cannot be resolved at run time, the NoSuchFieldError is swallowed and its
        // slot stays 0, which matches none of the case numbers.
        try {
            mapping[ReadUnregisteredCard.Usage.EDY_HISTORY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ReadUnregisteredCard.Usage.READ_OTHER_CARDS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ReadUnregisteredCard.Usage.GIFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
