package app.model4;

import java.io.Serializable;

import app.model2.BaseRecord;
import payment.model.BankType;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;

public final class BankChargeHistory implements Serializable {
    public BankChargeHistory.BankChargeRecord record;

    /**
     * bankChargeInfo stays null until assigned; its type must be serializable for this record to
     * serialize.
     */
    public static final class BankChargeRecord extends BaseRecord {
        public ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;

        /** The kind of bank account chosen as the charge method; null until assigned. */
        public BankType chargeMethod;

        /** Whether the bank setting was entered from a bank charge (see ChargeState.BankChargeState#confirmed). */
        public boolean bankCharge;
    }
}
