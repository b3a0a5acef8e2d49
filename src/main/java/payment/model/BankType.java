/*
 * Lists bank kinds and converts their string codes, such as the bank_type value set on
 * AccountInfo, into constants.
 */
package payment.model;

public enum BankType {
    
    RAKUTEN("RAKUTEN"),
    RAKUTEN_FIRST_TIME("RAKUTEN_FIRST_TIME"),
    SHINKIN("SHINKIN"),
    BANK("BANK"),
    NONE("NONE");
    
    private String value;
    
    private BankType(String arg) {
        value = arg;
    }
    
    /**
     * Matches each constant's string exactly and case-sensitively; null or unmatched input returns
     * NONE.
     */
    public static BankType getEnum(String arg) {
        BankType ans = NONE;
        BankType[] values = BankType.values();
        
        for (int i = 0; i < values.length; i++) {
            BankType tmp = values[i];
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
