/*
 * Contract that converts a value of type T into a Gson JsonElement.
 */
package app.json2;

public interface TypeAdapterFactory<T> {
    com.google.gson.JsonElement create(T value);
}
