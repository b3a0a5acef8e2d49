package ue;

import java.io.Serializable;

import od.TransitionType;

/** What the Rakuten ID input (sign-in) screen is opened with. */
public final class SsoInputModel {

    /** The sign-in request: where it was started from and the request code to answer with. */
    public static class SsoRequest implements Serializable {
        public TransitionType transitionType;
        public int requestCode;
    }
}
