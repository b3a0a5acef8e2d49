/*
 * Attribute key that pairs an AttributeType with a string name. Equality and hashing use both
 * parts, and the hash is computed once in the constructor.
 */
package tracing;

import app.attributes.AttributeKey;
import app.attributes.AttributeType;

public final class TypedKey<T> implements AttributeKey<T> {

    public final AttributeType type;

    public final String key;

    public final int hash;

    public TypedKey(AttributeType type, String key) {
        if (type == null) {
            throw new NullPointerException("Null type");
        }
        this.type = type;
        this.key = key;
        // Key must be non-null, because its hashCode is taken here while only type is checked.
        // Both hashes are mixed with the constant 1000003.
        this.hash = (((type.hashCode() ^ 1000003) * 1000003) ^ key.hashCode());
    }

    @Override
    public final String getKey() {
        return this.key;
    }

    @Override
    public final String toString() {
        return this.key;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof TypedKey) {
            TypedKey<?> that = (TypedKey<?>) o;
            // Both the type and the name must match, so equal names under different types stay
            // distinct keys.
            return this.type.equals(that.type) && this.key.equals(that.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
