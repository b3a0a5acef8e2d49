package app.attributes;

import java.util.function.Function;

// Extracts the key name of an attribute key, used to order attribute keys.
public final class KeyExtractor implements Function {
    @Override
    public final Object apply(Object key) {
        // Arguments that are not an AttributeKey throw ClassCastException, so ordering follows the
        // key name string.
        return ((AttributeKey) key).getKey();
    }
}
