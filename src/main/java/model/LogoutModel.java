package model;

import java.io.Serializable;

/**
 * State of the logout confirmation screen, kept across recreation. Its caller (the settings
 * screen) hands over an empty {@link TransitionParameter}: the screen needs nothing from it.
 */
public final class LogoutModel implements Serializable {

    /** What the caller hands over under TRANSITION_PARAMETER. */
    public static final class TransitionParameter implements Serializable {
    }
}
