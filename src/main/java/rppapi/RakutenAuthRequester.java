package rppapi;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.auth2.ClientIdProviderKt;
import app.dialog.ProgressDialogFragment;
import app.edy.request.EdyOnlineRequests;
import app.flow2.MoveRequestCallback;
import app.flow3.EdyOnlineFlow;
import auth.PasswordVerifier;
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
        final String form = "grant_type=password&client_id=" + enc(ClientIdProviderKt.ClientIdProvider())
                + "&username=" + enc(accountId) + "&password=" + enc(password);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            String text;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(tokenUrl).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                try {
                    code = c.getResponseCode();
                    try (InputStream body = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                        text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } finally {
                    c.disconnect();
                }
            } catch (IOException e) {
                code = -1;
                text = "";
            }
            final int status = code;
            final String reply = text;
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

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
