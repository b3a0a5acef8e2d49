package jp.belvevio.edyapp.android.model.melmebex;

import java.io.Serializable;

import transition.TransitionParams;

/**
 * The online-account link by member-ID input (RppEdyLinkage): what the screen was opened with and the
 * member ID and password typed, kept across recreation.
 */
public final class RppEdyLinkageArgs implements Serializable {

    private static final long serialVersionUID = 1L;

    public RppEdyLinkageParams parameter;
    public String rakutenId;
    public String password;

    /** Launch parameters of RppEdyLinkage (its "TRANSITION_PARAMETER"). */
    public static class RppEdyLinkageParams extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card: its Edy number and IDm (the names the receipt sign-in reads them under). */
        public String accountId;
        public String accountName;
        /** Opened from the initial setting (else from a device change after it). */
        public boolean initialSetting;
        /** Opened from the sending side (a deposit) rather than the receipt. */
        public boolean depositFlow;
    }
}
