/*
 * Factory methods that build and configure reader, session, uploader, downloader and storage-task
 * objects for a given Context. The session and reader factories use the same test: below API 28
 * with the FeliCa app installed they return the Fsc-based type, otherwise the NFC-based one. The
 * other factories build a fixed type, copy their arguments into its fields, and return it without
 * starting it.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import app.charge.NfcUtils;
import app.felica.FelicaAccessController;
import app.felica.FelicaSession;
import app.felica.session.FscSession;
import app.felica.session.FscEdyReader;
import app.felica3.SelectTask;
import app.auth.AuthListener;
import app.fss.FnAuthListener;
import app.nfc2.FeliCaNfcReader;
import app.nfc2.NfcEdyReader;
import app.nfc2.NfcReadCallback;
import app.nfc2.NfcReader;
import app.task.ExternalSelectTask;

public final class ClientFactory {

    public enum ServerType {
        EDYSERVER, FNSERVER
    }

    public enum StorageMode {
        INTERNAL, EXTERNAL
    }

    public static EventSink createSession(Context context) {
        // API 28 is Android 9. From there on the NFC-based type is chosen whatever apps are
        // installed.
        return Build.VERSION.SDK_INT < 28 && NfcUtils.isFelicaAppInstalled(context)
                ? (EventSink) new FscEdyReader(context) : (EventSink) new NfcEdyReader(context);
    }

    public static NfcReader createReader(
            Context context,
            String serverHost,
            NfcReadCallback callback,
            String userId,
            String clientId,
            String appVersion
    ) {
        NfcReader reader;

        if (Build.VERSION.SDK_INT < 28 && NfcUtils.isFelicaAppInstalled(context)) {
            reader = new FscSession(context);
        } else {
            reader = new FeliCaNfcReader(context);
        }

        // Arguments reach setters under different names: serverHost goes to setSessionId, clientId
        // to setRequestId and appVersion to setDeviceId. Callers depend on this mapping.
        reader.setSessionId(serverHost);
        reader.setCallback(callback);
        reader.setUserId(userId);
        reader.setRequestId(clientId);
        reader.setDeviceId(appVersion);

        return reader;
    }

    public static FelicaAccessController createUploader(
            Context context,
            String serviceId,
            AuthListener authListener,
            String userId,
            String requestId,
            String deviceId
    ) {
        FelicaAccessController accessController = new FelicaAccessController(context);

        // requestId is stored as clientId, and deviceId as accessToken.
        accessController.fssServiceId = serviceId;
        accessController.callback = authListener;
        accessController.userId = userId;
        accessController.clientId = requestId;
        accessController.accessToken = deviceId;

        return accessController;
    }

    public static FelicaSession createDownloader(

            Context context,
            String sessionId,
            FnAuthListener callback,
            String userId,
            String requestId,
            String deviceId,
            ServerType serverType
    ) {
        FelicaSession session = new FelicaSession(context);

        // Parameter and field names differ: sessionId becomes startParam, userId becomes
        // serverHost, requestId becomes accountId and deviceId becomes apiKey.
        session.startParam = sessionId;
        session.callback = callback;
        session.serverHost = userId;
        session.accountId = requestId;
        session.apiKey = deviceId;
        session.serverType = serverType;

        return session;
    }

    public static app.felica2.FelicaSession createStorage(
            Context context,
            StorageMode storageMode,
            ListenerCallback callback
    ) {
        // A null mode is rejected up front; switching on a null enum would throw
        // NullPointerException.
        if (storageMode == null) {
            throw new IllegalArgumentException();
        } else {
            app.felica2.FelicaSession task;

            switch (storageMode) {
                case INTERNAL:
                    task = new SelectTask(context);
                    break;
                case EXTERNAL:
                // Any mode other than INTERNAL builds the external task.
                default:
                    ExternalSelectTask externalTask = new ExternalSelectTask(context);
                    task = externalTask;
                    // requestCode is set to zero only on the external task.
                    externalTask.requestCode = 0;
                    break;
            }

            // Both task types receive the callback through the field they share.
            task.callback = callback;

            return task;
        }
    }
}
