package listener;

import androidx.fragment.app.FragmentActivity;

import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;

/**
 * The outcome of the member's sign-in with member ID and password that asks the member's cards
 * (request.CreditCardChargeRequester.requestCardList, through task.CreditCardChargeTask).
 */
public interface AutoChargeListener {

    /** Signed in: the member's cards, with the sign-in the list was asked with. */
    void onLoginSucceeded(FragmentActivity activity, ChargeGetCardTokenListResultBean resultBean,
            String memberId, String password, long requestTimestamp,
            String accessToken, String internalMemberId,
            boolean notOmpcRegistered, String ompcToken);

    /** The member ID or password was refused. */
    void onAuthFailed(FragmentActivity activity);

    /** Signed in, but the cards could not be asked (the error is shown). */
    void onLoginFailed(FragmentActivity activity);

    /** The request that asks the cards, as it starts. */
    void onApiCall(ApiAsyncTask apiCall);
}
