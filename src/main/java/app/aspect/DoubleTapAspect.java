package app.aspect;

import weaving.AspectNotBoundException;

/*
 * ダブルタップをブロックする仕組み。
 *
 */

public final class DoubleTapAspect {
    public static final DoubleTapAspect instance;
    public static final Throwable initError;
    /**
     * Shared tap timestamp that the click listeners read and update to reject rapid repeat taps.
     */
    public static long lastClickTime = 0L;

    static {
        DoubleTapAspect localVar = null;
        Throwable localVar2 = null;

        try {
            localVar = new DoubleTapAspect();
        } catch (Throwable th) {
            localVar2 = th;
        }
        instance = localVar;
        initError = localVar2;
    }

    public static void checkInitialized() {
        if (instance == null) {
            throw new AspectNotBoundException("jp.belvevio.edyapp.android.common.aspect.PreventDoubleTapAspect", initError);
        }
    }
}
