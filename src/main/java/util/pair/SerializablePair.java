/*
 * Holds two public mutable values as a pair; serializing it fails unless first and second are
 * serializable or null.
 */
package util.pair;

import java.io.Serializable;

/**
 * A 2-tuple-value type class.
 */
public final class SerializablePair<T1, T2> implements Serializable {
    public T1 first;
    public T2 second;

    public SerializablePair(final T1 first, final T2 second) {
        this.first = first;
        this.second = second;
    }
}
