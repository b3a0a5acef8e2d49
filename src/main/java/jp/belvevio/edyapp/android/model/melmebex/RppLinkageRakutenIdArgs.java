package jp.belvevio.edyapp.android.model.melmebex;

import java.io.Serializable;
import java.util.ArrayList;

import app.edy.errors.ApplicationShareInfo;
import entry.AppEntry;
import transition.TransitionParams;

/**
 * The online-account link by member-ID selection (RppEdyLinkageRakutenIdSelect): what the screen was
 * opened with, kept across recreation.
 */
public final class RppLinkageRakutenIdArgs implements Serializable {

    private static final long serialVersionUID = 1L;

    public RppLinkageRakutenIdParams params;

    /** Launch parameters of RppEdyLinkageRakutenIdSelect (its "TRANSITION_PARAMETER"). */
    public static class RppLinkageRakutenIdParams extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card's Edy number. */
        public String accountId;
        public boolean initialSetting;
        /** The IDs to choose from and the account they came with (its name is the member's login ID). */
        public ArrayList<String> accounts;
        public String accountName;
        public String accountType;
        /** The account's credential, when the device's sign-on handed one over (else the member types the password). */
        public String secret;
        /** Opened from the sending side (a deposit) rather than the receipt. */
        public boolean depositFlow;

        /** The card's IDm, as the chip read at start recorded the card numbered accountId (null when not recorded). */
        public String getCardKey() {
            AppEntry entry = ApplicationShareInfo.getInstance().entries.get(accountId);
            return entry == null ? null : entry.details.getCardIdm();
        }
    }
}
