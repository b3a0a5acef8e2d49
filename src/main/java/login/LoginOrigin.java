package login;

/** Which flow a member ID sign-in was started from; it decides where the sign-in continues. */
public enum LoginOrigin {
    /** The top page's login: the page opens again with the member signed in. */
    TOP_LOGIN,
    /** A charge from the top page: the charge goes on once signed in. */
    TOP_CHARGE,
    /** The bank charge setting from the top page's charge. */
    TOP_CHARGE_BANK_SETTING,
    /** The charge-setting screens. */
    CHARGE_SETTING,
    /** The auto-charge setting. */
    AUTO_CHARGE_SETTING,
    /** The online (Edy Online) account. */
    RAKUTEN_EDY_ONLINE,
    /** Device change, sending side: the balance goes up from this phone to the online account. */
    MOBILE_MIGRATION_UP,
    /** Device change, receiving side: the balance comes down from the online account. */
    MOBILE_MIGRATION_DOWN,
    /** A phone without the contactless chip: the member's cards are reached through the sign-in. */
    NOT_FELICA
}
