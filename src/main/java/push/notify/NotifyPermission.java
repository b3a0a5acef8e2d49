/*
 * Notification permission states, each carrying a numeric status, a priority and a string label,
 * with lookups by status code or by label.
 */
package push.notify;

import java.util.Objects;

public enum NotifyPermission {
    NONE(0, 0, "none"),
    PERMIT(1, 2, "on"),
    ASSUMED_PERMIT(2, 1, "tmp"),
    DENY(3, 2, "off");
    
    private int mStatus;
    /**
     * Only getMostPrior reads this priority; there is no getter, and PERMIT and DENY share the
     * value 2.
     */
    private int mPrior;
    private String mOuterIf;
    
    private NotifyPermission(int status, int priority, String label) {
        this.mStatus = status;
        this.mPrior = priority;
        this.mOuterIf = label;
    }
    
    /**
     * Keeps the highest priority and moves only on a strictly higher one, so ties keep the earlier
     * state. For example, (ASSUMED_PERMIT, PERMIT, DENY) gives PERMIT, since DENY's 2 does not
     * beat PERMIT's 2. A null or empty others array returns base as given.
     */
    public static NotifyPermission getMostPrior(NotifyPermission base, NotifyPermission... others) {
        if (others == null || others.length == 0) {
            return base;
        }
        
        for (NotifyPermission other : others) {
            if (base.mPrior < other.mPrior) {
                base = other;
            }
        }
        return base;
    }
    
    public static NotifyPermission getValue(int code) {
        for (NotifyPermission notifyPermission : values()) {
            if (code == notifyPermission.getStatus()) {
                return notifyPermission;
            }
        }
        // Any status outside 0 to 3 falls back to NONE.
        return NONE;
    }
    
    public static NotifyPermission getValue(String label) {
        for (NotifyPermission notifyPermission : values()) {
            if (Objects.equals(label, notifyPermission.getOuterIf())) {
                return notifyPermission;
            }
        }
        // A null or unmatched label also yields NONE.
        return NONE;
    }
    
    public String getOuterIf() {
        return this.mOuterIf;
    }
    
    public int getStatus() {
        return this.mStatus;
    }
}
