/*
 * Purpose codes 0 to 4, in declaration order, matched by a linear search in getPushNotifyPurpose.
 */
package push.notify;

public enum PushNotifyPurpose {
    NONE(0),
    LEAD_ISSUE(1),
    LEAD_PUSH_NOTIFY_SETTING(2),
    PROMOTION(3),
    NEGA(4);
    
    private int mOuterIf;
    
    private PushNotifyPurpose(int code) {
        this.mOuterIf = code;
    }
    
    public static PushNotifyPurpose getPushNotifyPurpose(int code) {
        for (PushNotifyPurpose pushNotifyPurpose : values()) {
            if (code == pushNotifyPurpose.mOuterIf) {
                return pushNotifyPurpose;
            }
        }
        // Codes outside 0 to 4 map to NONE instead of failing.
        return NONE;
    }
    
    public int getOuterIf() {
        return this.mOuterIf;
    }
}
