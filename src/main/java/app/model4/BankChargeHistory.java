package app.model4;

import java.io.Serializable;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;

public final class BankChargeHistory implements Serializable {
    public BankChargeHistory.BankChargeRecord record;

    /**
     * bankChargeInfo stays null until assigned; its type must be serializable for this record to
     * serialize.
     */
    public static final class BankChargeRecord extends BaseRecord {
        public ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;
    }
}
