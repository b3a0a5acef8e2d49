/*
 * Carries a card charge from 3-D Secure through the server start request and the NFC card session.
 * ThreeDsAuthListener and ThreeDsVerifyListener receive ThreeDsChargeFlow results and call
 * submitCharge with an order id. submitCharge sends the start-charge request, whose
 * ChargeStartListener opens a reader session with the returned FSS URL. FssListener handles the
 * reader events and either hands off to ChargeResultHandler.showCompletion or shows an error and
 * re-enables the charge button. All listeners share one mutable ChargeParams, and each casts its
 * target to CardRakutenIdCharge.ChargeErrorHandler.
 */
package app.charge2;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.analytics.params.Analytics;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.dialog.ReadCardDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import params.DialogParams;
import app.edy.errors.ApplicationShareInfo;
import app.edy.request.UucChargeRequester;
import app.error.DucErrorHandler;
import app.model2.ExtendedRecord;
import app.nfc2.NfcReadCallback;
import app.nfc3.NfcHelper;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartUucChargeRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsVerifyResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartUucChargeResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeAuthMethod;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import payment.model.ChargeLimit;
import payment.model.ChargeSetting;
import app.model4.ChargeRequest;
import review.ReviewPrompt;
import threeds.charge.ThreeDsChargeFlow;

public final class ChargeSubmitter {

    /**
     * 直接チャージを登録する。
     * @param p チャージパラメータ
     * @param orderId オーダーID
     */
    public static void submitCharge(ChargeParams p, String orderId) {
        final String cardNo = p.edyNo;
        // Card details come from the shared ApplicationShareInfo entry keyed by the Edy number, so
        // that entry must exist before submitting.
        final CardDetails cardDetails = ApplicationShareInfo.getInstance().getEntry(cardNo).details;
        // The token sent to the server is the card details' issuerId, not p.cardToken; p.cardToken
        // is used later when the reader session is created.
        final String selectedCardToken = cardDetails.issuerId;
        final String trackingId = p.trackingId;
        final ChargeRequest charge = p.chargeRequest;
        // The limits come from the cached card details: chargeLimit becomes the charge maximum and
        // retentionLimit becomes the balance maximum.
        final ChargeLimit chargeLimit = new ChargeLimit();
        chargeLimit.setChargeMaximum(cardDetails.chargeLimit);
        chargeLimit.setMaximum(cardDetails.retentionLimit);
        // limitChargeAmount and trackingId are read from the params at call time, so the values
        // written by onAuthReceived are the ones sent; executionId is sent as its decimal string.
        UucChargeRequester.requestUucCharge(p.contextRef.get(), new ChargeStartListener(p), cardNo,
                selectedCardToken, chargeLimit, p.amount, false, cardDetails.recordIndex, charge.idToken, charge.token,
                charge.raCookie, String.valueOf(cardDetails.executionId), p.limitChargeAmount, orderId, trackingId);
    }

    /**
     * チャージ処理で共通に必要とするパラメータ。
     */
    public static final class ChargeParams {
        /** アクティビティへの参照 */
        public WeakReference<Context> contextRef;
        /** カードのEdyNo */
        public String edyNo;
        /** チャージに使うクレジットカードのトークン */
        public String cardToken;
        /** チャージ額 */
        public int amount;
        /** チャージ利用制限上限の値 */
        public int limitChargeAmount;
        /** チャージ制御トラッキングID */
        public String trackingId;
        /** チャージ設定要求 */
        public ChargeRequest chargeRequest;
        /** チャージ操作対象 */
        public ChargeTarget target;
    }

    /**
     * Marker type with no members. Every listener in this class casts it to
     * CardRakutenIdCharge.ChargeErrorHandler, so any other implementation fails with
     * ClassCastException on first use.
     */
    public interface ChargeTarget {
    }

    /**
     * 3Dセキュア認証のコールバック。
     */
    public static final class ThreeDsAuthListener implements ThreeDsChargeFlow.AuthListener {

        /**
         * The same instance is shared with the later listeners, so fields written here are seen by
         * submitCharge and FssListener.
         */
        public final ChargeParams params;

        public ThreeDsAuthListener(ChargeParams params) {
            this.params = params;
        }

