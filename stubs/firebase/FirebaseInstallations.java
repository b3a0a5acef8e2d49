/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package firebase;

import android.content.Context;
import remoteconfig.ConfigComponent;

/** The app's Firebase components, made with the application context FirebaseInitProvider captured. */
public final class FirebaseInstallations {
    private static FirebaseInstallations instance;
    private final ConfigComponent configComponent;

    private FirebaseInstallations(Context context) {
        this.configComponent = new ConfigComponent(context);
    }

    /** Called by FirebaseInitProvider at process start. */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new FirebaseInstallations(context.getApplicationContext());
        }
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> component) {
        if (component == ConfigComponent.class) {
            return (T) configComponent;
        }
        throw new IllegalArgumentException("No component " + component.getName());
    }
}
