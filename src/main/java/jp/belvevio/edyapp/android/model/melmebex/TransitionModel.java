package jp.belvevio.edyapp.android.model.melmebex;

import java.io.Serializable;

import transition.TransitionParams;

/**
 * Model of the deposit confirmation of a device change (DepositAmountConfirm): what the screen was
 * opened with, kept across recreation.
 */
public class TransitionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;

    /** Launch parameters of DepositAmountConfirm (its "TRANSITION_PARAMETER"). */
    public static class TransitionParameter extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /**
         * The card whose value is sent: its Edy number and IDm (the names the device change's steps
         * hand them on under).
         */
        public String accountId;
        public String accountName;
        /** The amount sent (the chip's whole balance). */
        public long amount;
        /** The chip's limits, sent with the move. */
        public long chargeMaximum;
        public long maximum;
        /** The signed-in member and the proof of the sign-in handed on with the move. */
        public String userId;
        public String authInfo;
        public String token;
        /** True when the member must sign in again (RppMobileChangeRakutenIdAuth) before the deposit. */
        public boolean rakutenIdAuthRequired;
        /** True when the caller has already confirmed the amount. */
        public boolean skipConfirm;

        public String getIdm() {
            return accountName;
        }
    }
}
