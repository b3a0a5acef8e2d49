/*
 * Stand-in for the base of the member sign-in SDK's screens (jp.co.valvilio.sdtd.user.ui; not served by any
 * registry): the screens' frame (a stub for the screen's view and a progress bar), and the sign-in with a member ID
 * and password, which goes to the sign-in stand-in's password grant; a signed-in member is kept in the SDK's
 * session store.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.auth2.ClientIdProviderKt;
import auth.AuthFailureException;
import auth.AuthManager;
import auth.SessionStore;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.R;

/** The sign-in SDK's screen: its frame, its progress and its sign-in. */
public class BaseActivity extends base.BaseActivity {
    public View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user__base_activity);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Signs the member in with the member ID and password (off the main thread); once signed in the SDK keeps the
     * member and the screen hears {@link #onSuccess}, else {@link #onError} with the refusal.
     */
    public void submitPassword(final String userId, final String password) {
        showProgress();
        final String tokenUrl = getString(R.string.service_name) + "/token";
        final String clientId = ClientIdProviderKt.ClientIdProvider();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String idToken = PasswordChargeApi.signIn(tokenUrl, clientId, userId, password);
            main.post(() -> {
                if (isFinishing()) {
                    return;
                }
                if (idToken == null) {
                    onError(new AuthFailureException("the member ID or password was refused"));
                    return;
                }
                SessionStore store = (SessionStore) AuthManager.instance.getConfig().deviceStore;
                store.preferences.edit().putBoolean("loggedIn", true).putString("userId", userId).apply();
                onSuccess(null);
            });
        }, "sdk-password-login").start();
    }

    /** The member is signed in. */
    public void onSuccess(Void unused) {
        saveCredentialAndFinish();
    }

    /** Ends the screen for its caller with the member signed in. */
    public void saveCredentialAndFinish() {
        hideProgress();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /** Forgets what the screen's sign-in kept on the way (the typed password is not kept past it). */
    public void clearSession() {
        hideProgress();
    }

    /** A sign-in that did not go through: the member is told and stays on the screen. */
    public void onError(Exception e) {
        hideProgress();
        new AlertDialog.Builder(this)
                .setMessage(R.string.user__login_failed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
