/*
 * Grades a result as OK, WARN or NG, parsed from its string code.
 */
package payment.model;

public enum ResultLevel {
    
    OK("OK"),
    WARN("WARN"),
    NG("NG"),
    NONE("NONE");
    
    private String value;
    
    private ResultLevel(String arg) {
        value = arg;
    }

    /**
     * Uses an exact, case-sensitive match; null or an unknown string falls back to NONE, never to
     * null.
     */
    public static ResultLevel getEnum(String arg) {
        ResultLevel ans = NONE;
        ResultLevel[] values = ResultLevel.values();
        
        for (int i = 0; i < values.length; i++) {
            ResultLevel tmp = values[i];
            if (tmp.value.equals(arg)) {
                ans = tmp;
                break;
            }
        }
        
        return ans;
    }
    
    public String getValue() {
        return value;
    }

}
