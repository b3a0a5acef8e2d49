/*
 * Stand-in for part of the member ID single sign-on client library (account link and migration of a
 * shared account; not served by any registry). Only reached after a shared account was picked, which
 * the account lookup stand-in (xb.AccountHelper) never reports on this device; without the sign-on
 * host a link or migration reports failure through its callback, and the caller falls back to typing
 * the member ID.
 */
package bd;

import android.app.Activity;
import android.content.Context;

import jp.belvevio.edyapp.R;
import params.DialogParams;

/** Links or migrates a shared member ID account for this app's service. */
public final class MigrationHelper {
    private MigrationHelper() {
    }

    /** Result of linking an account. */
    public interface FlowCallback {
        void onRetry();

        void onError(String errorMessage);

        void onCancel();
    }

    /** Result of migrating an account. */
    public interface StepCallback {
        void onSucceeded(String status);

        void onFailed();
    }

    /** Migrates the account to this app's service; without the sign-on host it fails. */
    public static void startMigration(Activity activity, String serviceCode, String appCode, String rakutenId,
            String password, boolean agreed, boolean keepSignedIn, StepCallback callback) {
        callback.onFailed();
    }

    /** Links the account to this app's service; without the sign-on host it reports an error. */
    public static void linkAccount(Activity activity, String serviceCode, String appCode, String rakutenId,
            String password, String token, FlowCallback callback) {
        callback.onError(activity.getString(R.string.titleSystemError));
    }

    /** The dialog asking to retry the migration with the stored account. */
    public static DialogParams createConfirmDialog(Context context) {
        DialogParams params = new DialogParams();
        params.title = context.getString(R.string.titleSystemError);
        params.positiveLabel = context.getString(R.string.buttonRetry);
        return params;
    }

    /** The dialog shown when a migration failed (the positive button goes on without the account). */
    public static DialogParams createMigrationDialog(Context context, String appCode, String serviceCode) {
        DialogParams params = new DialogParams();
        params.title = context.getString(R.string.titleSystemError);
        params.positiveLabel = context.getString(R.string.btn_close);
        params.cancelable = false;
        return params;
    }
}
