package jp.belvevio.edyapp.android.model.servreg;

import java.io.Serializable;

/**
 * How the member-information input screen is opened after the agreement: what it hands on to
 * resume the app, whether a credit card follows, that the privacy policy was agreed, and whether
 * the input screen must first run its own preparation.
 */
public class RegistrationInputState implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int requestCode;
        public Serializable appResumeInfo;
        public Serializable appResumeParameter;
        public boolean isCardAdditional;
        public boolean privacyPolicyAgreed;
        public Serializable initialPaymentInfo;
        public boolean preProcessRequired;
    }
}
