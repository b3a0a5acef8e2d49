/*
 * Runs a two-step 3-D Secure charge over the network. startAuth fills an auth request from the
 * record, charge setting, amounts and optional AuthenticationException values, then sends it on a
 * background AsyncTask that replies to AuthCallback. On success AuthCallback notifies the
 * AuthListener and then either opens ThreeDSBrowser with the ACS URL and a pareq/md post body or
 * reports a non-3DS result. On failure it picks a dialog by server error code. verify sends a
 * pareq/md pair the same way, and VerifyCallback forwards the outcome. Both callbacks hold the
 * activity weakly and drop replies once it is gone.
 */
package threeds.charge;

import app.dialog.StandardAlertDialogFragment;
import params.ThreeDSParams;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import params.DialogParams;
import app.dialog2.DialogButtonClickAdapter;
import app.model2.BaseRecord;
import app.model2.ExtendedRecord;
import app.crash.ErrorReporter;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import payment.model.AuthenticationException;
import payment.model.ChargeSetting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeCall3dsAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeCall3dsVerifyRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsVerifyResultBean;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.threedsec.ThreeDSBrowser;

public final class ThreeDsChargeFlow {

    /**
     * [3DS対応用]チャージ設定済み通報実行
     * @param activity activity
     * @param charge setting for charge
     * @param chargeAmount charge amount
     * @param paymentInfo payment info
     * @param createCardNumber create card number
     * @param listener auth listener
     * @param authenticationException authentication exception
     */
    public static void startAuth(FragmentActivity activity, AuthListener listener,
                                 int chargeAmount, boolean isPassLess,
                                 int paymentInfo, String createCardNumber,
                                 ChargeSetting charge, ExtendedRecord record,
                                 int limitChargeAmount,
                                 AuthenticationException authenticationException) {
        // The callback keeps the activity only through a WeakReference; it uses the listener and
        // record later, when the response arrives on the callback side.
        final AuthCallback authCallback = new AuthCallback(activity, listener, record);
        // A null argument is replaced by a fresh instance so the three setters below can read its
        // fields without null checks; in that case they get whatever the default constructor
        // leaves in them.
        if (authenticationException == null) {
            authenticationException = new AuthenticationException();
        }
        ChargeCall3dsAuthRequestBean authRequestBean = new ChargeCall3dsAuthRequestBean(
                activity,
                record.name, record.label,
                charge, chargeAmount, paymentInfo, createCardNumber);

        authRequestBean.setPassLess(isPassLess);
        authRequestBean.setLimitChargeAmount(limitChargeAmount);
        authRequestBean.setRakutenPointRank(authenticationException.rakutenPointRank);
        authRequestBean.setIdToken(authenticationException.idToken);
        authRequestBean.setRaCookie(authenticationException.raCookie);
        // getLanguage gives the bare language code of the default locale, for example "ja" for a
        // Japanese locale, not a full tag such as "ja-JP".
        authRequestBean.setLanguage(Locale.getDefault().getLanguage());
        authRequestBean.setTimezone(EnvironmentUtil.getTimezoneOffsetMinutes());

        // Runs on the shared THREAD_POOL_EXECUTOR instead of AsyncTask's serial default, so
        // startAuth returns at once and the result comes back only through authCallback.
        new ApiAsyncTask<>(
                activity, authRequestBean, new ApiTransformer(), new ChargeCall3dsAuthResultBean(), authCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // The keyboard is hidden after the request has started; with no focused view there is no
        // window token to use, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if ( inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * [3DS対応用]チャージ設定受信処理
     * 成功時：3DS認証画面へ遷移
     * 失敗時：別画面・ダイアログ表示
     */
    public static final class AuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * This is the ExtendedRecord given to startAuth, kept as a BaseRecord; its count later
         * becomes the request code for ThreeDSBrowser.
         */
        public final BaseRecord paymentInfo;
        public final WeakReference<FragmentActivity> activityRef;
        public final AuthListener listener;

        public AuthCallback(FragmentActivity activity, AuthListener listener, ExtendedRecord record) {
            super();
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
            this.paymentInfo = record;
        }

        @Override
        public void onStart(Context ctx, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context ctx, ApiRequest request) {
            // The cast relies on the task returning the ChargeCall3dsAuthResultBean it was given;
            // any other type throws ClassCastException.
            ChargeCall3dsAuthResultBean response = (ChargeCall3dsAuthResultBean) apiResponse;
            FragmentActivity activity = activityRef.get();
            // When the activity has been collected or NfcUtils.isActivityGone reports it, the
            // failure is dropped with no listener call and no dialog.
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ErrorHandler.ErrorAction errAction = ErrorHandler.resolveErrorAction(response);
            // The listener hears about ERROR_DIALOG before any code-specific dialog below, so it
            // is notified even when one of those dialogs replaces the generic error display.
            if (errAction == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                listener.onErrorDialog();
            }
            // A response without an error code skips the switch and goes straight to
            // ErrorHandler.showError.
            if (response.getErrorInfo().getErrorCode() != null) {
                final DucServerError.ErrorCode errorCode =
                        DucServerError.ErrorCode.getEnumOf(response.getErrorInfo().getErrorCode());
                DialogParams params;
                // Each listed case shows its own dialog with showReplacing and returns, so the
                // generic ErrorHandler.showError at the end runs only for unlisted codes; for
                // example ICHIMOUDAJIN_3DS_DENY_IP_ERROR shows the server's message with a
                // positive button wired to ShowRetryDialog.
                switch (errorCode) {
                    case ICHIMOUDAJIN_3DS_DENY_IP_ERROR:
                        params = new DialogParams();
                        params.title = activity.getString(2131755719);
                        params.message = response.getErrorInfo().getErrorMessage();
                        params.positiveLabel = activity.getString(2131755717);
                        params.positiveListener = new DialogButtonClickAdapter<>(new ShowRetryDialog());
                        params.negativeLabel = activity.getString(2131755312);
                        StandardAlertDialogFragment.showReplacing(activity, params);
                        return;

                    // These two codes share one dialog that shows the server message; its positive
                    // button is wired to ShowErrorDialog.
                    case ICHIMOUDAJIN_3DS_DENY_GENERAL_ERROR:
                    case ICHIMOUDAJIN_3DS_DENY_THRESHOLD_ERROR:
                        params = new DialogParams();
                        params.title = activity.getString(2131755719);
                        params.message = response.getErrorInfo().getErrorMessage();
                        params.positiveLabel = activity.getString(2131755718);
                        params.positiveListener = new DialogButtonClickAdapter<>(new ShowErrorDialog());
                        params.negativeLabel = activity.getString(2131755312);
                        StandardAlertDialogFragment.showReplacing(activity, params);
                        return;

                    // These five codes get a dialog with the server message and only a negative
                    // button, so the user can do nothing but dismiss it.
                    case ICHIMOUDAJIN_3DS_DENY_MULTIPLE_CARD_ERROR:
                    case ICHIMOUDAJIN_3DS_DENY_MULTIPLE_DEVICE_ID_ERROR:
                    case ICHIMOUDAJIN_3DS_DENY_MEMBER_INFO_ERROR:
                    case ICHIMOUDAJIN_3DS_DENY_MULTIPLE_EASY_ID_ERROR:
                    case ICHIMOUDAJIN_3DS_DENY_MULTIPLE_EDY_ERROR:
                        params = new DialogParams();
                        params.title = activity.getString(2131755719);
                        params.message = response.getErrorInfo().getErrorMessage();
                        params.negativeLabel = activity.getString(2131755312);
                        StandardAlertDialogFragment.showReplacing(activity, params);
                        return;

                    // Unlike the other cases, both the title and the message come from local
                    // string resources, and the server's error message is not shown; the positive
                    // button is wired to ShowNoticeDialog.
                    case FRAUD_API_PGW_VERITRANS_3DS_STOP_BUSINESS:
                        params = new DialogParams();
                        params.title = activity.getString(2131755761);
                        params.message = activity.getString(2131755759);
                        params.positiveLabel = activity.getString(2131755624);
                        params.positiveListener =  new DialogButtonClickAdapter<>(new ShowNoticeDialog());
                        params.negativeLabel = activity.getString(2131755312);
                        StandardAlertDialogFragment.showReplacing(activity, params);
                        return;
                    default:
                        break;
                }
            }
            // Reached for a null error code or an error code not handled above.
            ErrorHandler.showError(activity, response, errAction);
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context ctx, ApiRequest request) {
            ChargeCall3dsAuthResultBean response = (ChargeCall3dsAuthResultBean) apiResponse;
            FragmentActivity activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // The listener gets every successful response before the branch, so it is called even
            // when the auth result turns out to be unexpected.
            listener.onAuthReceived(response);

            switch (response.getAuthResult()) {
                case THREE_DS_TARGET: {
                    // 3Dsセキュア認証対象
                    String acsUrl = response.getAcsUrl();
                    // The pareq and md values are sent on to the ACS page as its post body, and
                    // termUrl becomes the page's return URL.
                    String pareq = response.getPareq();
                    String md = response.getMd();
                    String termUrl = response.getTermUrl();

                    ThreeDSParams.Transition params = new ThreeDSParams.Transition();
                    params.url = acsUrl;
                    params.cardHandle = paymentInfo;

                    // The builder is used only to encode pareq and md. For an ACS URL with no
                    // query, pareq "a b" and md "x" give "pareq=a%20b&md=x". If the ACS URL
                    // already has a query, that query is kept at the front. params.url itself
                    // stays the bare ACS URL.
                    Uri.Builder builder = Uri.parse(params.url).buildUpon();
                    builder.appendQueryParameter("pareq", pareq);
                    builder.appendQueryParameter("md", md);
                    String query = builder.build().getEncodedQuery();
                    params.postData = query;

                    params.returnUrl = termUrl;
                    Intent intent = new Intent(activity, ThreeDSBrowser.class);
                    intent.putExtra("TRANSITION_PARAMETER", params);
                    // The record's count is the request code, so the calling activity sees that
                    // same number in onActivityResult for the browser's result.
                    activity.startActivityForResult(intent, params.cardHandle.count);
                    break;
                }
                // No browser is opened here; this branch hands the response to the listener
                // instead.
                case NOT_3DS_TARGET:
                    // 3Dsセキュア認証対象外
                    listener.onNoThreeDs(response);
                    break;
                // Any other auth result is only reported to ErrorReporter; the user sees nothing,
                // and the listener has already had onAuthReceived.
                default:
                    ErrorReporter.getInstance().report(new UnexpectedCaseException());
                    break;
            }
        }
    }

    /**
     * [3DS対応用]チャージ実行処理
     * @param activity activity
     * @param scanData scan data
     * @param params params
     * @param paymentData payment data
     * @param listener verify listener
     */
    public static void verify(FragmentActivity activity, ExtendedRecord scanData, VerifyParams params, ChargeSetting paymentData, VerifyListener listener) {
        // This follows the same pattern as startAuth: the weakly held callback receives the reply
        // on the callback side, and verify returns as soon as the task is queued.
        VerifyCallback verifyCallback = new VerifyCallback(activity, listener);

        // The request takes name and label from scanData and the pareq/md pair from params; unlike
        // the auth request, no extra fields are set on it.
        ChargeCall3dsVerifyRequestBean verifyRequest = new ChargeCall3dsVerifyRequestBean(
                activity, scanData.name, scanData.label,
                paymentData, params.pareq, params.md);

        new ApiAsyncTask<>(activity, verifyRequest,
                new ApiTransformer<>(),
                new ChargeCall3dsVerifyResultBean(),
                verifyCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * [3DS対応用]チャージ受信処理
     * 失敗時：別画面・ダイアログ表示
     */
    public final static class VerifyCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<FragmentActivity> activityRef;
        public final VerifyListener listener;

        public VerifyCallback(FragmentActivity activity, VerifyListener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void onStart(Context ctx, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context ctx, ApiRequest request) {
            // This mirrors AuthCallback's failure handling but has no code-specific dialogs, so
            // every error goes through ErrorHandler.showError.
            ChargeCall3dsVerifyResultBean response = (ChargeCall3dsVerifyResultBean) apiResponse;
            FragmentActivity activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ErrorHandler.ErrorAction errAction = ErrorHandler.resolveErrorAction(response);
            if (errAction == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                listener.onErrorDialog();
            }
            ErrorHandler.showError(activity, response, errAction);
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context ctx, ApiRequest request) {
            ChargeCall3dsVerifyResultBean response = (ChargeCall3dsVerifyResultBean) apiResponse;
            FragmentActivity activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // The response is passed on without being inspected; judging success or failure of the
            // charge is left to the listener.
            listener.onVerifyReceived(response);
        }
    }

    /**
     * For a non-3DS response, onAuthReceived and then onNoThreeDs are called with the same object;
     * onErrorDialog comes only from the failure path when the action is ERROR_DIALOG.
     */
    public interface AuthListener {
        void onAuthReceived(ChargeCall3dsAuthResultBean response);
        void onErrorDialog();
        void onNoThreeDs(ChargeCall3dsAuthResultBean response);
    }

    /**
     * onErrorDialog is called before ErrorHandler.showError, and only when the resolved action is
     * ERROR_DIALOG.
     */
    public interface VerifyListener {
        void onVerifyReceived(ChargeCall3dsVerifyResultBean response);
        void onErrorDialog();
    }
}
