package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Receives the values passed to {@link Flow#collect}
 *
 * @param <T> type of the value being collected
 */
public interface FlowCollector<T> {
    /**
     * It returns Object because a suspending call may return a suspension marker.
     */
    Object emit(T t, Continuation<? super Unit> continuation);
}
