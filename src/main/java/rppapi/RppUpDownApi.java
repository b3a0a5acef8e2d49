package rppapi;

import androidx.fragment.app.FragmentActivity;

import authrequest.AuthRequestInfo;
import charge.ChargeLimits;
import deposit.AuthRequestDispatcher;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import rakuten.RakutenAuthService;

/**
 * A move between the online account and the chip after the member's password: the password is
 * checked at the server, then the amount moves the given way (AuthRequestDispatcher); the callback
 * hears of the online account once the value is on the chip, or of the failure.
 */
public final class RppUpDownApi {
    private RppUpDownApi() {
    }

    /** Told what came of the check and the move. */
    public interface Callback {
        void onAuthSuccess(EdyOnlineShowResultBean response);

        void onAuthError(int errorCode);

        void clearPassword();
    }

    /**
     * @param amount     the amount asked for
     * @param raCookie   the member's sign-in cookie, sent with the move
     */
    public static void call(FragmentActivity activity, final Callback callback, String idm, String cardNo,
            RppUpDownInput.Direction direction, String serviceCode, String pointCode, String memberId, String password,
            long amount, String raCookie, ChargeLimits limits) {
        AuthRequestDispatcher.sendRequest(activity, new AuthRequestInfo.Listener(activity, new RakutenAuthService.Listener() {
            @Override
            public void clearPasswordField() {
                callback.clearPassword();
            }

            @Override
            public void showError(int resId) {
                callback.onAuthError(resId);
            }

            @Override
            public void navigateToReceipt(EdyOnlineShowResultBean showResultBean) {
                callback.onAuthSuccess(showResultBean);
            }
        }), cardNo, idm, direction, serviceCode, 0, raCookie, password, amount, pointCode, limits);
    }
}
