/*
 * Provides one shared Symbol constant named NO_OWNER.
 */
package app.semaphore;

import kotlinx.coroutines.internal.Symbol;

public final class SemaphoreOwners {
    public static final Symbol noOwner = new Symbol("NO_OWNER");
}
