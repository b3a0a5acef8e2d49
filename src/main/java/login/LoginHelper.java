package login;

import android.app.Activity;

import xb.AccountHelper;
import xb.AccountSelection;

/** Picks the member ID account shared on the device (the sign-on client's lookup). */
public final class LoginHelper {

    private LoginHelper() {
    }

    /** The lookup's answer. */
    public interface Callback {
        void onSelected(LoginResult loginResult);

        /** The member closed the picker. */
        void onClosed();

        /** No account was picked (none on the device): the member types the ID. */
        void onCancelled();
    }

    public static void selectAccount(Activity activity, final Callback callback) {
        AccountHelper.requestAccounts(activity, new AccountHelper.AccountCallback() {
            @Override
            public void onAccountSelected(AccountSelection selection) {
                callback.onSelected(new LoginResult(selection.accountId, selection.password));
            }

            @Override
            public void onNoAccount() {
                callback.onCancelled();
            }

            @Override
            public void onCancel() {
                callback.onClosed();
            }
        });
    }
}
