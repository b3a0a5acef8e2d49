package jp.belvevio.edyapp.android.model.melmebex;

import transition.TransitionParams;

/** Launch parameters of the online-account link by member-ID input (RppEdyLinkage). */
public final class RppEdyLinkageArgs {

    private RppEdyLinkageArgs() {
    }

    public static class RppEdyLinkageParams extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card: its Edy number and IDm (the names the receipt sign-in reads them under). */
        public String accountId;
        public String accountName;
        /** Opened from the initial setting (else from a device change after it). */
        public boolean initialSetting;
    }
}
