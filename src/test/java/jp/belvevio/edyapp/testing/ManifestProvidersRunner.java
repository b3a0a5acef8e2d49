package jp.belvevio.edyapp.testing;

import javax.inject.Named;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.inject.Injector;

/**
 * Robolectric as the app's host, with the manifest's content providers created before Application.onCreate, as on a
 * device. Robolectric 4.18.1 can do this (AndroidTestEnvironment.installContentProviders) but leaves it off by
 * default (robolectric/robolectric#8461), so the SDK init providers (AnalyticsInitContentProvider, Firebase's) would
 * not run; this runner only turns that switch on.
 */
public class ManifestProvidersRunner extends RobolectricTestRunner {
    private static final Injector INJECTOR = defaultInjector()
            .bind(AndroidSandbox.TestEnvironmentSpec.class,
                    new AndroidSandbox.TestEnvironmentSpec(ProvidersEnvironment.class))
            .build();

    public ManifestProvidersRunner(Class<?> testClass) throws InitializationError {
        super(testClass, INJECTOR);
    }

    /** The standard test environment with manifest providers installed. */
    public static class ProvidersEnvironment extends AndroidTestEnvironment {
        public ProvidersEnvironment(
                @Named("runtimeSdk") Sdk runtimeSdk,
                @Named("compileSdk") Sdk compileSdk,
                ShadowProvider[] shadowProviders,
                TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
            super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
            setInstallContentProviders(true);
        }
    }
}
