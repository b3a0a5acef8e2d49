package model;

import java.io.Serializable;

/**
 * State of the help page ({@code jp.belvevio.edyapp.android.view.top.HelpPage}): what its caller passed.
 */
public class HelpExtras implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Transition the help page was opened with. */
    public HelpParams params;

    /** What the top page tells the help page. */
    public static class HelpParams implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Whether the e-money is issued on this phone's chip (the online-balance help passes it on). */
        public boolean osaifuRegistered;
    }
}
