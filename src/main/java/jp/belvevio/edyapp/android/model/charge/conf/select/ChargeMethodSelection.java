package jp.belvevio.edyapp.android.model.charge.conf.select;

import java.io.Serializable;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;

/**
 * State of the charge-method choice of a registered member (SelectChargeMethod4UpdateUser), kept across
 * recreation.
 */
public class ChargeMethodSelection implements Serializable {

    public ChargeMethodSelectionParams params;

    /** What the screen is opened with: the card (number as label, IDm as name) and its charge-method answer. */
    public static class ChargeMethodSelectionParams extends BaseRecord {
        /** The server's answer on the card's charge method; the bank button reads its accounts. */
        public ChargeGetChargeMethodResultBean chargeMethodResult;
        /** Request code the screen is started with. */
        public int requestCode;
    }
}
