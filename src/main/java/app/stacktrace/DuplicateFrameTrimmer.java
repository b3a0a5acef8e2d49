/*
 * Crashlytics strategy that shortens a trace by spotting frames that return after a run of others
 * and keeping at most ten back-to-back copies of each such repeating cycle.
 */
package app.stacktrace;

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

import java.util.HashMap;

public final class DuplicateFrameTrimmer implements StackTraceTrimmingStrategy {

    // Collapses repeated cycles of frames, keeping only a limited number of repetitions.
    @Override
    public final StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        // Maps each frame to the index where it was last seen; a hit gives the candidate cycle
        // length as index minus that start.
        HashMap lastIndices = new HashMap();
        StackTraceElement[] buffer = new StackTraceElement[stackTrace.length];
        int repeatCount = 1;
        int size = 0;
        int next;
        for (int index = 0; index < stackTrace.length; index = next + 1) {
            StackTraceElement frame = stackTrace[index];
            Integer previousIndex = (Integer) lastIndices.get(frame);
            copyFrame: {
                if (previousIndex != null) {
                    int start = previousIndex.intValue();
                    int cycleLength = index - start;
                    // The cycle counts only if the next cycleLength frames match those from start;
                    // a cycle that would run past the end is treated as ordinary frames.
                    if (index + cycleLength <= stackTrace.length) {
                        int offset = 0;
                        while (true) {
                            if (offset >= cycleLength) {
                                int length = index - previousIndex.intValue();
                                // After ten copies the cycle is skipped rather than copied. For 60
                                // frames of A B repeated, the first pair is copied frame by frame,
                                // the pairs at 2 through 18 raise repeatCount to 10, and the
                                // remaining 20 pairs are dropped, giving 20 frames.
                                if (repeatCount < 10) {
                                    System.arraycopy(stackTrace, index, buffer, size, length);
                                    size += length;
                                    repeatCount++;
                                }
                                // Jumps past the matched cycle; the loop's increment lands on the
                                // frame right after it.
                                next = index + length - 1;
                                break copyFrame;
                            }
                            if (!stackTrace[start + offset].equals(stackTrace[index + offset])) {
                                break;
                            }
                            offset++;
                        }
                    }
                }
                buffer[size] = stackTrace[index];
                size++;
                // Any frame copied on its own resets the count, so a new run of cycles starts from
                // one.
                repeatCount = 1;
                next = index;
            }
            lastIndices.put(frame, Integer.valueOf(index));
        }
        StackTraceElement[] result = new StackTraceElement[size];
        System.arraycopy(buffer, 0, result, 0, size);
        // If nothing was removed, the input array itself is returned.
        return size < stackTrace.length ? result : stackTrace;
    }
}
