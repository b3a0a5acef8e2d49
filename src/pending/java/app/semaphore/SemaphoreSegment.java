/*
 * A fixed-size block of semaphore cells, linked to its previous segment through the Segment base
 * class. It holds segmentSize atomically updated cells. Cancelling a slot overwrites its cell with
 * the CANCELLED marker and then calls onSlotCleaned.
 */
package app.semaphore;

import app.coroutines.Segment;
import app.coroutines.Symbol;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends Segment<SemaphoreSegment> {
    public final AtomicReferenceArray cells = new AtomicReferenceArray(SemaphoreConstants.segmentSize);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public final int segmentSize() {
        return SemaphoreConstants.segmentSize;
    }

    @Override
    public final void cancelSlot(int index, CoroutineContext coroutineContext) {
        Symbol symbol = SemaphoreConstants.cancelledState;
        // The marker is stored before onSlotCleaned runs, so the cell already reads as cancelled
        // when the base class counts the cleaned slot.
        this.cells.set(index, symbol);
        onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
