package app.main.android.base.feature.auth;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.ErrorHandler;
import app.dialog.ProgressDialogFragment;
import app.model2.BaseRecord;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetUuCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenLoginResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import request.CreditCardChargeRequester;
import util.ActivityStateChecker;

/**
 * The member's sign-in of the older member-ID charge setting at the app's server (coop login with member ID and
 * password), then the member's card of the card (params: label = Edy number, name = IDm) asked with the member's
 * token: the screen's callback hears the card with the token (cardToken: access token, cardLabel: its secret,
 * cardKind: its key version), or a refused password (after its error dialog).
 */
public final class UuCardAuth {
    private UuCardAuth() {
    }

    /** The screen the sign-in runs for. */
    public enum AuthScreen {
        CHARGE_CONFIG
    }

    /** The outcome of the sign-in and of the member's cards asked with it. */
    public interface Callback {
        void onUuCardInfo(FragmentActivity activity, ChargeGetUuCardInfoResultBean resultBean, String cardToken,
                String cardLabel, int cardKind, String info, String detail, boolean retry);

        void onReset(FragmentActivity activity);

        void onDismissed(FragmentActivity activity, ApiAsyncTask<?, ?> apiCall);

        void onAuthFailed(FragmentActivity activity);

        void onCardTokenList(FragmentActivity activity, ChargeGetCardTokenListResultBean resultBean, String authToken,
                String authExtra, long tokenTimestamp, String info, String detail, boolean retry, String authSession);
    }

    public static void startUuAuth(final FragmentActivity activity, final BaseRecord params, String loginId, String password,
            AuthScreen screen, final Callback callback) {
        ErrorHandler.showBlockingProgress(activity);
        final WeakReference<FragmentActivity> ref = new WeakReference<>(activity);
        final Context context = activity.getApplicationContext();
        CreditCardChargeRequester.requestLogin(context, loginId, password, new ApiAsyncTask.ApiAsyncTaskCallbacks() {
            @Override
            public void onStart(Context c, ApiRequest request, ApiAsyncTask task) {
            }

            @Override
            public void onSuccess(ApiResponse response, Context c, ApiRequest request) {
                final CoopRakutenLoginResultBean login = (CoopRakutenLoginResultBean) response;
                ChargeGetUuCardInfoRequestBean bean = new ChargeGetUuCardInfoRequestBean(context, params.getIdm(), params.getEdyNo());
                bean.setAccessToken(login.getAccessToken());
                bean.setTokenSecret(login.getTokenSecret());
                bean.setKeyVer(login.getKeyVer());
                new ApiAsyncTask<>(context, bean, new ApiTransformer<ChargeGetUuCardInfoRequestBean, ChargeGetUuCardInfoResultBean>(),
                        new ChargeGetUuCardInfoResultBean(), new ApiAsyncTask.ApiAsyncTaskCallbacks() {
                            @Override
                            public void onStart(Context c2, ApiRequest r, ApiAsyncTask task) {
                            }

                            @Override
                            public void onSuccess(ApiResponse card, Context c2, ApiRequest r) {
                                FragmentActivity current = ref.get();
                                if (!ActivityStateChecker.isInvalid(current)) {
                                    callback.onUuCardInfo(current, (ChargeGetUuCardInfoResultBean) card, login.getAccessToken(),
                                            login.getTokenSecret(), login.getKeyVer(), null, null, false);
                                }
                            }

                            @Override
                            public void onFailure(ApiResponse card, Context c2, ApiRequest r) {
                                fail(ref.get(), card, callback, false);
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            @Override
            public void onFailure(ApiResponse response, Context c, ApiRequest request) {
                fail(ref.get(), response, callback, true);
            }
        });
    }

    /** A failed step: its error shown; a refused sign-in also tells the screen (it clears the password). */
    static void fail(FragmentActivity activity, ApiResponse response, Callback callback, boolean signIn) {
        if (ActivityStateChecker.isInvalid(activity)) {
            return;
        }
        ProgressDialogFragment.dismissIfShowing(activity);
        ErrorHandler.showErrorWithDialog(activity,
                (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response, null, null);
        if (signIn) {
            callback.onAuthFailed(activity);
        }
    }
}
