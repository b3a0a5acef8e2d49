package charge.state;

import java.io.Serializable;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo.ListenerType;
import payment.model.BankType;

/**
 * チャージの状態
 */

public final class ChargeState implements Serializable {

    /** 銀行チャージ */
    public static final class BankChargeState extends BaseRecord {
        /**
         * Starts false. The bank info and name stay null until assigned.
         */
        public boolean confirmed;

        /**
         * 銀行チャージ情報
         */
        public ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;

        public String bankName;

        /** The kind of bank account chosen as the charge method; null until assigned. */
        public BankType chargeMethod;

        /** Whether the bank setting was entered from a bank charge: the same flag as confirmed. */
        public boolean getBankCharge() {
            return confirmed;
        }

        public void setBankCharge(boolean bankCharge) {
            this.confirmed = bankCharge;
        }
    }

    /** 銀行口座情報 */
    public ListenerType accountInfo;

    /**
     * The bank account (payment way) the screen acts on; null when a new account is to be registered.
     */
    public String bankAccountId;

    /** 銀行チャージ */
    public BankChargeState bankCharge;

    /**
     * チャージ方法
     */
    public BankType chargeMethod;

    /**
     * Every field of the outer state is null until set; callers must check before use.
     */
    public String description;
}
