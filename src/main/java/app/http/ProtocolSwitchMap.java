/*
 * Builds a table from each okhttp Protocol ordinal to a case number from 1 to 6, so code can
 * branch on a protocol by table lookup; any slot left unset stays 0.
 */
package app.http;

import okhttp3.Protocol;

public final class ProtocolSwitchMap {

    // Maps each protocol's ordinal to its switch case index.
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Protocol.values().length];
        // Each store sits in its own try, so a constant missing from Protocol at run time leaves
        // only its own slot at 0.
        try {
            mapping[Protocol.HTTP_1_0.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Protocol.HTTP_1_1.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Protocol.SPDY_3.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Protocol.HTTP_2.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Protocol.H2_PRIOR_KNOWLEDGE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Protocol.QUIC.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
