/*
 * Lists the results of a bank-setting check and maps their string codes back to constants.
 */
package payment.model;

public enum BankSettingStatus {
    
    OK("OK"),
    NG_ID_MISMATCH("NG_ID_MISMATCH"),
    NG_NO_RPP_SETTING("NG_NO_RPP_SETTING"),
    NG_NO_BANK_SETTING("NG_NO_BANK_SETTING"),
    NG_NO_REGISTERED_BANK_SETTING("NG_NO_REGISTERED_BANK_SETTING"),
    NG_RPP_IN_MAINTENANCE("NG_RPP_IN_MAINTENANCE"),
    NONE("NONE");
    
    private String value;
    
    private BankSettingStatus(String arg) {
        value = arg;
    }
    
    /**
     * Scans the constants in declaration order and returns the first whose string equals arg
     * exactly, case included. Null or an unlisted string such as "ng_id_mismatch" yields NONE, and
     * so does the literal "NONE".
     */
    public static BankSettingStatus getEnum(String arg) {
        BankSettingStatus ans = NONE;
        BankSettingStatus[] values = BankSettingStatus.values();
        
        for (int i = 0; i < values.length; i++) {
            BankSettingStatus tmp = values[i];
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
