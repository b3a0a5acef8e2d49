package jp.belvevio.edyapp.android.model.initsetting;

import java.util.ArrayList;

import transition.TransitionParams;

/** Launch parameters of the member-ID selection of the initial setting (InitialSettingRakutenIdSelect). */
public final class InitialSettingRakutenIdSelectArgs {

    private InitialSettingRakutenIdSelectArgs() {
    }

    public static class InitialSettingRakutenIdSelectParams extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card's Edy number. */
        public String accountId;
        /** The IDs to choose from and the account they came with. */
        public ArrayList<String> rakutenIds;
        public ArrayList<String> accounts;
        public String accountName;
        public String accountType;
        public String authToken;
        public boolean backEnabled;
        public boolean deviceMigration;
    }
}
