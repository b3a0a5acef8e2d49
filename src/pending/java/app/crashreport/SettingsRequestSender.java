/*
 * Acts on a settings response from the Crashlytics backend. For status new it sends the app's
 * details by POST and, if the send succeeds, reloads settings while skipping the cache. For
 * configured it reloads at once; for any other status it sends a PUT only when the response asks
 * for an update. createAppRequest builds the request body from the app context, the version and
 * build fields and the installer package. Those public fields are read but not set here, so
 * callers must fill them before a response arrives.
 */
package app.crashreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.installations.InstallationsProvider;
import app.net.request.SecondaryRequest;
import app.net.request.TertiaryRequest;
import app.net.upload.HttpClient;
import app.net.upload.HttpMethod;
import app.settings.SettingsCacheBehavior;
import app.settings.SettingsController;
import app.settingsdata.AppRequestData;
import app.settingsdata.SettingsResponse;

import com.google.firebase.crashlytics.internal.common.DeliveryMechanism;
import com.google.firebase.crashlytics.internal.common.Q_2;
import com.google.firebase.crashlytics.internal.common.X_2;
import com.google.firebase.crashlytics.internal.common.g_2;

import java.util.concurrent.Executor;

public final class SettingsRequestSender {
    public final HttpClient httpClient = new HttpClient();
    public final InstallationsProvider installations;
    public final Context appContext;
    public final X_2 appData;
    public final Q_2 deviceData;
    public String buildId;
    public String versionCode;
    public String versionName;
    public String sdkVersion;
    public String installerPackage;
    public PackageManager packageManager;
    public PackageInfo packageInfo;

    public SettingsRequestSender(InstallationsProvider installations, Context appContext, X_2 appData, Q_2 deviceData) {
        this.installations = installations;
        this.appContext = appContext;
        this.appData = appData;
        this.deviceData = deviceData;
    }

    public static void handleSettingsResponse(
            SettingsRequestSender request,
            SettingsResponse response,
            String appIdentifier,
            SettingsController controller,
            Executor executor
    ) {
        if ("new".equals(response.status)) {
            AppRequestData requestData = request.createAppRequest(response.identifier, appIdentifier);
            Context context = request.appContext;
            // A result above zero is used as the string resource id for the backend URL; otherwise
            // backendUrl keeps its initial value.
            int j = g_2.j(context, "com.crashlytics.ApiEndpoint", "string");
            String backendUrl = "";
            if (j > 0)
                backendUrl = context.getString(j);
            SecondaryRequest svc = new SecondaryRequest(backendUrl, response.url, request.httpClient, HttpMethod.POST);
            // Only a successful POST triggers the settings reload; a failed send leaves settings
            // as they are.
            boolean sent = svc.send(requestData);

            if (sent)
                controller.loadSettings(SettingsCacheBehavior.SKIP_CACHE_LOOKUP, executor);

        } else if ("configured".equals(response.status)) {
            // Already configured: no request is sent, and settings are reloaded while skipping the
            // cache.
            controller.loadSettings(SettingsCacheBehavior.SKIP_CACHE_LOOKUP, executor);

        } else {
            // Any other status, null included, lands here; without needsUpdate nothing is sent or
            // reloaded.
            boolean needsUpdate = response.needsUpdate;
            if (needsUpdate) {
                AppRequestData requestData = request.createAppRequest(response.identifier, appIdentifier);
                Context context = request.appContext;
                int j = g_2.j(context, "com.crashlytics.ApiEndpoint", "string");
                String backendUrl = "";
                if (j > 0)
                    backendUrl = context.getString(j);
                TertiaryRequest svc = new TertiaryRequest(backendUrl, response.url, request.httpClient, HttpMethod.PUT);
                // The PUT's result is ignored, and settings are not reloaded on this path.
                svc.send(requestData);
            }
        }
    }

    public final AppRequestData createAppRequest(String identifier, String appIdentifier) {
        // Derived by g_2.c from a value read off the app context, the app identifier, versionName
        // and versionCode.
        String value = g_2.c(g_2.i(appContext), appIdentifier, versionName, versionCode);
        // Chosen from installerPackage; only its numeric id goes into the request.
        DeliveryMechanism deliveryMechanism = DeliveryMechanism.determineFrom(installerPackage);
        int typeId = deliveryMechanism.getId();
        String projectId = appData.c;
        return new AppRequestData(identifier, appIdentifier, projectId, versionName, versionCode, value, buildId, typeId, sdkVersion);
    }
}
