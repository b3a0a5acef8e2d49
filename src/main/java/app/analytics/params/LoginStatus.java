/*
 * Enum whose single constant carries the text "not login", returned by getValue.
 */
package app.analytics.params;

public enum LoginStatus {
    NOT_LOGIN("not login");

    private final String value;

    LoginStatus(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
