package app.model4;

import javax.crypto.SecretKey;

import app.model2.Wrapper;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel.ChargeAuthType;
import point.linkage.ActivePointStatus;

public final class EdyNoSession extends Wrapper {
    public CardDetails cardDetails;

    public String edyNo;
    public ChargeAuthType authType;

    public EdyNoRecord record;

    /**
     * Null until a key is assigned.
     */
    public SecretKey secretKey;

    /** Last page URL and the page's handshake key of the point-charge web view. */
    public String lastUrl;
    public String webViewPublicKey;

    /** The member's token data of this session (the record's subject, ID token and tokens). */
    public EdyNoRecord getTokenInfo() {
        return record;
    }

    public static class EdyNoRecord extends Wrapper.FlaggedRecord {
        public String cardId;
        public String idm;
        public String serial;
        public ActivePointStatus pointStatus;
        public CardGetDeviceCardInfoResultBean.EdyNoType edyNoType;

        /**
         * Starts false for every new record.
         */
        public boolean verified = false;

        /**
         * Fixed at construction; the other record fields may change later.
         */
        public final String id;

        /** What the opener hands to the point-charge web view: card, member and its tokens. */
        public String edyNo;
        public String cardType;
        public String subject;
        public String idToken;
        public String rakutenId;
        public String token;
        public boolean useWideViewport;

        /** A card not yet verified needs the member's token and the device's card list first. */
        public boolean needsAuthentication() {
            return !verified;
        }

        public EdyNoRecord(String id) {
            this.id = id;
        }
    }
}
