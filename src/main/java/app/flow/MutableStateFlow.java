/*
 * Flow that also acts as its own collector and lets callers set its value directly.
 */
package app.flow;

public interface MutableStateFlow<T> extends Flow<T>, FlowCollector<T> {
    void setValue(T value);
}
