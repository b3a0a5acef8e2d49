/*
 * Checks the server's answer on whether the signed-in member matches the phone's card, then
 * continues or stops the member-ID input screen's sign-in. The screen is held weakly, and each
 * callback returns early when it is gone or invalid.
 */
package login;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.error.DucErrorHandler;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CheckLoginIdAndRspIdResultBean;
import jp.belvevio.edyapp.android.view.top.SsoRakutenIdInput;
import util.ActivityStateChecker;
import util.ProgressDialogs;

/**
 * After a member-ID sign-in, the server's answer whether the phone's card belongs to the signed-in
 * member: on the member's My Page or on none yet, the sign-in goes on; on another member's page the
 * screen shows its My Page error.
 */
public class LoginResultHandler implements ApiAsyncTask.Callback {
    /**
     * Held weakly, so the pending request does not keep the screen reachable.
     */
    private final WeakReference<SsoRakutenIdInput> inputRef;
    private final String loginId;
    private final String password;
    private final String accessToken;

    public LoginResultHandler(SsoRakutenIdInput input, String loginId, String password, String accessToken) {
        this.inputRef = new WeakReference<>(input);
        this.loginId = loginId;
        this.password = password;
        this.accessToken = accessToken;
    }

    @Override
    public void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
    }

    @Override
    public void onSuccess(ApiResponse result, Context context, ApiRequest request) {
        SsoRakutenIdInput input = inputRef.get();
        if (ActivityStateChecker.isInvalid(input)) {
            return;
        }
        // Stored before either branch below, so the error path also gets them.
        input.pendingState.loginId = loginId;
        input.pendingState.password = password;
        SsoRakutenIdInput.AccountCallback callback = new SsoRakutenIdInput.AccountCallback(input);
        // The result must be a CheckLoginIdAndRspIdResultBean, or the cast throws. Only exactly
        // "2" means a mismatch; null or any other value passes the access token on.
        if ("2".equals(((CheckLoginIdAndRspIdResultBean) result).isMatch())) {
            callback.onError();
        } else {
            callback.onKeyReceived(accessToken);
        }
    }

    @Override
    public void onFailure(ApiResponse result, Context context, ApiRequest request) {
        SsoRakutenIdInput input = inputRef.get();
        if (ActivityStateChecker.isInvalid(input)) {
            return;
        }
        // The progress dialog is closed before the error handler takes the response.
        ProgressDialogs.dismiss(input);
        DucErrorHandler.handle(input, (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) result, null);
    }
}
