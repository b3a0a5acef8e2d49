package cardaction;

import chargeaction.ChargeAction;

/** A point charge that goes to no card (the member's account only). */
public class CardChargeAction extends ChargeAction {

    public CardChargeAction(int kind) {
        super(kind);
    }
}
