/*
 * Used only for its startup hook: onCreate stores the application context in a static field,
 * installs a DeviceInfo singleton, and starts a background task that runs Preloader.preload. The
 * delete, getType, insert, update and query methods return zero or null, so the provider serves no
 * data. The singleton is the DeviceInfo.Api25 variant on API 25 and later, and plain DeviceInfo
 * below that.
 */
package jp.co.valvilio.sdtd.deviceinformation.internal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import deviceinfo.DeviceInfo;
import preload.Preloader;

public final class ApplicationHolder extends ContentProvider {
    @SuppressLint({"StaticFieldLeak"})
    public static Application application;

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            application = (Application) context.getApplicationContext();
        }
        // If getContext() returned null, the field keeps its earlier value, which may be null, and
        // that value is what DeviceInfo receives.
        Application app = application;
        DeviceInfo deviceInfo = Build.VERSION.SDK_INT >= 25 ? new DeviceInfo.Api25(app) : new DeviceInfo(app);
        DeviceInfo.instance = deviceInfo;
        // THREAD_POOL_EXECUTOR lets the preload run in parallel instead of queuing behind other
        // tasks on the default serial executor.
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return false;
    }

    public static final class InitTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            Void[] voids = (Void[]) params;
            Preloader.preload();
            return null;
        }
    }
}
