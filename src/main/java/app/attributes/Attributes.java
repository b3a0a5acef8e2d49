/*
 * Read-only view of attributes, with an emptiness check and iteration over key/value pairs.
 */
package app.attributes;

import java.util.function.BiConsumer;

public interface Attributes {
    boolean isEmpty();
    void forEach(BiConsumer<? super AttributeKey<?>, ? super Object> consumer);
}
