/*
 * Relays the outcome of the chip move to the password screen's RakutenAuthService.Listener. Each
 * outcome clears the typed password, except a refusal that arrives after the screen is gone. A
 * refusal then shows the server's reason in a dialog, a system error shows the default message,
 * and a success opens the receipt with the result bean.
 */
package authrequest;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.logic.online.EdyOnlineShowProcess;
import rakuten.RakutenAuthService;

/** The outcome of a move onto the chip after the member's password, told to the password screen. */
public final class AuthRequestInfo {

    private AuthRequestInfo() {
    }

    public static final class Listener implements EdyOnlineShowProcess.Listener {
        /**
         * Held weakly so a pending request does not keep a closed screen in memory.
         */
        private final WeakReference<FragmentActivity> activityRef;
        private final RakutenAuthService.Listener callback;

        public Listener(FragmentActivity activity, RakutenAuthService.Listener callback) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        /** The password check was refused: the password is dropped and the server's reason shown. */
        public void onAuthFailed(ApiResponse response) {
            FragmentActivity activity = activityRef.get();
            // A gone screen cannot host a dialog, so the refusal is dropped and the field is left
            // as it is.
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            callback.clearPasswordField();
            ErrorHandler.showErrorWithDialog(activity, response, null, null);
        }

        @Override
        public void onRequestCanceled() {
            callback.clearPasswordField();
        }

        @Override
        public void onRequestError(int systemStatus) {
            // The systemStatus code is not shown; the message is the default error string whatever
            // the status.
            callback.clearPasswordField();
            callback.showError(jp.belvevio.edyapp.R.string.error_dialog_message_default);
        }

        @Override
        public void onShowSucceeded(EdyOnlineShowResultBean edyOnlineShowResultBean) {
            callback.clearPasswordField();
            callback.navigateToReceipt(edyOnlineShowResultBean);
        }
    }
}
