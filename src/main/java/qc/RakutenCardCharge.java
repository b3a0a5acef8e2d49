package qc;

import java.lang.ref.WeakReference;

import androidx.fragment.app.FragmentActivity;

import ae.ChargeModel;

/**
 * The member's-card charge setting started from SelectChargeMethodNew: the screen (held weakly)
 * and the card's parameters it hands on.
 */
public final class RakutenCardCharge {

    private RakutenCardCharge() {
    }

    public static final class Params {
        public final WeakReference<FragmentActivity> activityRef;
        public final ChargeModel.ChargeParams params;
        public final String payerId;
        public final String payerType;
        public final boolean useRpp;

        public Params(FragmentActivity activity, ChargeModel.ChargeParams params, String payerId, String payerType,
                      boolean useRpp) {
            this.activityRef = new WeakReference<>(activity);
            this.params = params;
            this.payerId = payerId;
            this.payerType = payerType;
            this.useRpp = useRpp;
        }
    }
}
