package j.b.a.b.g.h.q.b;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the phone card's member choice of the older member-ID charge setting (osaifu
 * ChargeConfigRakutenIdSelect): its launch parameters and, after the member's sign-in at the app's server,
 * the member's card number and token (cardToken: access token, cardKey: its secret, cardIndex: its key
 * version).
 */
public class RakutenIdSelectModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The card (label = Edy number, name = IDm), the member ID offered (rakutenId), the member's sign-in with
     * it (sessionId: the member ID, sessionKey: the password) and the request code of the result.
     */
    public static class Params extends BaseRecord {
        private static final long serialVersionUID = 1L;

        public String rakutenId;

        public String sessionId;

        public String sessionKey;

        public int requestCode;
    }

    public Params params;

    public String cardNumber;

    public String cardToken;

    public String cardKey;

    public int cardIndex;
}
