package charge;

import payment.model.ChargeLimit;

/** The chip's limits as a move request sends them (charge maximum and the balance maximum). */
public class ChargeLimits {

    private long chargeMaximum;
    private long maximum;

    public void setChargeMaximum(long chargeMaximum) {
        this.chargeMaximum = chargeMaximum;
    }

    public void setMaximum(long maximum) {
        this.maximum = maximum;
    }

    /** The limits in the form the request bean carries them ("felica_issue_info"). */
    public ChargeLimit toChargeLimit() {
        ChargeLimit limit = new ChargeLimit();
        limit.setChargeMaximum(chargeMaximum);
        limit.setMaximum(maximum);
        return limit;
    }
}
