package transition;

/** How a screen opens (NONE: on top of the current one). */
public enum TransitionOption {
    NONE
}
