/*
 * Holds the tuning values and cell-state markers used by semaphore segments. segmentSize sets how
 * many cells each SemaphoreSegment allocates, and cancelledState is the marker cancelSlot writes.
 */
package app.semaphore;

import app.coroutines.Symbol;

import com.google.protobuf.n0_2;

public final class SemaphoreConstants {
    public static final int maxSpinCycles = n0_2.d("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
    public static final Symbol permitState = new Symbol("PERMIT");
    public static final Symbol takenState = new Symbol("TAKEN");
    public static final Symbol brokenState = new Symbol("BROKEN");
    public static final Symbol cancelledState = new Symbol("CANCELLED");
    public static final int segmentSize = n0_2.d("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
}
