package jp.belvevio.edyapp.android.model.melmebex;

import migration.ChangeRakutenIdModel;

/**
 * Launch parameters of the member's password check before a device-change move, as the deposit
 * confirmation builds them: the screen (RppMobileChangeRakutenIdAuth) reads them as
 * {@link ChangeRakutenIdModel.Params}.
 */
public final class RakutenIdAuthModel {

    private RakutenIdAuthModel() {
    }

    public static class Args extends ChangeRakutenIdModel.Params {

        private static final long serialVersionUID = 1L;

        public String userId;
        public long amount;
        public String authInfo;
        /** The move is part of a device change; isDeposit: the value leaves this phone. */
        public boolean isMigration;
        public boolean isDeposit;
    }
}
