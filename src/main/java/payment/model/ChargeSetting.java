/*
 * Maps numeric-string charge-setting codes to constants; CURRENT_CHARGE_INFO's code is null.
 */
package payment.model;

import app.charge.AppUtils;

public enum ChargeSetting {
    
    NO_CHARGE_SETTING("-1"),
    SERVICE_CREDIT_CARD_CHARGE("0"),
    RAKUTEN_CREDIT_CARD_CHARGE("2"),
    BANK_CHARGE("3"),
    ALL_CHARGE_INFO("9"),
    CURRENT_CHARGE_INFO(null),
    NONE("NONE");
    
    private String value;
    
    private ChargeSetting(String arg) {
        value = arg;
    }
    
    /**
     * Uses AppUtils.equalsNullSafe instead of value.equals, because CURRENT_CHARGE_INFO holds null
     * and calling equals on it would throw. The first constant that passes the check is returned;
     * otherwise NONE is returned.
     */
    public static ChargeSetting getEnum(String arg) {
        ChargeSetting ans = NONE;
        ChargeSetting[] values = ChargeSetting.values();
        
        for (int i = 0; i < values.length; i++) {
            ChargeSetting tmp = values[i];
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
