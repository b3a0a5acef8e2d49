/*
 * Stand-in for part of the member ID single sign-on client library (shared-account lookup between the
 * member's apps on one device; not served by any registry). This device has no other app sharing a
 * signed-in member ID, so a lookup finds no account and the caller falls back to typing the member ID.
 */
package xb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import account.LoginInfo;

/** Looks up the member ID accounts shared on this device. */
public final class AccountHelper {
    private AccountHelper() {
    }

    /** Answers a lookup: the account picked, none on the device, or the member cancelled. */
    public interface AccountCallback {
        void onAccountSelected(AccountSelection selection);

        void onNoAccount();

        void onCancel();
    }

    /** Looks up the shared accounts; with none on this device, answers onNoAccount. */
    public static void requestAccounts(Context context, AccountCallback callback) {
        callback.onNoAccount();
    }

    /**
     * Forgets the shared account (account null: the one last picked) so the next attempt cannot
     * reuse it; with no shared account on this device there is none to forget.
     */
    public static void removeAccount(AccountSelection account, Context context) {
        // no shared account on this device
    }

    /** Answers a request for the shared account's token. */
    public interface TokenListener {
        void onCancel();

        void onTokenReceived(LoginInfo loginInfo);

        /** No shared account: the caller signs in another way. */
        void onRetry();
    }

    /** Answers the registration of a signed-in account with the sign-on host. */
    public interface StepListener {
        void onSuccess();

        void onFailure();
    }

    /** Asks the shared account's token; with no shared account on this device, answers onRetry. */
    public static void requestToken(Activity activity, TokenListener listener) {
        listener.onRetry();
    }

    /**
     * Shares the member's signed-in account with the member's other apps through the sign-on host;
     * there is no host on this device, so the registration fails (onFailure).
     */
    public static void registerAccount(Activity activity, String loginId, String password, StepListener listener) {
        listener.onFailure();
    }

    /** Registers the screen's launcher of the sign-in, whose result goes to the callback. */
    public static ActivityResultLauncher<Intent> registerResultLauncher(ComponentActivity activity,
            ActivityResultCallback<ActivityResult> callback) {
        return activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }
}
