package deposit;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.edy.request.MemberServiceRequests;
import authrequest.AuthRequestInfo;
import charge.ChargeLimits;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean;
import jp.belvevio.edyapp.android.logic.online.EdyOnlineShowProcess;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;

/**
 * A move after the member's password (other than the deposit): the password is checked at the
 * server, then the amount moves the given way under the token the check gave; the outcome goes to
 * the {@link AuthRequestInfo.Listener}.
 */
public final class AuthRequestDispatcher {

    private AuthRequestDispatcher() {
    }

    /**
     * @param mode       not used by the move (one kind of move a direction)
     * @param timeout    not used by the move
     * @param sessionKey the member's sign-in cookie, sent with the move
     * @param amount     the amount moved
     * @param pointCode  not used by the move
     */
    public static void sendRequest(final FragmentActivity activity, final AuthRequestInfo.Listener listener,
            final String edyNo, final String idm, final RppUpDownInput.Direction direction, String mode, int timeout,
            final String sessionKey, String password, final long amount, String pointCode, final ChargeLimits limits) {
        MemberServiceRequests.authenticateMemberService(activity,
                new ApiAsyncTask.ApiAsyncTaskCallbacks<MemberServiceAuthRequestBean, MemberServiceAuthResultBean>() {
                    @Override
                    public void onStart(Context context, MemberServiceAuthRequestBean request,
                            ApiAsyncTask<MemberServiceAuthRequestBean, MemberServiceAuthResultBean> task) {
                    }

                    @Override
                    public void onSuccess(MemberServiceAuthResultBean result, Context context, MemberServiceAuthRequestBean request) {
                        // the chip's balance before the move is not among the screen's parameters:
                        // the chip's limits go with the move, and the chip session writes within them
                        EdyOnlineShowProcess.request(activity, listener, edyNo, idm, direction, amount, null,
                                result.getAuthToken(), sessionKey, amount, 0, limits);
                    }

                    @Override
                    public void onFailure(MemberServiceAuthResultBean result, Context context, MemberServiceAuthRequestBean request) {
                        listener.onAuthFailed(result);
                    }
                }, edyNo, idm, password);
    }
}
