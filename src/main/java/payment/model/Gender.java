/*
 * Converts integer gender codes 1 and 2 to MAN and WOMAN.
 */
package payment.model;

public enum Gender {
    
    MAN(1),
    WOMAN(2),
    NONE(0);
    
    private final int value;
    
    Gender(int arg) {
        value = arg;
    }

    /**
     * Any other int gives NONE; 0 is NONE's own code, so a matched 0 and a miss end the same way.
     */
    public static Gender getEnum(int arg) {
        Gender ans = NONE;
        Gender[] values = Gender.values();
        
        for (int i = 0; i < values.length; i++) {
            Gender tmp = values[i];
            if (tmp.value == arg) {
                ans = tmp;
                break;
            }
        }
        
        return ans;
    }

    public int getValue() {
        return value;
    }

}
