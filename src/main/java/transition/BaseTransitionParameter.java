package transition;

import java.io.Serializable;

/** Step parameters that a screen of the initial setting hands on unchanged to the next one (commonData). */
public class BaseTransitionParameter extends TransitionParams {
    private static final long serialVersionUID = 1L;

    /** What every step of the initial setting carries along (copied as a whole to the next step). */
    public Serializable commonData;
}
