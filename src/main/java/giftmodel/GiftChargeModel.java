package giftmodel;

import java.io.Serializable;

/**
 * Model of the card-issuer gift screen (EnaviChargeListDetail): the card whose gifts it shows,
 * passed as the intent extra TRANSITION_PARAMETER.
 */
public class GiftChargeModel implements Serializable {

    public GiftChargeParams params;

    public static class GiftChargeParams implements Serializable {
        /** Card number. */
        public String edyNo;
        /** IDm of the card (hex), as the card read gives it. */
        public String issuerID;
    }
}
