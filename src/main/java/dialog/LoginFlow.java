package dialog;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

import app.auth.request.AuthError;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import jp.belvevio.edyapp.android.view.top.SsoRakutenIdInput;
import login.LoginOrigin;
import params.ConfirmDialogParams;
import app.dialog.ProgressDialogFragment;

/**
 * The member-ID sign-in that the member ID input screen runs: the app's login screen (terms, then
 * the sign-in service's page), whose result goes to the screen's launcher; and the hand-back of a
 * signed-in member to the screen that asked for the sign-in.
 */
public final class LoginFlow {
    /** Extras of the hand-back. */
    public static final String EXTRA_ORIGIN = "LOGIN_ORIGIN";
    public static final String EXTRA_LOGIN_ID = "LOGIN_ID";
    public static final String EXTRA_PASSWORD = "LOGIN_PASSWORD";
    public static final String EXTRA_CHARGE_INFO = "CHARGE_INFO";

    private LoginFlow() {
    }

    /** What the sign-in reports to its screen. */
    public interface Listener {
        /** A message for the member (the sign-in failed for a reason the member cannot mend). */
        void showMessage(String message);

        /** The sign-in service answered with an error. */
        void onRaeError(AuthError errorType);

        /** The member left the sign-in. */
        void onLoginCancelled();
    }

    /** Opens the login screen (with the terms) through the screen's launcher, under a progress dialog. */
    public static void start(SsoRakutenIdInput input) {
        ConfirmDialogParams params = new ConfirmDialogParams();
        params.message = input.getString(jp.belvevio.edyapp.R.string.app_in_communication);
        params.cancelable = false;
        ProgressDialogFragment.show(input, params);
        Intent intent = new Intent(input, PreLoginScreen.class);
        intent.putExtra("NEED_TO_CHECK_TERMS_AND_CONDITIONS", true);
        input.ssoLauncher.launch(intent);
    }

    /**
     * Gives the signed-in member back to the screen that opened the sign-in for its result (the
     * flow it was started from goes on there) and closes the sign-in screen.
     */
    public static void finishSignedIn(Activity activity, LoginOrigin origin, String loginId, String password,
            Serializable chargeInfo) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ORIGIN, origin);
        data.putExtra(EXTRA_LOGIN_ID, loginId);
        data.putExtra(EXTRA_PASSWORD, password);
        data.putExtra(EXTRA_CHARGE_INFO, chargeInfo);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
