package app.game;

import java.io.Serializable;

/**
 * State of the stamp-rally screen ({@code Game}), kept across recreation: what its caller handed
 * over.
 */
public final class GameExtras implements Serializable {

    public GameParams params;

    /** What a caller hands the stamp-rally screen under TRANSITION_PARAMETER. */
    public static final class GameParams implements Serializable {
        /** The card number the games are played with. */
        public String edyNo;
        /** True when an active card exists on the phone, so stamps can be collected. */
        public boolean stampEnabled;
        /** Whether the home (top page) button is shown; the coupon and merchant screens get it on. */
        public boolean showHome;
    }
}
