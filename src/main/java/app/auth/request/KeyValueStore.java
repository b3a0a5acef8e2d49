/*
 * Declares a string-keyed store of string values that can be read, written, enumerated and
 * cleared; Companion points to an empty singleton.
 */
package app.auth.request;

import java.util.Set;

public interface KeyValueStore {
    StoreCompanion Companion = StoreCompanion.INSTANCE;

    void clear();
    
    void put(String key, String value);
    Set<String> keys();

    String get(String key);
    void remove(String key);

    final class StoreCompanion {
        public static final StoreCompanion INSTANCE = new StoreCompanion();
    }
}
