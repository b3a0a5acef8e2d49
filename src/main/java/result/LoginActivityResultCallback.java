package result;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.ViewModelProvider;

import java.lang.ref.WeakReference;

import app.auth3.UserAuthorizationViewModel;
import dialog.ProgressDialogHelper;
import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeLogin;
import r10.one.auth.Token;
import r10.one.auth.idtoken.IDToken;
import response.LoginResult;
import util.ActivityStateChecker;

/**
 * The result of the sign-in screen that the barcode login opened: on success the member's session
 * token is asked for and the outcome (token and member) goes to the screen's login-result handler; a
 * sign-in the member left keeps the member on the screen.
 */
public final class LoginActivityResultCallback implements ActivityResultCallback<ActivityResult> {
    private final WeakReference<BarcodeLogin> loginRef;

    public LoginActivityResultCallback(BarcodeLogin login) {
        this.loginRef = new WeakReference<>(login);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        final BarcodeLogin login = loginRef.get();
        if (ActivityStateChecker.isInvalid(login)) {
            return;
        }
        if (result.getResultCode() != Activity.RESULT_OK) {
            ProgressDialogHelper.dismiss(login);
            return;
        }
        final UserAuthorizationViewModel viewModel = new ViewModelProvider(login).get(UserAuthorizationViewModel.class);
        viewModel.fetchToken(tokenWithError -> {
            IDToken idToken = viewModel.currentIdToken();
            String member = idToken != null ? idToken.c() : null;
            Token token = tokenWithError.data;
            LoginResult response = new LoginResult();
            response.setSuccess(token != null && member != null);
            if (token != null) {
                response.setAccessToken(token.getValue());
            }
            new BarcodeLogin.LoginResponseHandler().onLoginResult(login, response, member, null);
            return kotlin.Unit.INSTANCE;
        });
    }
}
