/*
 * Holds two long charge limits, charge_maximum and maximum, each 0 until it is set.
 */
package payment.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class ChargeLimit implements Serializable {
    
    private long chargeMaximum;
    private long maximum;
    
    public ChargeLimit() {
    }
    
    /**
     * Only the getters carry JSON names; the setters have no hint, so decoding uses the default
     * property names.
     */
    @JSONHint(name = "charge_maximum")
    public long getChargeMaximum() {
        return chargeMaximum;
    }
    
    @JSONHint(name = "maximum")
    public long getMaximum() {
        return maximum;
    }
    
    public void setChargeMaximum(long arg) {
        chargeMaximum = arg;
    }
    
    public void setMaximum(long arg) {
        maximum = arg;
    }
    
}
