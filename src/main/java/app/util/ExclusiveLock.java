/*
 * Process-wide non-blocking flag. tryAcquire succeeds only for the caller that flips it from false
 * to true, and release resets it. A failed acquire returns false at once instead of waiting.
 */
package app.util;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ExclusiveLock {
    public static final AtomicBoolean flag = new AtomicBoolean(false);

    public static boolean tryAcquire() {
        return flag.compareAndSet(false, true);
    }

    public static void release() {
        flag.compareAndSet(true, false);
    }
}
