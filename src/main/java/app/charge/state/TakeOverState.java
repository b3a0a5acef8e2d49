/*
 * Serializable wrapper around a TakeOverDetail record that extends ExtendedRecord with a verified
 * flag, payment method, transaction ID, eKYC status, charge settings and bank account. It shares
 * several field types with ChargeState but has no card info or card token.
 */
package app.charge.state;

import java.io.Serializable;

import app.model2.ExtendedRecord;
import payment.model.AccountInfo;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import payment.model.ChargeSetting;

public final class TakeOverState implements Serializable {
    
    public TakeOverDetail state;
    
    public static final class TakeOverDetail extends ExtendedRecord {
        
        /**
         * Starts false like any boolean field; the references below start null until assigned.
         */
        public boolean       verified;
        public ChargeSetting paymentMethod;
        public String        transactionId;
        public RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekycStatus;
        public EdyOnlineSettingTakeOverInfoResultBean.AcChargeSettingInfo settings;
        /** The bank account the charge setting uses (as ChargeState's requestInfo). */
        public AccountInfo requestInfo;
    }
}
