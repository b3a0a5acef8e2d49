package fc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import app.edy.request.EdyOnlineRequests;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.R;

/**
 * The online authentication of a bank-charge set-up by the member's ID and password: the member
 * signs in at the sign-in service with them (its password grant, off the main thread), and the
 * card (edyNo, idm) is then authenticated at the online service with the ID token of that sign-in.
 * A refused password sends no token, which the online service refuses; the outcome reaches the
 * callbacks as any online auth request's. The online-account link ({@link #link}) goes the same way.
 */
public final class PasswordChargeApi {

    private PasswordChargeApi() {
    }

    public static void authenticate(Context context, String edyNo, String idm, String memberId, String password,
            ApiAsyncTask.ApiAsyncTaskCallbacks callbacks) {
        Context app = context.getApplicationContext();
        String tokenUrl = app.getString(R.string.service_name) + "/token";
        String clientId = ClientIdProviderKt.ClientIdProvider();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String idToken = signIn(tokenUrl, clientId, memberId, password);
            main.post(() -> EdyOnlineRequests.authenticate(context, callbacks, edyNo, idm, idToken));
        }, "password-charge-auth").start();
    }

    /**
     * The online-account link of the card (edyNo, idm) to the member who signs in with memberId and
     * password (the password grant first, as {@link #authenticate}); a refused password sends no token,
     * which the online service refuses.
     */
    public static void link(Context context, ApiAsyncTask.ApiAsyncTaskCallbacks callbacks, String edyNo, String idm,
            String memberId, String password) {
        Context app = context.getApplicationContext();
        String tokenUrl = app.getString(R.string.service_name) + "/token";
        String clientId = ClientIdProviderKt.ClientIdProvider();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String idToken = signIn(tokenUrl, clientId, memberId, password);
            main.post(() -> EdyOnlineRequests.link(context, callbacks, edyNo, idm, idToken));
        }, "password-online-link").start();
    }

    /** The ID token of a password grant, or null when the service refused it or could not be reached. */
    public static String signIn(String tokenUrl, String clientId, String username, String password) {
        try {
            Grant grant = grant(tokenUrl, clientId, username, password);
            if (grant.code != 200) {
                return null;
            }
            JsonObject reply = JsonParser.parseString(grant.text).getAsJsonObject();
            return reply.has("id_token") ? reply.get("id_token").getAsString() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The sign-in service's reply to a password grant: its HTTP status and body. */
    public static final class Grant {
        public final int code;
        public final String text;

        public Grant(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /** The password grant (member ID and password) posted to the token URL, on the calling thread. */
    public static Grant grant(String tokenUrl, String clientId, String username, String password) throws IOException {
        String form = "grant_type=password&client_id=" + enc(clientId) + "&username=" + enc(username)
                + "&password=" + enc(password);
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
            int code = c.getResponseCode();
            try (InputStream body = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new Grant(code, body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            c.disconnect();
        }
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
