package app.top;

import java.io.Serializable;

/**
 * State of the online-balance menu ({@code jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu}).
 */
public class OnlineBalanceExtras implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Transition the menu was opened with. */
    public OnlineBalanceParams params;

    /** What the caller (the help page) tells the menu. */
    public static class OnlineBalanceParams implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Whether the e-money is issued on this phone's chip: the chip's online balance can be checked only
         * then (otherwise its button explains why not).
         */
        public boolean osaifuRegistered;
    }
}
