/*
 * Stand-in for part of the Rakuten ID single sign-on client library (shared-account lookup between the
 * member's apps on one device; not served by any registry). This device has no other app sharing a
 * signed-in Rakuten ID, so a lookup finds no account and the caller falls back to typing the Rakuten ID.
 */
package xb;

import android.content.Context;

/** Looks up the Rakuten ID accounts shared on this device. */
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
}
