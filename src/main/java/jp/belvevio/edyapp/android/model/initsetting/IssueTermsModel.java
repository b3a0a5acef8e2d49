package jp.belvevio.edyapp.android.model.initsetting;

import java.io.Serializable;
import java.util.ArrayList;

import transition.BaseTransitionParameter;

/** State of the terms screen of the initial setting (IssueTerms): how it was opened and the shared account found. */
public class IssueTermsModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;

    /** The device's shared account: mail address, key and member IDs. */
    public String addr;
    public String key;
    public ArrayList<String> ridList;

    /** What callers hand to the terms screen. */
    public static class TransitionParameter extends BaseTransitionParameter {
        private static final long serialVersionUID = 1L;
    }
}
