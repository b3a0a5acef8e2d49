/*
 * Holds a fixed timeout in seconds plus a mutable enabled flag that starts false.
 */
package app.auth.request;

public final class TimeoutPolicy {
    
    private static final Defaults  DEFAULTS;
    public final int timeoutSeconds;
    
    public boolean enabled;
    
    static {
        DEFAULTS = new Defaults();
    }
    
    public TimeoutPolicy(int integerArg) {
        // 5 * 60 gives 300 seconds, boxed then unboxed into the int field.
        this.timeoutSeconds = Integer.valueOf(5 * 60);
    }
    
    public TimeoutPolicy() {
        this(0);
    }
    
    public static final class Defaults {
    }
}
