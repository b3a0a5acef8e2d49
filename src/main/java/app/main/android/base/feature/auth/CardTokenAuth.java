/*
 * Signs the member in with member ID and password, then uses the access token from that sign-in to
 * request the token list for the card in params, and hands the list to the screen's callback. A
 * blocking progress is shown first. The activity is held weakly, and each result drops out if the
 * screen is no longer valid. A refused sign-in shows an ID/password error dialog and calls
 * onAuthFailed. A failed list request goes through UuCardAuth.fail, which does not call
 * onAuthFailed.
 */
package app.main.android.base.feature.auth;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.ErrorHandler;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.edy.request.BankChargeRequester;
import app.model2.BaseRecord;
import auth.TokenResult;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import params.DialogParams;
import requester.CreditCardChargeRequester;
import util.ActivityStateChecker;

/**
 * The member's sign-in of the older member-ID charge setting with member ID and password (the sign-in service's
 * password grant), then the member's cards for the card (params: label = Edy number, name = IDm): the screen's
 * callback hears the cards with the member's token (authToken) and the member ID (authSession), or a refused ID
 * or password (after its dialog).
 */
public final class CardTokenAuth {
    private CardTokenAuth() {
    }

    public static void startCardTokenAuth(FragmentActivity activity, final BaseRecord params, final String loginId,
            String password, UuCardAuth.AuthScreen screen, final UuCardAuth.Callback callback) {
        ErrorHandler.showBlockingProgress(activity);
        // Each callback re-reads this reference, so a finished screen gets no callback or dialog.
        final WeakReference<FragmentActivity> ref = new WeakReference<>(activity);
        // Both requests run on the application context, not the activity.
        final Context context = activity.getApplicationContext();
        CreditCardChargeRequester.request(context, loginId, password, new ApiAsyncTask.ApiAsyncTaskCallbacks() {
            @Override
            public void onStart(Context c, ApiRequest request, ApiAsyncTask task) {
            }

            @Override
            public void onSuccess(ApiResponse response, Context c, ApiRequest request) {
                // The token is captured here for both the list request and the callback.
                final String token = ((TokenResult) response).getAccessToken();
                // The list request starts only after the sign-in succeeds, because it needs the
                // token as an argument.
                BankChargeRequester.requestCardTokenList(context, new ApiAsyncTask.ApiAsyncTaskCallbacks() {
                    @Override
                    public void onStart(Context c2, ApiRequest r, ApiAsyncTask task) {
                    }

                    @Override
                    public void onSuccess(ApiResponse list, Context c2, ApiRequest r) {
                        FragmentActivity current = ref.get();
                        if (!ActivityStateChecker.isInvalid(current)) {
                            // The callback gets authExtra, info and detail as null, retry as
                            // false, the time the list arrived as tokenTimestamp, and the typed
                            // login ID as authSession.
                            callback.onCardTokenList(current, (ChargeGetCardTokenListResultBean) list, token, null,
                                    System.currentTimeMillis(), null, null, false, loginId);
                        }
                    }

                    @Override
                    public void onFailure(ApiResponse list, Context c2, ApiRequest r) {
                        // Passing false means onAuthFailed is not called for a failed list
                        // request.
                        UuCardAuth.fail(ref.get(), list, callback, false);
                    }
                }, params.getEdyNo(), params.getIdm(), token, null, "0");
            }

            @Override
            public void onFailure(ApiResponse response, Context c, ApiRequest request) {
                FragmentActivity current = ref.get();
                // This returns before touching any dialogs, so nothing is shown on a gone screen.
                if (ActivityStateChecker.isInvalid(current)) {
                    return;
                }
                // The progress is dismissed before the alert is shown, so the alert is not
                // covered.
                ProgressDialogFragment.dismissIfShowing(current);
                DialogParams dialog = new DialogParams();
                dialog.message = current.getString(R.string.blDialogIdPwErrorMessage);
                dialog.positiveLabel = current.getString(R.string.ok_button);
                StandardAlertDialogFragment.showDialog(current, dialog);
                callback.onAuthFailed(current);
            }
        });
    }
}
