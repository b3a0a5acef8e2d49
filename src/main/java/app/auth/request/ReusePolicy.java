/*
 * Two-value reuse setting whose toString yields the lowercase wire value, always or never.
 */
package app.auth.request;

public enum ReusePolicy {
    // @formatter:off
    ALWAYS("always"),
    NEVER("never");
    // @formatter:on

    private final String value;
    
    ReusePolicy(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return value;
    }
}
