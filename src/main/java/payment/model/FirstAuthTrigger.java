/*
 * Maps short trigger codes for a first bank authorisation to constants.
 */
package payment.model;

public enum FirstAuthTrigger {
    
    AUTO_CHARGE("ATC"),
    CHARGE("BNK_CHG"),
    INITIAL_SETTING("IST"),
    NONE("NONE");
    
    private final String mSid;
    
    private FirstAuthTrigger(String sid) {
        mSid = sid;
    }
    
    /**
     * Compares each code ignoring case, so "atc" gives AUTO_CHARGE. Null or an unknown code gives
     * NONE, because equalsIgnoreCase returns false for null.
     */
    public static FirstAuthTrigger getRakutenBankFirstAuthTrigger(String sid) {
        FirstAuthTrigger result = NONE;
        
        for (FirstAuthTrigger trigger : FirstAuthTrigger.values()) {
            if (trigger.mSid.equalsIgnoreCase(sid)) {
                result = trigger;
                break;
            }
        }
        
        return result;
    }
    
    public String getSid() {
        return mSid;
    }
    
}
