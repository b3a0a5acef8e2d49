package misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.Felica;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.charge.PreferenceStore;
import jp.belvevio.edyapp.android.component.service.push.FcmGotNewTokenWorker;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * A new push token: the worker the messaging service queues reads the card number from the chip and
 * registers the token with the push service under it (permission not asked yet: "tmp").
 */
@RunWith(ManifestProvidersRunner.class)
public class PushNewTokenTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void newTokenIsRegisteredUnderTheChipsCard() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 3000);
        // the chip library as the reader looks for it, and the Felica binder for the intent it binds with
        PackageInfo mfc = new PackageInfo();
        mfc.packageName = "com.felicanetworks.mfc";
        mfc.applicationInfo = new ApplicationInfo();
        mfc.applicationInfo.packageName = mfc.packageName;
        shadowOf(app.getPackageManager()).installPackage(mfc);
        ServiceInfo adapter = new ServiceInfo();
        adapter.packageName = mfc.packageName;
        adapter.name = "com.felicanetworks.mfc.FelicaAdapter";
        adapter.applicationInfo = mfc.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateService(adapter);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, Felica.class),
                new ComponentName(app, Felica.class), Robolectric.setupService(Felica.class).onBind(null));
        DucState server = AppHost.startServer();
        // a WorkManager of this test's application: an earlier test in this JVM may have initialized the
        // default one for its own application, which outlives it (initialize would hand that one back, and the
        // worker would run with the old application, its preferences and its service bindings)
        Configuration configuration = new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // the preferences of this test's application, as on a fresh install: the store is one static instance,
        // opened on the application of the first test that used it (an earlier test's push status would be read)
        PreferenceStore.instance = null;
        // what the messaging service's onNewToken stores before it queues the worker
        Context context = app;
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.PrefKey.PUSH_NOTIFY_FCM_TOKEN.getManipulator().set("fcm-new-token", prefs);
        AppPrefs.PrefKey.IS_REFRESHED_FCM_TOKEN.getManipulator().set(Boolean.TRUE, prefs);

        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(FcmGotNewTokenWorker.class).build());
        long end = System.currentTimeMillis() + 15000;
        while (server.pushDevices.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertEquals(1, server.pushDevices.size());
        assertEquals("fcm-new-token", server.pushDevices.get(0)[0]);
        assertEquals("2000000000000001", server.pushDevices.get(0)[1]);
        assertEquals("permission=tmp&edyno=on", server.pushDevices.get(0)[2]);
    }
}
