package transition;

import java.io.Serializable;

/**
 * Transition parameters of the gift detail screen (GiftChargeListDetail): the card whose gifts it
 * shows, passed as the intent extra TRANSITION_PARAMETER.
 */
public class GiftDetailArgs implements Serializable {

    /** The transition the screen was started with. */
    public GiftDetailTransition transition;

    /** The card whose gifts are shown. */
    public static class GiftDetailTransition implements Serializable {

        /** Request code of the screen when started for a result. */
        public int transitionCode = 1;

        /** Card number. */
        public String edyNo;

        /** IDm of the card (hex). */
        public String idm;

        /** The gift list sets the card's IDm under this name (CardDetails.issuerId): one value with idm. */
        public String getIssuerID() {
            return idm;
        }

        public void setIssuerID(String issuerID) {
            idm = issuerID;
        }
    }
}
