/*
 * Builds the single DoubleTapAspect instance once, when the class loads, and keeps any Throwable
 * from that construction instead of letting it escape. Every bridge method calls checkInitialized,
 * which throws AspectNotBoundException, carrying the stored error, while the instance is null. The
 * click listeners read and write lastClickTime directly to suppress repeated taps.
 */
package app.aspect;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import util.ClickGuard;
import weaving.AspectNotBoundException;

/*
 * ダブルタップをブロックする仕組み。
 *
 */

public class DoubleTapAspect {
    public static final DoubleTapAspect instance;
    public static final Throwable initError;
    /**
     * One timestamp in milliseconds shared by every listener that reads it, so a tap on one button
     * also holds back taps on the others; 0 lets the first tap through.
     */
    public static long lastClickTime = 0L;

    static {
        DoubleTapAspect aspect = null;
        Throwable error = null;

        try {
            aspect = new DoubleTapAspect();
        } catch (Throwable th) {
            error = th;
        }
        instance = aspect;
        initError = error;
    }

    public static void checkInitialized() {
        if (instance == null) {
            throw new AspectNotBoundException("jp.belvevio.edyapp.android.common.aspect.PreventDoubleTapAspect", initError);
        }
    }

    // Bridges: other screens' woven code calls this aspect under these names.

    public static DoubleTapAspect aspectOf() {
        checkInitialized();
        return instance;
    }

    /** Logs the tap (see ClickAdvice) and checks that the aspect is in place. */
    public static void beforeClick(Invocation jp) {
        ClickAdvice.beforeClick(jp);
        checkInitialized();
    }

    public static void initialize(Invocation jp) {
        beforeClick(jp);
    }

    public static void track(Invocation jp) {
        beforeClick(jp);
    }

    public static boolean hasElapsed(long time) {
        return ClickGuard.hasElapsed(time);
    }
}
