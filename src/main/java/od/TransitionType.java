package od;

/** Which flow a Rakuten ID sign-in was started from; it decides where the sign-in continues. */
public enum TransitionType {
    /** Device change, sending side: the balance goes up from this phone to the online account. */
    MOBILE_MIGRATION_UP
}
