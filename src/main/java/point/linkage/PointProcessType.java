/*
 * Processing types keyed by the codes "1" to "5". The parse method never throws. It returns
 * UNKNOWN for null, for unmatched codes and for the literal "UNKNOWN".
 */
package point.linkage;

public enum PointProcessType {
    DIRECT("1"),
    INDIRECT_SWITCH("2"),
    EXTERNAL("3"),
    RAKUTEN_SP("4"),
    AU("5"),
    UNKNOWN("UNKNOWN");

    public final String identifier;

    PointProcessType(String identifier) {
        this.identifier = identifier;
    }

    public static PointProcessType parsePointProcessTypeString(String pointProcessTypeString) {
        for (PointProcessType processType : PointProcessType.values()) {
            if (processType.identifier.equals(pointProcessTypeString)) {
                return processType;
            }
        }
        return UNKNOWN;
    }
}
