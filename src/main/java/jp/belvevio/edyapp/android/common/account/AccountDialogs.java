package jp.belvevio.edyapp.android.common.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import xb.AccountHelper;
import xb.AccountSelection;

/**
 * The member-account steps of the initial setting and the device change: looks up the account the
 * device's shared sign-on holds (xb.AccountHelper) and reports what came of it to the screen's
 * callback. With no shared account the screens go on to typing the member ID.
 */
public final class AccountDialogs {

    /** Request code of the account permission; the screens answer it in onRequestPermissionsResult. */
    public static final int REQUEST_ACCOUNT_PERMISSION = 42;

    private AccountDialogs() {
    }

    /**
     * What an account step reports. The completion screen listens to the lookup (fetchAccount),
     * the receipt-method screen to the link (requestAccountLink); each overrides the calls of its step.
     */
    public interface AccountCallback {
        /** Lookup: no account on the device; the member types the ID. */
        default void onSkipped() {
        }

        /** Lookup: the member picked an account. */
        default void onAccountLinked(AccountLinkResult result) {
        }

        /** Lookup: an account was made for the member. */
        default void onAccountCreated(AccountLinkResult result) {
        }

        default void onRetryRequested() {
        }

        /** Lookup: the member cancelled. */
        default void onCancelled() {
        }

        default void onError() {
        }

        default void onDismissed() {
        }

        /** Link: the lookup begins. */
        default void onAccountFlowStart() {
        }

        default void onAccountFlowConfirmed() {
        }

        /** Link: the member cancelled. */
        default void onAccountFlowCancelled() {
        }

        default void onAccountFlowRetry() {
        }

        /** Link: the member picked an account. */
        default void onAccountLinkSucceeded(AccountLinkResult result) {
        }

        default void onAccountLinkFailed(AccountLinkResult result) {
        }

        /** Link: no account on the device; the member goes on without one. */
        default void onAccountFlowDone() {
        }
    }

    /** Looks up the device's shared account for the initial setting. */
    public static void fetchAccount(Activity activity, final AccountCallback callback) {
        AccountHelper.requestAccounts(activity.getApplicationContext(), new AccountHelper.AccountCallback() {
            @Override
            public void onAccountSelected(AccountSelection selection) {
                callback.onAccountLinked(AccountLinkResult.of(selection));
            }

            @Override
            public void onNoAccount() {
                callback.onSkipped();
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }
        });
    }

    /** Looks up the device's shared account to link it with the card. */
    public static void requestAccountLink(Context context, final AccountCallback callback) {
        callback.onAccountFlowStart();
        AccountHelper.requestAccounts(context.getApplicationContext(), new AccountHelper.AccountCallback() {
            @Override
            public void onAccountSelected(AccountSelection selection) {
                callback.onAccountLinkSucceeded(AccountLinkResult.of(selection));
            }

            @Override
            public void onNoAccount() {
                callback.onAccountFlowDone();
            }

            @Override
            public void onCancel() {
                callback.onAccountFlowCancelled();
            }
        });
    }

    /** Asks for the permission to read the device's accounts (answered under REQUEST_ACCOUNT_PERMISSION). */
    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS},
                REQUEST_ACCOUNT_PERMISSION);
    }

    /** Forgets the account picked last, so the next lookup asks again. */
    public static void reset(Activity activity) {
        AccountHelper.removeAccount(null, activity.getApplicationContext());
    }

    /** Same as reset, before the link is asked for again. */
    public static void clear(Activity activity) {
        reset(activity);
    }

    /** The member cancelled the link: the account picked is forgotten. */
    public static void cancel(Activity activity) {
        reset(activity);
    }
}
