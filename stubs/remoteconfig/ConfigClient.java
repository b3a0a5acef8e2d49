/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package remoteconfig;

import android.content.Context;
import com.google.firebase.remoteconfig.internal.b_2;
import com.google.firebase.remoteconfig.internal.c_2;
import configinternal.ConfigCache;
import configinternal.ConfigContainer;
import java.util.concurrent.Executor;

/** The app's Remote Config: its caches, fetch handler and executor. */
public final class ConfigClient {
    public final Context context;
    /** Runs the config work in the calling thread (no background thread in this stand-in). */
    public final Executor executor = Runnable::run;
    public final ConfigCache defaultConfigsCache = new ConfigCache();
    public final ConfigCache activatedConfigsCache = new ConfigCache();
    public final ConfigCache fetchedConfigsCache = new ConfigCache();
    public final b_2 fetchHandler;
    public final ConfigContainer getHandler;

    public ConfigClient(Context context) {
        this.context = context;
        this.fetchHandler = new b_2(executor, fetchedConfigsCache,
                new c_2(context.getSharedPreferences("frc_firebase_settings", Context.MODE_PRIVATE)));
        this.getHandler = new ConfigContainer(activatedConfigsCache, defaultConfigsCache);
    }
}
