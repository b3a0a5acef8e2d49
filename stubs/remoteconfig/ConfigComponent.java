/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package remoteconfig;

import android.content.Context;

/** Holds the default ConfigClient of the app. */
public final class ConfigComponent {
    private final Context context;
    private ConfigClient client;

    public ConfigComponent(Context context) {
        this.context = context;
    }

    public synchronized ConfigClient getDefault() {
        if (client == null) {
            client = new ConfigClient(context);
        }
        return client;
    }
}
