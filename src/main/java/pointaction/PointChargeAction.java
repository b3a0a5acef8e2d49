package pointaction;

import chargeaction.ChargeAction;

/** A point charge written to a card. */
public class PointChargeAction extends ChargeAction {

    public PointChargeAction(int kind) {
        super(kind);
    }
}
