package jp.belvevio.edyapp.android.model.servreg;

import java.io.Serializable;

/**
 * What the member-information agreement screen (UserInformationRegistrationAgreement) keeps (saved
 * whole on re-creation): the parameter it was opened with and whether its notice is open.
 */
public class RegistrationState implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;
    public int notice1Visibility;

    /**
     * How the agreement screen is opened: for a credit-card registration (isCardAdditional) or the
     * member information alone, the notices it shows, whether another app started it, and what the
     * input screen hands on to resume the app afterwards.
     */
    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int requestCode;
        public boolean isCardAdditional;
        public boolean isStartByOtherApps;
        public String notice1Message;
        public String notice2Message;
        public Serializable appResumeInfo;
        public Serializable initialPaymentInfo;
        private Serializable appResumeParameter;

        public Serializable getAppResumeParameter() {
            return appResumeParameter;
        }

        public void setAppResumeParameter(Serializable appResumeParameter) {
            this.appResumeParameter = appResumeParameter;
        }
    }
}
