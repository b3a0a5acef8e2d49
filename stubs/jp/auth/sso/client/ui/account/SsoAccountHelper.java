/*
 * Stand-in for the account screens of the member ID single sign-on client library (the lookup of the
 * member account shared between the member's apps on one device; not served by any registry). It asks
 * the same shared-account stand-in as the other sign-on calls (xb.AccountHelper): this device has no
 * shared account, so a lookup answers onNoAccount and the screen falls back to typing the member ID.
 */
package jp.auth.sso.client.ui.account;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import dialog.AlertDialogHelper;
import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.common.sso.SsoAccountCallback;
import jp.belvevio.edyapp.android.common.sso.SsoAccountInfo;
import xb.AccountHelper;
import xb.AccountSelection;

public final class SsoAccountHelper {
    /** Request code of the permission to read the device's accounts. */
    public static final int REQUEST_ACCOUNT_PERMISSION = 42;

    private SsoAccountHelper() {
    }

    /** Looks up the device's shared account and reports it to the callback. */
    public static void lookupAccount(Activity activity, final SsoAccountCallback callback) {
        callback.onLookupStarted();
        AccountHelper.requestAccounts(activity.getApplicationContext(), new AccountHelper.AccountCallback() {
            @Override
            public void onAccountSelected(AccountSelection selection) {
                SsoAccountInfo info = new SsoAccountInfo();
                info.addr = selection.accountId;
                info.key = selection.password;
                info.ridList = new ArrayList<>();
                info.ridList.add(selection.accountId);
                callback.onAccountSelected(info);
            }

            @Override
            public void onNoAccount() {
                callback.onNoAccount();
            }

            @Override
            public void onCancel() {
                callback.onAccountUnavailable(false);
            }
        });
    }

    /** Asks for the permission to read the device's accounts (answered under REQUEST_ACCOUNT_PERMISSION). */
    public static void requestAccountPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS},
                REQUEST_ACCOUNT_PERMISSION);
    }

    /** The dialog offering to look the account up again after a failed lookup. */
    public static void showRetryDialog(FragmentActivity activity, SerializableDialogButtonClickListener onRetry,
            SerializableDialogButtonClickListener onClose, boolean cancelable) {
        AlertDialogHelper.show(activity, onRetry::onButtonClick,
                onClose == null ? null : onClose::onButtonClick, cancelable);
    }

    /** Forgets the account picked last, so the next lookup asks again. */
    public static void prepareRetry(Activity activity) {
        AccountHelper.removeAccount(null, activity.getApplicationContext());
    }

    /**
     * Shares the signed-in member (member ID and password) with the member's other apps: there is no
     * sign-on host on this device, so the listener (which may be null) hears of the failure.
     */
    public static void saveLoginInfo(android.content.Context context, String loginId, String password,
            AccountHelper.StepListener listener) {
        AccountHelper.registerAccount(null, loginId, password, listener != null ? listener : new AccountHelper.StepListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
