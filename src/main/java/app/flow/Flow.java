package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Values collected through a suspending function
 *
 * @param <T> type of the emitted value
 */
public interface Flow<T> {
    /**
     * It returns Object because a suspending call may return a suspension marker.
     */
    Object collect(FlowCollector<? super T> flowCollector, Continuation<? super Unit> continuation);
}
