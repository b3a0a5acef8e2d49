/*
 * Issuer types keyed by outer codes "1" to "3". The lookup returns NONE for any code that does not
 * match, including null and the literal "NONE".
 */
package point.linkage;

public enum PointIssuerType {
    DIRECT("1"),
    INDIRECT("2"),
    DIRECT_AUTH("3"),
    NONE("NONE");

    private final String mOuterIf;

    PointIssuerType(String outerIf) {
        mOuterIf = outerIf;
    }

    public String getOuterIf() {
        return mOuterIf;
    }

    public static PointIssuerType getPointIssuerType(String outerIf) {
        for (PointIssuerType type : values()) {
            if (type.mOuterIf.equals(outerIf)) {
                return type;
            }
        }
        return NONE;
    }
}