        @Override
        public final void onAuthReceived(ChargeCall3dsAuthResultBean result) {
            // Only records the limit and tracking id; it submits nothing. Submission follows from
            // onNoThreeDs or from the verify listener.
            int limitChargeAmount = result.getLimitChargeAmount();
            params.limitChargeAmount = limitChargeAmount;
            params.trackingId = result.getRrsTrackingId();
            final CardRakutenIdCharge charge =
                    ((CardRakutenIdCharge.ChargeErrorHandler) params.target).chargeRef.get();
            // The params are updated even if the activity is gone; only the mirror copy in the
            // activity's model is skipped.
            if (!NfcUtils.isActivityGone(charge)) {
                charge.model.limitAmount = result.getLimitChargeAmount();
                charge.model.trackingId = result.getRrsTrackingId();
            }
        }

        @Override
        public final void onNoThreeDs(ChargeCall3dsAuthResultBean result) {
            if (NfcUtils.isActivityGone(params.contextRef.get())) {
                return; // 処理中止
            }
            // No 3-D Secure challenge is needed, so the charge is submitted at once with the order
            // id from the auth result.
            submitCharge(params, result.getOrderId());
        }

        @Override
        public final void onErrorDialog() {
            final CardRakutenIdCharge charge =
                    ((CardRakutenIdCharge.ChargeErrorHandler) params.target).chargeRef.get();
            if (!NfcUtils.isActivityGone(charge)) {
                // After an error dialog the screen returns to amount input; if the activity is
                // gone, nothing happens.
                charge.returnToChargeInput();
            }
        }
    }

    /**
     * 3Dセキュア検証のコールバック。
     */
    public static final class ThreeDsVerifyListener implements ThreeDsChargeFlow.VerifyListener {

        public final ChargeParams params;

        public ThreeDsVerifyListener(ChargeParams params) {
            this.params = params;
        }

        @Override
        public final void onVerifyReceived(ChargeCall3dsVerifyResultBean result) {
            if (NfcUtils.isActivityGone(params.contextRef.get())) {
                return; // 処理中止
            }
            // Once verification succeeds, the verify result's order id is used, because the auth
            // step did not submit.
            submitCharge(params, result.getOrderId());
        }

        @Override
        public final void onErrorDialog() {
            final CardRakutenIdCharge charge =
                    ((CardRakutenIdCharge.ChargeErrorHandler) params.target).chargeRef.get();
            if (!NfcUtils.isActivityGone(charge)) {
                charge.returnToChargeInput();
            }
        }
    }

    /**
     * チャージ開始リスナです。
     */
    public static final class ChargeStartListener implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final ChargeParams params;

        public ChargeStartListener(ChargeParams params) {
            this.params = params;
        }

        @Override
        public final void onStart(Context context, ApiRequest apiReq, ApiAsyncTask t) {
            final ChargeStartUucChargeRequestBean req = (ChargeStartUucChargeRequestBean) apiReq;
        }

        @Override
        public final void onSuccess(ApiResponse apiRes, Context context, ApiRequest apiReq) {
            final ChargeStartUucChargeResultBean res = (ChargeStartUucChargeResultBean) apiRes;
            final ChargeStartUucChargeRequestBean req = (ChargeStartUucChargeRequestBean) apiReq;
            if (NfcUtils.isActivityGone(context)) {
                return;
            }

            String fssStartUrl = res.getFssStartUrl();
            // An empty start URL ends the flow. The message depends on the returned limit: 0 or
            // below uses a fixed string, while a limit of 5000, for example, is formatted into the
            // other string.
            if (AppUtils.isEmpty(fssStartUrl)) {
                final CardRakutenIdCharge charge =
                        ((CardRakutenIdCharge.ChargeErrorHandler) params.target).chargeRef.get();
                if (NfcUtils.isActivityGone(charge)) {
                    return; // 処理中止
                }
                // 開始URLが無い場合はエラー終了。
                ProgressDialogFragment.dismissIfShowing(charge);
                // The charge button is re-enabled so the user can change the amount and retry.
                ChargeInputFragment.find(charge.getSupportFragmentManager()).updateChargeButton(true);
                final DialogParams dp = new DialogParams();
                int limitChargeAmount = res.getLimitChargeAmount();
                dp.message = limitChargeAmount <= 0 ? charge.getString(2131755543) :
                        charge.getString(2131755431, Integer.valueOf(limitChargeAmount));
                dp.positiveLabel = charge.getString(2131756174);
                StandardAlertDialogFragment.showDialog(charge, dp);
                return; // 処理中止
            }
            String sessionId = res.getFssSessionId();
            final CardRakutenIdCharge.ChargeErrorHandler target =
                    (CardRakutenIdCharge.ChargeErrorHandler) params.target; // チャージ操作対象
            final CardRakutenIdCharge charge = target.chargeRef.get();
            if (!NfcUtils.isActivityGone(charge)) {
                // The caution and the read-card dialog appear only while the activity is alive,
                // but the reader session below is started either way.
                target.resultHandler.showCaution(charge);
                ReadCardDialogFragment.show(charge, false, false);
            }
            FssListener fssCallback = new FssListener(params);
            // If start() returns false, the failure is routed through onError(null), so it gets
            // the same cleanup and error dialog as a reader error.
            if (!ClientFactory.createReader(context, fssStartUrl, fssCallback,
                    params.cardToken, params.edyNo, sessionId).start()) {
                fssCallback.onError(null);
            }
        }

