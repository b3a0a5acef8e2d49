package jp.belvevio.edyapp.android.view.charge;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.ViewModelProvider;

import java.lang.ref.WeakReference;

import app.auth3.UserAuthorizationViewModel;
import r10.one.auth.idtoken.IDToken;
import util.ActivityStateChecker;

/**
 * The result of the sign-in screen the point charge's login opened: on success the member's ID token and
 * session token are kept on the screen's model and the link goes on (LoginCallback.onLoggedIn); a sign-in
 * the member left keeps the member on the screen.
 */
public final class IdInputResultCallback implements ActivityResultCallback<ActivityResult> {
    private final WeakReference<PointChargeRakutenIdInput> inputRef;

    public IdInputResultCallback(PointChargeRakutenIdInput input) {
        this.inputRef = new WeakReference<>(input);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        final PointChargeRakutenIdInput input = inputRef.get();
        if (ActivityStateChecker.isInvalid(input) || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        final UserAuthorizationViewModel viewModel = new ViewModelProvider(input).get(UserAuthorizationViewModel.class);
        viewModel.fetchToken(tokenWithError -> {
            IDToken idToken = viewModel.currentIdToken();
            if (tokenWithError.data != null && idToken != null && !ActivityStateChecker.isInvalid(input)) {
                input.model.accessToken = idToken.toString();
                input.model.refreshToken = tokenWithError.data.getValue();
                new PointChargeRakutenIdInput.LoginCallback(input).onLoggedIn(idToken.toString());
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
