/*
 * Builder contract that adds key/value pairs, then builds an ImmutableAttributes.
 */
package app.attributes;

public interface AttributesBuilder {
    abstract AttributesBuilderImpl put(AttributeKey key, Object value);

    abstract ImmutableAttributes build();
}
