/*
 * Serializable wrapper holding one record body that carries a charge method result bean.
 */
package model;

import java.io.Serializable;

import app.model2.BaseRecord;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;

public final class ChargeMethodHolder implements Serializable {
    public ChargeMethodBody body;

    public static final class ChargeMethodBody extends BaseRecord {
        public ChargeGetChargeMethodResultBean chargeMethod;
    }
}
