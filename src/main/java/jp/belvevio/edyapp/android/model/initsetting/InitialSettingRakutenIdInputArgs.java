package jp.belvevio.edyapp.android.model.initsetting;

/** Launch parameters of the member-ID input of the initial setting (InitialSettingRakutenIdInput). */
public final class InitialSettingRakutenIdInputArgs {

    private InitialSettingRakutenIdInputArgs() {
    }

    public static class InitialSettingRakutenIdInputParams extends model.LoginInputModel.TransitionParameter {

        private static final long serialVersionUID = 1L;

        /** The card: its Edy number and IDm (the names the receipt sign-in reads them under). */
        public String accountId;
        public String accountName;
        /** Back returns to the opener. */
        public boolean backEnabled;
        /** Opened on the receiving side of a device change. */
        public boolean deviceMigration;
    }
}
