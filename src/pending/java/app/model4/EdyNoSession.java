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

    public static final class EdyNoRecord extends Wrapper.FlaggedRecord {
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

        public EdyNoRecord(String id) {
            this.id = id;
        }
    }
}
