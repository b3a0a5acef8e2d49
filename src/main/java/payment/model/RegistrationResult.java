/*
 * Represents a registration outcome as a constant parsed from its string code.
 */
package payment.model;

public enum RegistrationResult {
    
    OK("OK"),
    NG_NO_MEMBER("NG_NO_MEMBER"),
    NG_NO_MEMBER_CREDITCARD("NG_NO_MEMBER_CREDITCARD"),
    NONE("NONE");
    
    private String value;
    
    private RegistrationResult(String arg) {
        value = arg;
    }
    
    /**
     * Matches each constant's string exactly and case-sensitively; null or any unlisted code such
     * as "ok" returns NONE.
     */
    public static RegistrationResult getEnum(String arg) {
        RegistrationResult ans = NONE;
        RegistrationResult[] values = RegistrationResult.values();
        
        for (int i = 0; i < values.length; i++) {
            RegistrationResult tmp = values[i];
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
