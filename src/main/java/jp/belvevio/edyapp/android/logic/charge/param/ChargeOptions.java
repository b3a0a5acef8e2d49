package jp.belvevio.edyapp.android.logic.charge.param;

import java.io.Serializable;

/**
 * Options for opening a charge setting through ChargeDispatcher.
 */
public class ChargeOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Auto-charge is already set for the card (the setting screen then opens on it). */
    public boolean autoChargeSetting;
}
