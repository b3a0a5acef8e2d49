/*
 * Decides once, at construction, whether data collection is enabled. A value stored in the per-ID
 * shared preferences wins, then the manifest meta-data flag, and the result is true when neither
 * is present or the package lookup fails. The result and the registrar are kept in final fields.
 */
package app.config3;

import compat.AppContainer;
import event.core.Registrar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class DataCollectionConfig {
    public final Registrar component;
    public final boolean dataCollectionEnabled;

    public DataCollectionConfig(Context context, String androidId, Registrar component) {
        Object lock = AppContainer.lock;
        Context context2 = AppContainer.ContextFactory.create(context);
        // The file name ends with androidId, so each ID has its own stored override; mode 0 is
        // private.
        SharedPreferences preferences = context2.getSharedPreferences(
                "com.google.firebase.common.prefs:" + androidId, 0
        );

        this.component = component;

        boolean isIsolationEnabled;

        // contains is checked first because getBoolean's default cannot tell an absent key from a
        // stored true.
        if (preferences.contains("firebase_data_collection_default_enabled")) {
            isIsolationEnabled = preferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager pm = context2.getPackageManager();

                if (pm != null) {
                    // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be
                    // filled in.
                    ApplicationInfo info = pm.getApplicationInfo(context2.getPackageName(), 128);

                    // Missing meta-data or a missing key defaults to enabled.
                    if (info != null && info.metaData != null && info.metaData.containsKey("firebase_data_collection_default_enabled")) {
                        isIsolationEnabled = info.metaData.getBoolean("firebase_data_collection_default_enabled");
                    } else {
                        isIsolationEnabled = true;
                    }
                } else {
                    isIsolationEnabled = true;
                }
            } catch (PackageManager.NameNotFoundException ignore) {
                // If the app's own package is not found, collection also defaults to enabled.
                isIsolationEnabled = true;
            }
        }

        this.dataCollectionEnabled = isIsolationEnabled;
    }
}
