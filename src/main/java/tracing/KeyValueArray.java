/*
 * Stores key/value pairs flat in one array, with each key at an even index and its value right
 * after it. Iteration, equality, hashing and printing all rely on that layout. The hash is cached
 * lazily in hashCache, which assumes entries does not change after the first hashCode call.
 * mergeSortEntries orders such a flat array by key.
 */
package tracing;

import app.net.ToStringHelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BiConsumer;

public abstract class KeyValueArray<K, V> {

    /**
     * Expected to have even length, since forEach and toString read entries[i + 1] for each even
     * i.
     */
    public final Object[] entries;

    public int hashCache;

    public KeyValueArray(Object[] entries) {
        this.entries = entries;
    }

    // Not meant to be called; always fails.
    public KeyValueArray() {
        throw null;
    }

    public final void forEach(BiConsumer<? super K, ? super V> consumer) {
        // A null consumer is silently ignored.
        if (consumer == null) return;
        int i = 0;
        while (i < this.entries.length) {
            consumer.accept((K) this.entries[i], (V) this.entries[i + 1]);
            i += 2;
        }
    }

    public final boolean isEmpty() {
        return this.entries.length == 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // Any two KeyValueArray instances, even of different subclasses, are equal when their
        // entry arrays match element by element.
        if (!(obj instanceof KeyValueArray)) return false;
        KeyValueArray<?, ?> keyValueArray = (KeyValueArray<?, ?>) obj;
        return Arrays.equals(this.entries, keyValueArray.entries);
    }

    @Override
    public final int hashCode() {
        int cache = this.hashCache;
        // Zero doubles as "not yet computed", so an array whose mixed hash is 0 is recomputed on
        // every call.
        if (cache == 0) {
            cache = Arrays.hashCode(this.entries) ^ 0xF4243;
            this.hashCache = cache;
        }
        return cache;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder("{");
        for (int i = 0; i < this.entries.length; i += 2) {
            Object val = this.entries[i + 1];
            // String values are quoted through ToStringHelper and other values use toString, so
            // each value must be non-null here.
            String strValue = val instanceof String ? ToStringHelper.appendQuoted(new StringBuilder("\""), (String) val, '"') : val.toString();
            result.append(this.entries[i]).append("=").append(strValue).append(", ");
        }
        // Drops the trailing ", " once at least one pair was written, so an empty array prints as
        // {}.
        if (result.length() > 1) {
            result.setLength(result.length() - 2);
        }
        result.append("}");
        return result.toString();
    }

    // Merge sort of key/value pairs by key, alternating between the two arrays at each level.
    public static void mergeSortEntries(Object[] entries, int fromIndex, int toIndex, Object[] tmpEntries, Comparator<?> comparator) {
        // A range of zero or one pair is already sorted.
        if (toIndex - fromIndex <= 2) return;
        // Rounds down to an even index so both halves start on a key. For example, 0 and 10 give
        // 4, splitting two pairs from three.
        int mid = (fromIndex + toIndex) / 4 * 2;
        // Both arrays must start with the same contents. The swapped calls leave each sorted half
        // in entries, and a one-pair half is left as it is in both, so the merge below reads from
        // entries and writes into tmpEntries.
        mergeSortEntries(tmpEntries, fromIndex, mid, entries, comparator);
        mergeSortEntries(tmpEntries, mid, toIndex, entries, comparator);
        int left = fromIndex;
        int right = mid;
        for (int dst = fromIndex; dst < toIndex; dst += 2) {
            // Takes from the left half while it has pairs and either the right half is used up, or
            // the left key is null, or it is not greater than the right key. Null keys sort first,
            // and ties favour the left, keeping equal keys in order.
            if (left < mid - 1) {
                if (right >= toIndex - 1) {
                    tmpEntries[dst] = entries[left];
                    tmpEntries[dst + 1] = entries[left + 1];
                    left += 2;
                    continue;
                }
                Object l = entries[left];
                Object r = entries[right];
                if (l == null || r != null && ((Comparator) comparator).compare(l, r) <= 0) {
                    tmpEntries[dst] = entries[left];
                    tmpEntries[dst + 1] = entries[left + 1];
                    left += 2;
                    continue;
                }
            }
            tmpEntries[dst] = entries[right];
            tmpEntries[dst + 1] = entries[right + 1];
            right += 2;
        }
    }
}