        @Override
        public final void onFailure(ApiResponse apiRes, Context context, ApiRequest apiReq) {
            final ChargeStartUucChargeResultBean res = (ChargeStartUucChargeResultBean) apiRes;
            final ChargeStartUucChargeRequestBean req = (ChargeStartUucChargeRequestBean) apiReq;
            final CardRakutenIdCharge charge =
                    ((CardRakutenIdCharge.ChargeErrorHandler) params.target).chargeRef.get();
            if (NfcUtils.isActivityGone(charge)) {
                return; // 処理中止
            }

            ProgressDialogFragment.dismissIfShowing(charge);
            ChargeInputFragment.find(charge.getSupportFragmentManager()).updateChargeButton(true);
            // Assumes the failure response always carries error info; a null value would throw
            // here.
            String errCode = res.getErrorInfo().getErrorCode();
            // Two server error codes get dedicated dialogs and every other code goes to the
            // generic handler. The first dialog's negative button has a label but no listener.
            if ("10502012002".equals(errCode)) {
                Context applicationContext = charge.getApplicationContext();
                final DialogParams dp = new DialogParams();
                ErrorHandler.setErrorDialog(dp, res, applicationContext);
                dp.positiveLabel = applicationContext.getString(2131755432);
                dp.positiveListener = new CardRakutenIdCharge.ChargeErrorHandler.ShowPaymentErrorListener();
                dp.negativeLabel = applicationContext.getString(2131755687);
                StandardAlertDialogFragment.showDialog(charge, dp);
            } else if ("10700002001".equals(errCode)) {
                final DialogParams dp = new DialogParams();
                ExtendedRecord record = charge.model.entry.header;
                // The dialog text is built from the card's stored header record and the
                // credit-card charge setting.
                ChargeErrorDialogs.fillChargeErrorDialog(dp, charge.getApplicationContext(), record,
                        ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
                StandardAlertDialogFragment.showDialog(charge, dp);
            } else {
                ErrorHandler.showErrorWithDialog(charge, res, null, null);
            }
        }
    }

    /**
     * FSSコールバック。
     */
    public static final class FssListener implements NfcReadCallback {

        public final ChargeParams params;

        public FssListener(ChargeParams params) {
            this.params = params;
        }

        @Override
        public final boolean canStart() {
            // Returning false stops the reader from starting when the activity is gone; otherwise
            // reader mode is enabled first.
            final CardRakutenIdCharge charge =
                    ((CardRakutenIdCharge.ChargeErrorHandler) params.target).chargeRef.get();
            if (NfcUtils.isActivityGone(charge)) {
                return false;
            }
            NfcHelper.enableReaderMode(charge);
            return true;
        }

        @Override
        public final void onAuthSuccess() {
            final CardRakutenIdCharge.ChargeErrorHandler target =
                    (CardRakutenIdCharge.ChargeErrorHandler) params.target; // チャージ操作対象
            final CardRakutenIdCharge charge = target.chargeRef.get();
            if (NfcUtils.isActivityGone(charge)) {
                return; // 処理中止
            }
            // After the card is authenticated, the read-card prompt is replaced by the info
            // display from the result handler.
            ReadCardDialogFragment.dismissIfShowing(charge);
            target.resultHandler.showInfo(charge);
        }

        @Override
        public final void onTagDetected() {
        }

