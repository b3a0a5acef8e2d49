/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package firebase;

import android.content.Context;
import com.google.firebase.FirebaseApp;
import remoteconfig.ConfigComponent;

/**
 * The app's Firebase Remote Config component, started on first use with the application context of the default
 * FirebaseApp (which firebase-common's FirebaseInitProvider initialises from the app's resources at process start).
 */
public final class FirebaseInstallations {
    private static FirebaseInstallations instance;
    private final ConfigComponent configComponent;

    private FirebaseInstallations(Context context) {
        this.configComponent = new ConfigComponent(context);
    }

    /** Throws IllegalStateException, as Firebase does, while the default FirebaseApp is not initialised. */
    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations(FirebaseApp.getInstance().getApplicationContext());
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
