/*
 * Requests the available charge methods and turns the response into either an immediate success
 * callback or a dialog that the user must answer first. loadChargeMethods sends the request with
 * ChargeSetting.ALL_CHARGE_INFO and hands the response to ChargeMethodResponseHandler, which holds
 * the activity weakly. On success, a reset card charge setting or a bank warning shows a dialog.
 * That dialog's listener later either forwards the same result to
 * ChargeMethodCallback.onChargeMethodResult or opens bank account setup. Otherwise the result is
 * forwarded at once, and failures go to handleChargeMethodError.
 */
package app.charge2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import app.edy.request.BankChargeRequester;
import app.error.DucErrorHandler;
import app.model2.BaseRecord;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
// DucResultBean is the gateway ApiResponse, named in full below (edy.net.request.ApiResponse is imported)
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import payment.model.ChargeSetting;
import params.ConfirmDialogParams;
import params.DialogParams;
import charge.state.ChargeState;

/**
 * チャージ方法取得処理を共通化。
 */
public final class ChargeMethodHelper {

    /**
     * チャージ方法取得処理を送信する
     */
    public static void loadChargeMethods(
            FragmentActivity activity, BaseRecord transition, ChargeMethodCallback callback) {
        // The handler keeps its own weak reference to the activity, plus the transition and the
        // callback.
        ChargeMethodResponseHandler handler = new ChargeMethodResponseHandler(activity, transition, callback);

        // Asks for all charge info; the two trailing arguments are left null.
        BankChargeRequester.requestChargeMethod(activity, handler,
                transition.getLabel(), transition.name, ChargeSetting.ALL_CHARGE_INFO,null,null);

    }


    /**
     * Response用ハンドラ
     */
    public static final class ChargeMethodResponseHandler
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * Weak so a slow response does not hold the activity; each callback returns early once it
         * is gone.
         */
        private final WeakReference<FragmentActivity> activityRef;
        private final BaseRecord transition;
        private final ChargeMethodCallback callback;

        public ChargeMethodResponseHandler(FragmentActivity activity, BaseRecord transition, ChargeMethodCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.transition = transition;
            this.callback = callback;
        }

