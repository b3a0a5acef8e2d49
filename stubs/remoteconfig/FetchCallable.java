/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package remoteconfig;

import java.util.concurrent.Callable;

/** Stores the settings in the fetch metadata; made without settings, resets the config instead. */
public final class FetchCallable implements Callable<Void> {
    private final ConfigClient client;
    private final ConfigSettings settings;

    public FetchCallable(ConfigClient client, ConfigSettings settings) {
        this.client = client;
        this.settings = settings;
    }

    /** The reset task (PackageReplacedReceiver): clears fetched, activated and default values and the fetch metadata. */
    public FetchCallable(ConfigClient client) {
        this(client, null);
    }

    @Override
    public Void call() {
        if (settings == null) {
            client.fetchedConfigsCache.d(null);
            client.activatedConfigsCache.d(null);
            client.defaultConfigsCache.d(null);
            client.fetchHandler.h.a.edit().clear().apply();
            return null;
        }
        client.fetchHandler.h.a.edit()
                .putLong("fetch_timeout_in_seconds", settings.fetchTimeoutInSeconds)
                .putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalInSeconds)
                .apply();
        return null;
    }
}
