package click;

import app.aspect.DoubleTapAspect;

/**
 * The time of the last accepted tap, shared by every guarded click listener of the app, so a tap
 * on one button also holds back a tap on another for {@link #INTERVAL} ms. The field is
 * {@code DoubleTapAspect.lastClickTime}, inherited, so every spelling reads and writes one value.
 */
public class ClickTimer extends DoubleTapAspect {

    /** Minimum time in milliseconds between two accepted taps. */
    public static final long INTERVAL = 500L;

    /**
     * Whether more than {@link #INTERVAL} ms have passed since {@code time}. A time exactly
     * 500 ms ago, or one in the future (clock set back), is not accepted.
     */
    public static boolean isIntervalElapsed(long time) {
        return System.currentTimeMillis() - time > INTERVAL;
    }
}
