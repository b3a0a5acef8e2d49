/*
 * Gathers attribute key/value pairs in a flat list and turns them into an ImmutableAttributes. put
 * skips null keys, keys with empty names and null values. build copies the list, sorts the pairs
 * by key name, collapses runs of equal keys to one pair and trims the array.
 */
package app.attributes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import tracing.KeyValueArray;

/**
 * Collects key/value pairs and builds sorted, deduplicated {@link ImmutableAttributes}.
 */
public final class AttributesBuilderImpl implements AttributesBuilder {

    /**
     * Holds alternating key and value items. build copies the list rather than clearing it, so a
     * later build still includes earlier pairs.
     */
    public final List<Object> entries = new ArrayList<>();

    @Override
    public final AttributesBuilderImpl put(
            AttributeKey key, Object value) {
        if (key == null
                || key.getKey().isEmpty()
                || value == null) {
            return this;
        }
        entries.add(key);
        entries.add(value);
        return this;
    }

    @Override
    public final ImmutableAttributes build() {
        // A single pair needs no sorting or deduplication.
        if (entries.size() == 2 && entries.get(0) != null) {
            return new ImmutableAttributes(entries.toArray());
        }
        Object[] data = entries.toArray();
        // Keys with an empty name are dropped.
        for (int i = 0; i < data.length; i += 2) {
            AttributeKey key = (AttributeKey) data[i];
            if (key != null && key.getKey().isEmpty()) {
                data[i] = null;
            }
        }
        // put always adds two items, so an odd count comes only from direct edits to this public
        // list.
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException("You must provide an even number of key/value pair arguments.");
        }
        // An empty builder skips sorting and yields an empty instance; ImmutableAttributes.EMPTY
        // is made this way.
        if (data.length != 0) {
            Object[] copy = new Object[data.length];
            System.arraycopy(data, 0, copy, 0, data.length);
            int length = data.length;
            Comparator comparator = ImmutableAttributes.keyComparator;
            // The compaction below relies on data being ordered by key name after this call, so
            // that equal keys sit next to each other.
            KeyValueArray.mergeSortEntries(copy, 0, length, data, comparator);
            // Compact the sorted pairs: a later duplicate key replaces the earlier one,
            // and a null value removes the key.
            int size = 0;
            Object previousKey = null;
            for (int i = 0; i < data.length; i += 2) {
                Object key = data[i];
                Object value = data[i + 1];
                if (key != null) {
                    if (previousKey != null && comparator.compare(key, previousKey) == 0) {
                        // Example with sorted data a,1,a,3,b,2: a,1 is written at 0. The second a
                        // steps size back to 0, and a,3 overwrites it. b,2 lands at 2, which
                        // leaves size 4 and a trimmed array of four items.
                        size -= 2;
                    }
                    if (value == null) {
                        previousKey = null;
                    } else {
                        data[size] = key;
                        data[size + 1] = value;
                        size += 2;
                        previousKey = key;
                    }
                }
            }
            if (data.length != size) {
                Object[] trimmed = new Object[size];
                System.arraycopy(data, 0, trimmed, 0, size);
                data = trimmed;
            }
        }
        return new ImmutableAttributes(data);
    }
}
