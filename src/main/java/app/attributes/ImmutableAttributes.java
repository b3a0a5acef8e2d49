package app.attributes;

import java.util.Comparator;

import tracing.KeyValueArray;

/**
 * Immutable attributes backed by an array of alternating keys and values, sorted by key.
 */
public final class ImmutableAttributes
        extends KeyValueArray<AttributeKey<?>, Object>
        implements Attributes {
    /** Ordering for a set of key/value Attribute pairs. */
    public static final Comparator<AttributeKey<?>> keyComparator =
            Comparator.comparing(
                    new KeyExtractor());

    /** A pre-calculated representation of no attributes. */
    public static final Attributes EMPTY = new AttributesBuilderImpl().build();

    /** Wraps the given alternating key/value entries. */
    public ImmutableAttributes(Object[] entries) {
        // Callers pass entries alternating key and value, already sorted by key name and
        // deduplicated, as AttributesBuilderImpl.build produces them.
        super(entries);
    }
}
