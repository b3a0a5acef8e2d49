/*
 * Mutable container for a request's prompt set and two pending intents, plus a check that a
 * pending intent can be filled in by its receiver.
 */
package app.auth.request;

import android.app.PendingIntent;
import android.os.Build;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class AuthRequestIntents {
    /**
     * Starts as an empty set rather than null.
     */
    public Set<? extends AuthPrompt> prompts = SetsKt.emptySet();
    public PendingIntent primaryIntent;
    public PendingIntent secondaryIntent;
    
    /**
     * From API 31, where isImmutable exists, an immutable intent throws IllegalArgumentException;
     * older versions skip the check entirely.
     */
    public static void requireMutable(PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= 31 && pendingIntent.isImmutable()) {
            Object[] item = new Object[]{pendingIntent};
            throw new IllegalArgumentException(
                    ("Pending intent not mutable (missing FLAG_MUTABLE): " + item[0]).toString());
        }
    }
}
