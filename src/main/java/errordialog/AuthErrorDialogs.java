package errordialog;

import androidx.fragment.app.FragmentActivity;

import app.auth.request.AuthError;
import app.dialog.ProgressDialogFragment;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import params.DialogParams;

/** The dialog shown when the sign-in service answers a member-ID sign-in with an error. */
public final class AuthErrorDialogs {
    private AuthErrorDialogs() {
    }

    /** The error and the sign-in it belongs to. */
    public static final class Params {
        public final AuthError error;
        public final String loginId;
        public final String password;
        public final String accessToken;

        public Params(AuthError error, String loginId, String password, String accessToken) {
            this.error = error;
            this.loginId = loginId;
            this.password = password;
            this.accessToken = accessToken;
        }
    }

    /** Closes the progress dialog and shows the service's message (a general one when it gave none). */
    public static void show(FragmentActivity activity, Params params) {
        ProgressDialogFragment.dismissIfShowing(activity);
        DialogParams dialog = new DialogParams();
        String message = params.error != null ? params.error.getMessage() : null;
        dialog.message = message != null ? message : activity.getString(R.string.rae_common_error_msg);
        dialog.positiveLabel = activity.getString(R.string.ok_button);
        DialogLauncher.showDialog(activity, dialog);
    }
}
