/*
 * Consent states, with a lookup that falls back to NOT_NEEDED.
 */
package app.state;

public enum ConsentState {
    NOT_NEEDED, RECEIVE, GRANT;

    /**
     * Matches names exactly and case-sensitively; null, "grant" or any unknown string yields
     * NOT_NEEDED.
     */
    public static ConsentState getValue(String keyname) {
        for (ConsentState type : ConsentState.values()) {
            if (type.name().equals(keyname)) {
                return type;
            }
        }
        return NOT_NEEDED;
    }
}
