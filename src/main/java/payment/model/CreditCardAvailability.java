/*
 * Turns card-availability codes into constants, returning NONE when no code matches.
 */
package payment.model;

import app.charge.AppUtils;

public enum CreditCardAvailability {
    
    CREDIT_CARD_UNAVAILABLE("0"),
    ALL_CREDIT_CARD("1"),
    ONLY_RAKUTEN_CARD("2"),
    NONE("NONE");
    
    private String value;
    
    private CreditCardAvailability(String arg) {
        value = arg;
    }
    
    /**
     * Checks each constant in declaration order with AppUtils.equalsNullSafe and stops at the
     * first match. Because "NONE" is itself a listed value, passing it returns NONE, the same as a
     * miss, so the two cases can't be told apart.
     */
    public static CreditCardAvailability getEnum(String arg) {
        CreditCardAvailability ans = NONE;
        CreditCardAvailability[] values = CreditCardAvailability.values();
        
        for (int i = 0; i < values.length; i++) {
            CreditCardAvailability tmp = values[i];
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
