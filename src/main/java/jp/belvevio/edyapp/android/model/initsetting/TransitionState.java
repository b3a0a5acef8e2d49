package jp.belvevio.edyapp.android.model.initsetting;

import java.io.Serializable;

import transition.TransitionParams;

/**
 * State of the device-change question after an issue (ConfirmMobileMigrationOrNot): what it was
 * opened with, kept over recreation as a whole.
 */
public class TransitionState implements Serializable {

    private static final long serialVersionUID = 1L;

    public MobileMigrationParams params;

    /** What IssueComplete hands to the question; the answers hand it on to the next screen. */
    public static class MobileMigrationParams extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card just issued: its Edy number and IDm. */
        public String accountId;
        public String accountName;

        public String migrationInfo;
        public String migrationStatus;
        public String settingInfo;
        public String faqInfo;

        /** How the initial setting was entered (kept for the completion screen). */
        private int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
