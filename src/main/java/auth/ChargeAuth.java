package auth;

/** How the member was confirmed for a point charge. */
public final class ChargeAuth {

    private ChargeAuth() {
    }

    /**
     * INTERNAL: with the session the app already holds; EXTERNAL: with a sign-in made for this charge
     * (the member ID and password sent with it), whose session ends with the charge.
     */
    public enum AuthSource {
        INTERNAL,
        EXTERNAL
    }
}
