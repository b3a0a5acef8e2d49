package model;

import java.io.Serializable;

import transition.BaseTransitionParameter;

/**
 * State of the initial setting's member-ID input (InitialSettingRakutenIdInput): how it was opened
 * and the member who signed in there. Kept over recreation as a whole.
 */
public class LoginInputModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;

    /** Member ID of the member signed in on this screen, and the sign-in's secret (null for a browser sign-in). */
    public String loginId;
    public String loginData;

    /** What callers hand to the member-ID input. */
    public static class TransitionParameter extends BaseTransitionParameter {
        private static final long serialVersionUID = 1L;
    }
}
