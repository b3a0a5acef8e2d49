/*
 * Pairs each switch state with an int (1 or 0) and a boolean, so either form can be converted to
 * the other.
 */
package payment.model;

public enum OnOffSwitch {
    
    ON(1, true),
    OFF(0, false);
    
    private final int intValue;
    private final boolean booleanValue;
    
    private OnOffSwitch(int intArg, boolean booleanArg) {
        intValue = intArg;
        booleanValue = booleanArg;
    }
    
    /**
     * true gives ON and false gives OFF.
     */
    public static OnOffSwitch getEnum(boolean arg) {
        return arg ? ON : OFF;
    }
    
    public boolean getBooleanValue() {
        return booleanValue;
    }
    
    public int getIntValue() {
        return intValue;
    }
    
    /**
     * Matches the int code exactly; any value other than 1, such as 2 or -1, falls back to OFF, so
     * only 1 means on.
     */
    public static OnOffSwitch getEnum(int arg) {
        OnOffSwitch ans = OFF;
        OnOffSwitch[] values = OnOffSwitch.values();
        
        for (int i = 0; i < values.length; i++) {
            OnOffSwitch tmp = values[i];
            if (tmp.intValue == arg) {
                ans = tmp;
                break;
            }
        }
        
        return ans;
    }
    
}
