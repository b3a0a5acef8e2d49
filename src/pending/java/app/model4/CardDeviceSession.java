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

    public static final class CardDeviceRecord extends Wrapper.FlaggedRecord {
        public CardGetDeviceCardInfoResultBean info;
        public int status;

        public String model;
        public String firmware;
        public String serial;

        public final String id;

        public CardDeviceRecord(String id) {
            this.id = id;
        }
    }
}
