package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import java.io.IOException;

import app.aspect.DoubleTapAspect;
import app.auth2.ClientIdProviderKt;
import app.charge.AppUtils;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import f.a.b.a;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import jp.sdk.account.auth.token.error.InvalidCredentialsError;
import util.LoadingHelper;

/**
 * The login button of the device-auth login screen: checks the member ID and password form (showing
 * its messages), then signs the member in with them at the sign-in service (its password grant, off
 * the main thread). The outcome goes to {@link ChargeConfigDeviceAuthLogin.LoginResultCallback}: a
 * refused password as a request failure caused by {@link InvalidCredentialsError}.
 */
public class LoginClickListener implements View.OnClickListener {
    public final ChargeConfigDeviceAuthLogin activity;

    public LoginClickListener(ChargeConfigDeviceAuthLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // ignore repeated taps in quick succession
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            RakutenIdPasswordInputFragment form = activity.passwordFragment;
            if (!form.validate(true)) {
                return;
            }
            AppUtils.hideSoftInput(activity);
            Pair<String, String> credentials = form.getCredentials();
            String tokenUrl = activity.getString(R.string.service_name) + "/token";
            String clientId = ClientIdProviderKt.ClientIdProvider();
            ChargeConfigDeviceAuthLogin.LoginResultCallback callback =
                    new ChargeConfigDeviceAuthLogin.LoginResultCallback(activity);
            Handler main = new Handler(Looper.getMainLooper());
            LoadingHelper.prepareOverlay(activity);
            new Thread(() -> {
                Exception failure = signIn(tokenUrl, clientId, credentials.first, credentials.second);
                main.post(() -> {
                    if (failure == null) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(failure);
                    }
                });
            }, "device-auth-login").start();
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }

    /** The password grant; null when the service accepted the member ID and password. */
    static Exception signIn(String tokenUrl, String clientId, String username, String password) {
        try {
            PasswordChargeApi.Grant grant = PasswordChargeApi.grant(tokenUrl, clientId, username, password);
            if (grant.code == 200) {
                return null;
            }
            if (grant.text.contains("invalid_grant")) {
                return new a("sign-in refused", new InvalidCredentialsError(grant.text));
            }
            return new a("sign-in failed: HTTP " + grant.code, new IOException(grant.text));
        } catch (IOException e) {
            return new a("sign-in failed", e);
        }
    }
}
