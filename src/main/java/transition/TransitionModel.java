package transition;

import java.io.Serializable;

/**
 * Model of the public point programme's confirmation screen: the e-money chosen on the selection screen
 * (MyNumberPointApplicationSelect.onApply puts the Params in the intent as "TRANSITION_PARAMETER").
 */
public final class TransitionModel implements Serializable {
    public Params params;

    public static final class Params implements Serializable {
        /** Card number of the chosen e-money. */
        public String number;
        /** EntryInfo.TYPE_OSAIFU or EntryInfo.TYPE_CARD. */
        public int type;
    }
}
