package rppapi;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import app.auth2.ClientIdProviderKt;
import app.dialog.ProgressDialogFragment;
import app.edy.request.EdyOnlineRequests;
import app.flow2.MoveRequestCallback;
import app.flow3.EdyOnlineFlow;
import auth.PasswordVerifier;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import payment.model.ChargeLimit;

/**
 * The move between the chip and the online account confirmed by the member's password: the member ID
 * and password go to the sign-in service (its password grant, off the main thread); once accepted, the
 * move is requested with the token it gave and written to the chip (EdyOnlineRequests.move, as the move
 * screen runs it), and the online account as it stands afterwards goes to the listener.
 */
public final class RakutenAuthRequester {
    private RakutenAuthRequester() {
    }

    public static void start(final FragmentActivity activity, final PasswordVerifier.Listener listener,
            final String cardIdm, final String edyNo, final RppUpDownInput.Direction direction, final long amount,
            final String ecPurchaseId, String accountId, String password, final long balance, final int rate,
            final ChargeLimit chargeLimit) {
        final String tokenUrl = activity.getString(R.string.service_name) + "/token";
        final String clientId = ClientIdProviderKt.ClientIdProvider();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            PasswordChargeApi.Grant grant;
            try {
                grant = PasswordChargeApi.grant(tokenUrl, clientId, accountId, password);
            } catch (IOException e) {
                grant = new PasswordChargeApi.Grant(-1, "");
            }
            final int status = grant.code;
            final String reply = grant.text;
            main.post(() -> {
                if (status == 200) {
                    JsonObject token = JsonParser.parseString(reply).getAsJsonObject();
                    String authToken = token.get("access_token").getAsString();
                    EdyOnlineRequests.move(activity, new MoveRequestCallback(activity, new MoveResult(activity, listener), authToken),
                            edyNo, cardIdm, direction, amount, ecPurchaseId, authToken, balance, rate, chargeLimit);
                } else if (reply.contains("invalid_grant")) {
                    listener.onAuthenticationFailed();
                } else {
                    listener.onError(R.string.rae_common_error_msg);
                }
            });
        }, "rpp-password-check").start();
    }

    /** The move's outcome: the online account after the move goes to the listener; otherwise the progress closes. */
    static final class MoveResult implements EdyOnlineFlow.LinkCallback {
        private final FragmentActivity activity;
        private final PasswordVerifier.Listener listener;

        MoveResult(FragmentActivity activity, PasswordVerifier.Listener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onShowResult(EdyOnlineShowResultBean info) {
            listener.onSuccess(info);
        }

        @Override
        public void onComplete() {
            ProgressDialogFragment.dismissIfShowing(activity);
        }
    }
}
