package jp.belvevio.edyapp.android.model.melmebex;

import java.util.ArrayList;

import transition.TransitionParams;

/** Launch parameters of the online-account link by member-ID selection (RppEdyLinkageRakutenIdSelect). */
public final class RppLinkageRakutenIdArgs {

    private RppLinkageRakutenIdArgs() {
    }

    public static class RppLinkageRakutenIdParams extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card's Edy number. */
        public String accountId;
        public boolean initialSetting;
        /** The IDs to choose from and the account they came with. */
        public ArrayList<String> accounts;
        public String accountName;
        public String accountType;
    }
}
