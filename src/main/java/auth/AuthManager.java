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
 * account (and secret) the service was last signed in with.
 */
public final class AuthManager {
    private static final String PREFS = "partner_auth";

    private AuthManager() {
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
