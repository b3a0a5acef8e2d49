/*
 * Tells whether a card is a 3-D Secure target from the two-digit codes "00" and "01".
 */
package payment.model;

import app.charge.AppUtils;

public enum ThreeDsTarget {
    
    THREE_DS_TARGET("00"),
    NOT_3DS_TARGET("01"),
    NONE("NONE");
    
    private String value;
    
    private ThreeDsTarget(String arg) {
        value = arg;
    }
    
    /**
     * Checks each code with AppUtils.equalsNullSafe in declaration order and returns the first
     * match, or NONE if nothing matches.
     */
    public static ThreeDsTarget getEnum(String arg) {
        ThreeDsTarget ans = NONE;
        ThreeDsTarget[] values = ThreeDsTarget.values();
        
        for (int i = 0; i < values.length; i++) {
            ThreeDsTarget tmp = values[i];
            if (AppUtils.equalsNullSafe(arg, tmp.getValue())) {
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