        @Override
        public final void onResultSuccess(FssGetFssResultResultBean result) {

            final ChargeTarget h = params.target; // チャージ操作対象
            final int amount = params.amount; // チャージ額
            final CardRakutenIdCharge charge = ((CardRakutenIdCharge.ChargeErrorHandler) h).chargeRef.get();
            if (NfcUtils.isActivityGone(charge)) {
                return; // 処理中止
            }

            // Reader mode is turned off through a scheduled call rather than immediately.
            NfcHelper.scheduleDisableReaderMode(charge);

            ReviewPrompt.recordCharge(charge);

            // チャージ完了のAnalyticsタグ生成
            HashMap<String, String> eventParams = new HashMap<String, String>();
            // The amount is sent as a decimal string, for example 3000 becomes "3000".
            eventParams.put("amount", Integer.toString(amount));
            HashMap<String, String> contextParams = new HashMap<String, String>();
            final ChargeInputFragment fragment = ChargeInputFragment.find(charge.getSupportFragmentManager());
            // The charge input fragment must still be attached, because its activity and view
            // model produce the authentication method tag.
            contextParams.put("authentication_method",
                    ChargeAuthMethod.create(fragment.requireActivity(), fragment.viewModel).getInputTag());
            // 生成したタグを用いてAnalyticsを送信
            Analytics.track(eventParams, "[Android_app]charge:comp", contextParams);

            final ExtendedRecord record = charge.model.entry.header;
            // The record's label is passed as the Edy number and its name as the card key. Because
            // the activity is a CardRakutenIdCharge, completion goes through the device card info
            // request.
            ChargeResultHandler.showCompletion(charge, amount, record.label, record.name);
        }

        @Override
        public final void onResultFailed(FssGetFssResultResultBean result, boolean showAlertDialog) {
            final ChargeTarget h = params.target; // チャージ操作対象
            // The alert path shows a non-cancelable dialog that replaces any current one, offering
            // return-to-top or a cancel error. In this branch reader mode is not disabled and the
            // charge button is not re-enabled.
            if (showAlertDialog) {
                final CardRakutenIdCharge charge = ((CardRakutenIdCharge.ChargeErrorHandler) h).chargeRef.get();
                if (NfcUtils.isActivityGone(charge)) {
                    return; // 処理中止
                }
                ProgressDialogFragment.dismissIfShowing(charge);
                final DialogParams alert = new DialogParams();
                alert.title = charge.getString(2131755835);
                alert.positiveLabel = charge.getString(2131755832);
                alert.positiveListener = new CardRakutenIdCharge.ChargeErrorHandler.ReturnToTopListener();
                alert.negativeLabel = charge.getString(2131755833);
                alert.negativeListener = new CardRakutenIdCharge.ChargeErrorHandler.ShowCancelErrorListener();
                alert.message = charge.getString(2131755834);
                alert.cancelable = false;

                StandardAlertDialogFragment.showReplacing(charge, alert);
            } else {
                final CardRakutenIdCharge charge = ((CardRakutenIdCharge.ChargeErrorHandler) h).chargeRef.get();
                if (NfcUtils.isActivityGone(charge)) {
                    return; // 処理中止
                }
                // The silent path cleans up the progress dialog, reader mode and charge button,
                // then leaves the message to DucErrorHandler.
                ProgressDialogFragment.dismissIfShowing(charge);
                NfcHelper.scheduleDisableReaderMode(charge);
                final ChargeInputFragment chargeInput = ChargeInputFragment.find(charge.getSupportFragmentManager());
                chargeInput.updateChargeButton(true);

                DucErrorHandler.handleError(charge, result, null);
            }
        }

        @Override
        public final void onError(TransactionState error) {
            // error is null when the reader session failed to start (see ChargeStartListener).
            // Both dialogs are dismissed because the failure can happen before or after the card
            // prompt.
            final ChargeTarget h = params.target; // チャージ操作対象
            final CardRakutenIdCharge charge = ((CardRakutenIdCharge.ChargeErrorHandler) h).chargeRef.get();
            if (NfcUtils.isActivityGone(charge)) {
                return; // 処理中止
            }
            ProgressDialogFragment.dismissIfShowing(charge);
            ReadCardDialogFragment.dismissIfShowing(charge);
            NfcHelper.scheduleDisableReaderMode(charge);
            final ChargeInputFragment chargeInput = ChargeInputFragment.find(charge.getSupportFragmentManager());
            chargeInput.updateChargeButton(true);

            FelicaHelper.showErrorDialog(charge, error);
        }

        @Override
        public final void onReadFinished() {
            final CardRakutenIdCharge.ChargeErrorHandler h =
                    (CardRakutenIdCharge.ChargeErrorHandler) params.target; // チャージ操作対象
            final CardRakutenIdCharge charge = h.chargeRef.get();
            if (NfcUtils.isActivityGone(charge)) {
                return; // 処理中止
            }
            // Called when reading ends; it only shows the result handler's notice, and the charge
            // outcome arrives separately through the result callbacks.
            h.resultHandler.showNotice(charge);
        }
    }
}
