package app.model4;

import java.util.HashMap;

import javax.crypto.SecretKey;

import app.model2.Wrapper;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel.ChargeAuthType;

public final class CardDeviceSession extends Wrapper {
    /**
     * Raw map with untyped keys and values, so callers must cast what they read.
     */
    public final HashMap extras = new HashMap<>();

    public CardDetails cardDetails;

    public String cardNo;
    public String edyNo;
    public String deviceId;
    public ChargeAuthType authType;

    public CardDeviceRecord record;

    /**
     * Starts at zero for each new session object.
     */
    public int retryCount;

    /**
     * Null until a key is assigned; the other references also start null.
     */
    public SecretKey secretKey;

    /** Card IDm, charge amount, last page URL and the page's handshake key of the cash-charge web view. */
    public String idm;
    public int amount;
    public String lastUrl;
    public String webViewPublicKey;

    /** The card read for the charge (the web view's name for cardDetails). */
    public CardDetails getFeliCaDetails() {
        return cardDetails;
    }

    public void setFeliCaDetails(CardDetails details) {
        cardDetails = details;
    }

    /** Card number to chargeable flag (null when unknown); kept in extras. */
    public HashMap getChargeableList() {
        return extras;
    }

    public HashMap getChargeEnabled() {
        return extras;
    }

    public static final class CardDeviceRecord extends Wrapper.FlaggedRecord {
        public CardGetDeviceCardInfoResultBean info;
        public int status;

        public String model;
        public String firmware;
        public String serial;

        public final String id;

        /** What the opener hands to the cash-charge web view: account and card ids, member, tokens, balance. */
        public String accountId;
        public String cardId;
        public String priorityEdyNo;
        public String subject;
        public String memberId;
        public String idToken;
        public int cashBalance;
        public boolean useWideViewport;

        public boolean isUseWideViewport() {
            return useWideViewport;
        }

        /** The device's card list from the server (read as cardInfo or deviceCardInfo). */
        public CardGetDeviceCardInfoResultBean getCardInfo() {
            return info;
        }

        public CardGetDeviceCardInfoResultBean getDeviceCardInfo() {
            return info;
        }

        public CardDeviceRecord(String id) {
            this.id = id;
        }
    }
}
