package commonlogin;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialogFragment;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeLogin;
import params.ConfirmDialogParams;
import response.LoginResult;

/** The app's common member login: the sign-in screen (with the terms), whose outcome goes to the screen's listener. */
public final class CommonLogin {
    private CommonLogin() {
    }

    /** Answers a finished common login on the screen that started it. */
    public interface ResultListener {
        void onLoginResult(FragmentActivity activity, LoginResult response, String accountId, String secret);
    }

    /** Opens the sign-in screen from the screen, through its login launcher, with progress shown meanwhile. */
    public static void start(FragmentActivity activity) {
        ConfirmDialogParams params = new ConfirmDialogParams();
        params.message = activity.getString(R.string.app_in_communication);
        params.cancelable = false;
        ProgressDialogFragment.show(activity, params);
        Intent intent = new Intent(activity, PreLoginScreen.class);
        intent.putExtra("NEED_TO_CHECK_TERMS_AND_CONDITIONS", true);
        ((BarcodeLogin) activity).loginLauncher.launch(intent);
    }
}