        @Override
        public void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask callerTask) {
            FragmentActivity activity = this.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            if (callback == null) {
                return;
            }
            callback.onChargeMethodRequestError(activity, callerTask);
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ChargeGetChargeMethodResultBean result = (ChargeGetChargeMethodResultBean) apiResponse;
            FragmentActivity activity = this.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Whichever dialog branch runs fills this one DialogParams; the default branch leaves
            // it unused.
            DialogParams params = new DialogParams();
            // チャージ設定がリセットされているか
            if (result.getUucCardChargeInfo() != null && result.getUucCardChargeInfo().isChargeSettingReset()
            ) {
                // ダイアログ
                ProgressDialogFragment.dismissIfShowing(activity);
                // A reset card charge setting takes precedence: bank info is not examined, and the
                // user must press the positive button, whose ChargeSettingResetListener then
                // forwards this same result.
                fillChargeErrorDialog(params, activity, this.callback, result);
                StandardAlertDialogFragment.showDialog(activity, params);
                return;
            }
            ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo = result.getBankChargeInfo();
            // Only the two WITHOUT_BANK_NAME types show a dialog; every other warning type is
            // treated as success.
            ChargeErrorDialogs.ChargeWarningType warningType = ChargeErrorDialogs.getChargeWarningType(bankChargeInfo);
            // 口座情報ない・利用可能ない場合
            switch (warningType) {
                // 口座未設定
                case WITHOUT_BANK_NAME_USABLE_ANOTHER_WAY:
                    // 口座登録いく
                    ProgressDialogFragment.dismissIfShowing(activity);
                    ChargeErrorDialogs.fillDefaultAlert(params, activity);
                    String title = activity.getString(2131755550);
                    String message = activity.getString(2131755547);
                    String buttonLabel = activity.getString(2131755312);
                    // The local names do not match their use: the first string is the message, the
                    // second the positive label and the third the negative label.
                    params.message = title;
                    params.positiveLabel = message;
                    params.negativeLabel = buttonLabel;
                    // The positive button opens bank account setup with the transition and this
                    // bank info; the callback is never called on this path.
                    params.positiveListener = new BankAccountSettingListener(transition, bankChargeInfo);
                    StandardAlertDialogFragment.showDialog(activity, params);
                    break;
                case WITHOUT_BANK_NAME_UNUSABLE_ANOTHER_WAY:
                    ProgressDialogFragment.dismissIfShowing(activity);
                    ChargeErrorDialogs.fillDefaultAlert(params, activity);
                    String firstText = activity.getString(2131755551);
                    String secondText = activity.getString(2131755340);
                    String thirdText = activity.getString(2131755312);
                    params.message = firstText;
                    params.positiveLabel = secondText;
                    params.negativeLabel = thirdText;
                    // Here the positive button continues as success through
                    // AnotherWayRetryListener, carrying the same result.
                    params.positiveListener = new AnotherWayRetryListener(callback, result);
                    StandardAlertDialogFragment.showDialog(activity, params);
                    break;
                default:
                    // 成功
                    callback.onChargeMethodResult(activity, result);
                    break;
            }
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ChargeGetChargeMethodResultBean result = (ChargeGetChargeMethodResultBean) apiResponse;
            FragmentActivity activity = this.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Progress is dismissed before the error dialog; the callback is not told of the
            // failure.
            ProgressDialogFragment.dismissIfShowing(activity);
            handleChargeMethodError(activity, transition, result);
        }

    }


    /**
     * 別経路登録ダイアログボタンを押した時の処理
     */
    public static final class AnotherWayRetryListener implements SerializableDialogButtonClickListener {

        private final ChargeMethodCallback callback;
        private final ChargeGetChargeMethodResultBean result;

        public AnotherWayRetryListener(ChargeMethodCallback callback, ChargeGetChargeMethodResultBean result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Shows a blocking, non-cancelable progress dialog, then reports the stored result as
            // success, just as the default branch of onSuccess does.
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(params, activity);
            params.cancelable = false;
            ProgressDialogFragment.show(activity, params);
            // 成功の場合とする
            callback.onChargeMethodResult(activity, result);
        }
    }

    /**
     * 口座設定ダイアログリスナ
     */
    public static final class BankAccountSettingListener
            implements SerializableDialogButtonClickListener {

        private final BaseRecord transition;
        /**
         * Bank info from the response that raised the dialog, passed on to the setup screen.
         */
        private final ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;

        public BankAccountSettingListener(
                BaseRecord transition, ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo) {
            this.transition = transition;
            this.bankChargeInfo = bankChargeInfo;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Builds a fresh bank charge state. Transition fields are copied from the stored
            // record and the response's bank info is attached. The state starts unconfirmed with
            // the bank name cleared, and then the bank account setup screen opens.
            ChargeState.BankChargeState state = new ChargeState.BankChargeState();
            BaseRecord.copyFrom(this.transition, state);
            state.bankChargeInfo = this.bankChargeInfo;
            state.confirmed = false;
            state.bankName = "";
            ChargeConfigBankAccountInfo.start(activity, state);
        }
    }

    /**
     * ダイアログボタンを押した時の処理
     */
    public static final class ChargeSettingResetListener implements SerializableDialogButtonClickListener {

        private final ChargeMethodCallback callback;
        private final ChargeGetChargeMethodResultBean result;

        public ChargeSettingResetListener(ChargeMethodCallback callback, ChargeGetChargeMethodResultBean result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Same steps as AnotherWayRetryListener: blocking progress first, then the stored
            // result is forwarded as success.
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(params, activity);
            params.cancelable = false;
            ProgressDialogFragment.show(activity, params);
            // 成功の場合とする
            callback.onChargeMethodResult(activity, result);
        }
    }

    /**
     * コールバック
     */
    public interface ChargeMethodCallback {
        /**
         * チャージ取得成功時
         */
        void onChargeMethodResult(FragmentActivity activity, ChargeGetChargeMethodResultBean result);

        /**
         * リクエスト失敗時
         */
        void onChargeMethodRequestError(FragmentActivity activity, ApiAsyncTask<?, ?> task);
    }


    /**
     * エラーダイアログを表示する
     */
    public static void handleChargeMethodError(
            FragmentActivity activity, BaseRecord transition, ChargeGetChargeMethodResultBean result) {

        // When result or its error info is null, the code stays "" and matches neither literal
        // below, so DucErrorHandler handles it.
        String errorCode = "";
        jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo errorInfo = result == null ? null : result.getErrorInfo();
        if (errorInfo != null) {
            errorCode = errorInfo.getErrorCode();
        }
        // エラーコードで個別対応の必要があるか
        if ("10700002001".equals(errorCode) || "10700002003".equals(errorCode)) {
            // Two codes share the charge error dialog with ChargeSetting.NONE; every other code
            // goes to DucErrorHandler.
            DialogParams params = new DialogParams();
            ChargeErrorDialogs.fillChargeErrorDialog(params, activity.getApplicationContext(), transition, ChargeSetting.NONE);
            StandardAlertDialogFragment.showDialog(activity, params);
        } else {
            DucErrorHandler.handleError(activity, result, null);
        }
    }

    /**
     * エラーダイアログの出力パラメータを設定する
     */
    public static void fillChargeErrorDialog(
            DialogParams params, FragmentActivity activity, ChargeMethodCallback callback, ChargeGetChargeMethodResultBean result) {
        // Only fills params, and the caller shows the dialog. The positive button forwards result
        // to callback through ChargeSettingResetListener, and no negative label is set here.
        ChargeSettingResetListener listener = new ChargeSettingResetListener(callback, result);

        String firstText = activity.getString(2131755561);
        String secondText = activity.getString(2131755573);
        params.showIcon = true;
        // Uses the platform alert icon, with showIcon turned on.
        params.icon = android.R.drawable.ic_dialog_alert;
        params.title = activity.getString(2131755574);
        params.message = firstText;
        params.positiveLabel = secondText;
        params.positiveListener = listener;

    }
}
