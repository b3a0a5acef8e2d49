/*
 * Builds one shared PreferencesProvider in a static initializer, run once at class initialization.
 */
package app.auth.request;

public final class DefaultAuthHolder {
    public static final PreferencesProvider defaultInstance;
    
    static {
        final PreferencesProvider preferencesProvider = new PreferencesProvider();
        defaultInstance = preferencesProvider;
    }
}
