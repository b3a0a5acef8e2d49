package nonissue;

import java.io.Serializable;

/**
 * State of the non-issue start screen (NonIssueTop): the transition it was opened with. Kept over
 * recreation as a whole.
 */
public class NonIssueParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** How the screen was opened; never null once onCreate has run. */
    public Transition transition = new Transition();

    /**
     * Parameters handed to NonIssueTop.launch. requestCode is the code the caller's
     * startActivityForResult uses.
     */
    public static class Transition implements Serializable {

        private static final long serialVersionUID = 1L;

        public int requestCode = 0;

        /** Shows the "signed in" message when the screen opens after a login. */
        public boolean showWelcomeDialog = false;

        /** An issue was already started on this chip and not finished. */
        public boolean issuing = false;

        /** The screen is opened from an error (an issuing-error code of the server). */
        public boolean fromError = false;
    }

    /** What callers fill in before NonIssueTop.launch. */
    public static class Builder extends Transition {

        private static final long serialVersionUID = 1L;
    }
}
