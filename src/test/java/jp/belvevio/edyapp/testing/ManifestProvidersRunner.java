package jp.belvevio.edyapp.testing;

import javax.inject.Named;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.inject.Injector;

/**
 * Robolectric as the app's host, with the manifest's content providers created before Application.onCreate, as on a
 * device. Robolectric 4.18.1 can do this (AndroidTestEnvironment.installContentProviders) but leaves it off by
 * default (robolectric/robolectric#8461), so the SDK init providers (AnalyticsInitContentProvider, Firebase's) would
 * not run; this runner turns that switch on, and opens the app's preference store afresh for each test.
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

        /**
         * Each test starts as a fresh install: the app's one preference store (a static) is opened again on this
         * test's preferences instead of keeping the last test's values.
         */
        @Override
        public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration configuration,
                AndroidManifest appManifest) {
            app.charge.PreferenceStore.instance = null;
            super.setUpApplicationState(tmpDirName, configuration, appManifest);
        }
    }
}
