/*
 * Names an attribute by its string key, typed by its value type T.
 */
package app.attributes;

public interface AttributeKey<T> {
    String getKey();
}
