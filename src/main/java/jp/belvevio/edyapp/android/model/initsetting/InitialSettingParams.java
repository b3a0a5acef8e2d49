package jp.belvevio.edyapp.android.model.initsetting;

import model.CompleteModel;

/** Parameters of the completion screen without member registration when the device change is declined. */
public final class InitialSettingParams {

    private InitialSettingParams() {
    }

    /** The completion screen's parameter, with what the device-change question carried. */
    public static class InitialSettingParamsBuilder extends CompleteModel.TransitionParameter {

        private static final long serialVersionUID = 1L;

        public String settingInfo;
        public String migrationInfo;
        public String faqInfo;
        private int mode;

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
