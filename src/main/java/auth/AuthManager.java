package auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeLogin;
import params.DialogParams;

/**
 * Keeps the signed-in member's account for a partner service (the point card's barcode): which
 * account (and secret) the service was last signed in with. Its one instance is the sign-in SDK's
 * manager for the SDK's screens: their session store and their verification service.
 */
public final class AuthManager {
    private static final String PREFS = "partner_auth";

    /** The sign-in SDK's manager. */
    public static final AuthManager instance = new AuthManager();

    private Config config;
    private Object configApplication;
    private final Service service = new Service();

    private AuthManager() {
    }

    /** The SDK's settings: the session store of this device (opened on the application the SDK started with). */
    public synchronized Config getConfig() {
        android.app.Application application = jp.co.valvilio.sdtd.deviceinformation.internal.ApplicationHolder.application;
        if (config == null || configApplication != application) {
            config = new Config(new auth.SessionStore(application));
            configApplication = application;
        }
        return config;
    }

    /** The SDK's verification by the device (fingerprint). */
    public Service getService() {
        return service;
    }

    /** The SDK's settings. */
    public static final class Config {
        public final Object deviceStore;

        Config(Object deviceStore) {
            this.deviceStore = deviceStore;
        }
    }

    /**
     * The verification by the device's fingerprint: this device offers none (no enrolled fingerprint), so it is
     * never ready and the screens ask for the password.
     */
    public static final class Service {
        public boolean isReady() {
            return false;
        }

        /** Asks the device to verify the member: not ready here, so the callback hears nothing. */
        public void authenticate(android.app.Activity activity, String userId, android.os.Bundle extras,
                l9.VerificationCallback callback) {
        }

        /** Ends a verification in progress (none here). */
        public void reset() {
        }
    }

    /** Answers the keeping of the account. */
    public interface Callback {
        void onLoginSuccess(String code);

        void onLoginFailure();
    }

    /**
     * Keeps the account (and, with keepSecret, its secret) for the service; the callback hears of it
     * on the main thread: success with the service's id, failure when there is no account to keep.
     */
    public static void saveAuthInfo(Context context, String loginInfo, String serviceId, String accountId,
            String secret, boolean keepAccount, boolean keepSecret, final Callback callback) {
        final boolean saved = accountId != null && !accountId.isEmpty() && serviceId != null;
        if (saved) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            if (keepAccount) {
                editor.putString(serviceId + ".account", accountId);
                editor.putString(serviceId + ".loginInfo", loginInfo);
            }
            if (keepSecret) {
                editor.putString(serviceId + ".secret", secret);
            }
            editor.apply();
        }
        final String code = serviceId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (saved) {
                callback.onLoginSuccess(code);
            } else {
                callback.onLoginFailure();
            }
        });
    }

    /** The dialog of a login whose account could not be kept: closing it starts the login again. */
    public static DialogParams createFailureDialog(FragmentActivity activity, String serviceId, String loginInfo) {
        DialogParams params = new DialogParams();
        params.message = activity.getString(R.string.members_partner_login_failed);
        params.positiveLabel = activity.getString(android.R.string.ok);
        params.dismissListener = new BarcodeLogin.DialogDismissListener();
        return params;
    }
}
