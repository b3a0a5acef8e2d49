/*
 * Prompt options whose toString yields the lowercase wire value, e.g. SELECT_ACCOUNT prints
 * select_account.
 */
package app.auth.request;

public enum AuthPrompt {
    // @formatter:off
    LOGIN       ("login"),
    CONSENT     ("consent"),
    SELECT_ACCOUNT ("select_account"),
    NONE         ("none");
    // @formatter:on
    
    private final String value;
    
    AuthPrompt(String value) {
        this.value = value;
    }
    
    /**
     * name() still returns the constant's own name, so use toString for the wire string.
     */
    @Override
    public String toString() {
        return value;
    }
}
