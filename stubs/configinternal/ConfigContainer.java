/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package configinternal;

/** Reads values: the activated cache first, then the defaults (as the callers order it). */
public final class ConfigContainer {
    public final ConfigCache activatedConfigsCache;
    public final ConfigCache defaultConfigsCache;

    public ConfigContainer(ConfigCache activated, ConfigCache defaults) {
        this.activatedConfigsCache = activated;
        this.defaultConfigsCache = defaults;
    }

    /** The cache's value for the key, or null when the cache is empty or lacks the key. */
    public static String getString(ConfigCache cache, String key) {
        com.google.firebase.remoteconfig.internal.a_2 values = cache.peek();
        return values == null ? null : values.get(key);
    }
}
