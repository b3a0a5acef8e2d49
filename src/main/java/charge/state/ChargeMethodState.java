/*
 * Keeps a charge method's name, a card setting and a detail record with the registration result, a
 * card setting and the card, bank and UUC card charge info, all as public fields with no logic.
 */
package charge.state;

import java.io.Serializable;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import payment.model.ChargeSetting;
import payment.model.RegistrationResult;

/**
 * チャージの登録状態
 */
public final class ChargeMethodState implements Serializable {

    public static final class ChargeMethodDetail extends BaseRecord {
        public RegistrationResult chargeKind;

        public ChargeSetting cardInfo;

        /**
         * クレカチャージ情報
         */
        public ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditCardChargeInfo;

        /**
         * 銀行チャージ情報
         */
        public ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;

        /**
         * UUCカードチャージ情報
         */
        public ChargeGetChargeMethodResultBean.UucCardChargeInfo uucCardChargeInfo;
    }

    public String name;

    public ChargeMethodDetail detail;

    /**
     * A field separate from detail.cardInfo; nothing here keeps the two in step, so code that
     * changes one must also set the other if both are read.
     */
    public ChargeSetting cardInfo;
}
