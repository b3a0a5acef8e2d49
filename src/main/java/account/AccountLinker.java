package account;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.Collections;
import java.util.List;

import app.auth3.UserAuthorizationViewModel;
import app.edy.request.PointLinkRakutenRequests;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RaeGetPointAccountInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import r10.one.auth.Token;
import r10.one.auth.idtoken.IDToken;

/**
 * Links the card's Rakuten points to the signed-in member's account at the service
 * (point_link_rakuten_sp, with the member's ID token and session token): the callback hears that the
 * link runs, then of the link (with the member's session token; there is no mobile token) or of its
 * refusal (a request that never reached the service is a network error).
 */
public final class AccountLinker {
    private AccountLinker() {
    }

    /** Told what came of the link. */
    public interface Callback {
        void onRetryRequired();

        void onNetworkError(ApiResponse error);

        void onServerError(ApiResponse error);

        void onLinkSuccess(String rakutenId, String memberId, List<RaeGetPointAccountInfoResultBean.RdcTokenInfo> tokenInfoList,
                String rakutenAccessToken, String rakutenMobileAccessToken);
    }

    /** Links the card (rakutenId = its Edy number, memberId = its IDm) to the member account accountId. */
    public static void link(FragmentActivity activity, final String rakutenId, final String memberId, String sessionId,
            String transactionId, String accountId, final Callback callback, boolean silent) {
        callback.onRetryRequired();
        final Context context = activity.getApplicationContext();
        final UserAuthorizationViewModel viewModel = new ViewModelProvider(activity).get(UserAuthorizationViewModel.class);
        viewModel.fetchToken(tokenWithError -> {
            IDToken idToken = viewModel.currentIdToken();
            final Token token = tokenWithError.data;
            final String exchangeToken = token != null ? token.getValue() : null;
            final String idTokenText = idToken != null ? idToken.toString() : null;
            PointLinkRakutenRequests.linkRakutenSp(context, new ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, edy.net.request.ApiResponse>() {
                @Override
                public void onStart(Context c, ApiRequest request, ApiAsyncTask task) {
                }

                @Override
                public void onSuccess(edy.net.request.ApiResponse result, Context c, ApiRequest request) {
                    callback.onLinkSuccess(rakutenId, memberId, Collections.<RaeGetPointAccountInfoResultBean.RdcTokenInfo>emptyList(),
                            exchangeToken, null);
                }

                @Override
                public void onFailure(edy.net.request.ApiResponse result, Context c, ApiRequest request) {
                    if (result.getCommunicateErrorKind() == ApiRequestExecutor.ErrorKind.NETWORK_ERROR) {
                        callback.onNetworkError((ApiResponse) result);
                    } else {
                        callback.onServerError((ApiResponse) result);
                    }
                }
            }, rakutenId, memberId, idTokenText, exchangeToken);
            return kotlin.Unit.INSTANCE;
        });
    }
}
