package loginflow;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.ViewModelProvider;

import java.lang.ref.WeakReference;

import app.auth3.UserAuthorizationViewModel;
import dialog.ProgressDialogHelper;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdInput;
import r10.one.auth.Token;
import r10.one.auth.idtoken.IDToken;
import requests.AuthTokenRequest;
import responses.AuthTokenResponse;
import util.ActivityStateChecker;

/**
 * The result of the sign-in screen that the initial setting's member-ID input opened: on success the
 * member's session token is asked for and handed to the screen's token callback (which opens the
 * issue as signed in); a failed token request goes to its failure path; a sign-in the member left
 * keeps the member on the screen.
 */
public final class LoginResultCallback implements ActivityResultCallback<ActivityResult> {
    private final WeakReference<InitialSettingRakutenIdInput> inputRef;

    public LoginResultCallback(InitialSettingRakutenIdInput input) {
        this.inputRef = new WeakReference<>(input);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        final InitialSettingRakutenIdInput input = inputRef.get();
        if (ActivityStateChecker.isInvalid(input)) {
            return;
        }
        if (result.getResultCode() != Activity.RESULT_OK) {
            ProgressDialogHelper.dismiss(input);
            return;
        }
        final UserAuthorizationViewModel viewModel = new ViewModelProvider(input).get(UserAuthorizationViewModel.class);
        viewModel.fetchToken(tokenWithError -> {
            IDToken idToken = viewModel.currentIdToken();
            String member = idToken != null ? idToken.c() : null;
            input.model.loginId = member;
            AuthTokenRequest request = new AuthTokenRequest(member);
            AuthTokenResponse response = new AuthTokenResponse();
            InitialSettingRakutenIdInput.AuthCallbackHandler handler = new InitialSettingRakutenIdInput.AuthCallbackHandler(input);
            Token token = tokenWithError.data;
            if (token != null && member != null) {
                response.setSuccess(true);
                response.setAccessToken(token.getValue());
                response.setExpiresIn(Math.max(0L, (token.getExpiresAt() - System.currentTimeMillis()) / 1000L));
                handler.onSuccess(response, input, request);
            } else {
                response.setSuccess(false);
                handler.onFailure(response, input, request);
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
