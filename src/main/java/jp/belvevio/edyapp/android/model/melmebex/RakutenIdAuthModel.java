package jp.belvevio.edyapp.android.model.melmebex;

import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import transition.TransitionParams;

/** Launch parameters of the member's password check before a device-change move (RppMobileChangeRakutenIdAuth). */
public final class RakutenIdAuthModel {

    private RakutenIdAuthModel() {
    }

    public static class Args extends TransitionParams {

        private static final long serialVersionUID = 1L;

        public String edyNo;
        public String idm;
        public String userId;
        public long amount;
        public String authInfo;
        public long chargeMaximum;
        public long maximum;
        /** The move is part of a device change; isDeposit: the value leaves this phone. */
        public boolean isMigration;
        public boolean isDeposit;
        public RppUpDownInput.Direction direction;
    }
}
