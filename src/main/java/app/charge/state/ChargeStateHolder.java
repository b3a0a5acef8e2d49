/*
 * Serializable holder for one ChargeState, a record grouping bank account, charge setting, eKYC
 * status, confirmation, payment method, card and transaction details. getState and setState read
 * and write the same public field that callers may also reach directly.
 */
package app.charge.state;

import java.io.Serializable;

import app.model2.ExtendedRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import payment.model.AccountInfo;
import payment.model.ChargeSetting;

public final class ChargeStateHolder implements Serializable {
    
    public ChargeState chargeState;

    /** Name the device-change screens use for chargeState. */
    public ChargeState getState() {
        return chargeState;
    }

    /**
     * Stores the reference as given, so caller and holder then share one ChargeState object.
     */
    public void setState(ChargeState state) {
        chargeState = state;
    }
    
    /**
     * Inherits ExtendedRecord's fields; the fields below start null, and confirmed starts false.
     */
    public static final class ChargeState extends ExtendedRecord {
        
        public AccountInfo requestInfo;
        
        public EdyOnlineSettingTakeOverInfoResultBean.AcChargeSettingInfo chargeSetting;
        
        public RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekycStatus;
        public boolean                                       confirmed;
        public ChargeSetting                                 paymentMethod;
        public ChargeGetCardTokenListResultBean.UucCardInfo  cardInfo;
        public String                                        transactionId;
        public String                                        cardToken;
    }
}
