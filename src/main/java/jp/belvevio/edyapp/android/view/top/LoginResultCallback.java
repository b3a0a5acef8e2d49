/*
 * Handles the login screen's result for SsoRakutenIdInput. On RESULT_OK it fetches a token through
 * the screen's UserAuthorizationViewModel and passes the current ID token, or a
 * RequestFailedException, to the screen's AuthResultListener. On any other result it looks at the
 * intent's "ERROR" extra and chooses cancellation, a service error or a generic message.
 */
package jp.belvevio.edyapp.android.view.top;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.auth.request.AuthError;
import app.auth2.AppAuthErrorInfo;
import app.auth3.UserAuthorizationViewModel;
import authtoken.AccessTokenResult;
import jp.belvevio.edyapp.R;
import r10.one.auth.idtoken.IDToken;
import requesterror.RequestFailedException;
import util.ActivityStateChecker;

/**
 * The result of the login screen that the member ID input screen opened: on success the session's
 * ID token (the member's access token) goes to the screen's sign-in listener; a service error, a
 * cancellation or another failure is reported to the screen.
 */
public final class LoginResultCallback implements ActivityResultCallback<ActivityResult> {
    /**
     * A weak reference, so a result arriving late does not keep a finished screen alive.
     */
    private final WeakReference<SsoRakutenIdInput> inputRef;

    public LoginResultCallback(SsoRakutenIdInput input) {
        this.inputRef = new WeakReference<>(input);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        SsoRakutenIdInput input = inputRef.get();
        // Returns when the screen has been collected or the checker rejects it, so no callback
        // reaches it.
        if (ActivityStateChecker.isInvalid(input)) {
            return;
        }
        if (result.getResultCode() == Activity.RESULT_OK) {
            UserAuthorizationViewModel viewModel = new ViewModelProvider(input).get(UserAuthorizationViewModel.class);
            viewModel.fetchToken(tokenWithError -> {
                IDToken idToken = viewModel.currentIdToken();
                // Stays null when no ID token is held.
                String member = idToken != null ? idToken.c() : null;
                SsoRakutenIdInput.AuthResultListener<Object> listener =
                        new SsoRakutenIdInput.AuthResultListener<>(input, member, null);
                // Success needs both token data and an ID token. If either is missing, the app
                // error built from the result goes to onFailure.
                if (tokenWithError.getData() != null && idToken != null) {
                    listener.onResult(new AccessTokenResult(idToken.toString()));
                } else {
                    listener.onFailure(new RequestFailedException(tokenWithError.toAppError(input)));
                }
                return kotlin.Unit.INSTANCE;
            });
            // This return keeps the error handling below for non-OK results only.
            return;
        }
        Intent data = result.getData();
        Serializable error = data != null ? data.getSerializableExtra("ERROR") : null;
        // Takes the cause only when the extra is a Throwable. Any other serializable leaves it
        // null and ends at the generic message.
        Throwable cause = error instanceof Throwable ? ((Throwable) error).getCause() : null;
        // No data or no "ERROR" extra counts as a cancellation, the same as a CancelledException
        // cause.
        if (error == null || cause instanceof AppAuthErrorInfo.CancelledException) {
            input.onLoginCancelled();
        } else if (cause instanceof AuthError) {
            input.onRaeError((AuthError) cause);
        } else {
            input.showMessage(input.getString(R.string.rae_common_error_msg));
        }
    }
}
