/*
 * Drives a card charge as a chain of asynchronous requests: member info first, then the list of
 * registered charge cards, and, once a security code has produced a token, card authentication.
 * startChargeFlow builds one ChargeFlowState, and every response handler shares it, so the mode
 * flags and the point rank found in the first step reach the later ones. The activity is held
 * weakly, and each callback returns silently once NfcUtils.isActivityGone reports it gone. The
 * caller's ChargeFlowCallback hears results through onCardTokenListLoaded. Every path that shows
 * an error dialog dismisses the progress dialog and then calls onCompleted.
 */
package app.charge2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import base.BaseActivity;
import app.model2.BaseRecord;
import app.edy.request.BankChargeRequester;
import app.edy.request.MemberInfoRequester;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.charge.PvErrorHandler;
import app.charge.UrlLauncher;
import app.charge.dialog.SecurityCodeInputDialogFragment;
import app.autocharge.AutoChargeFlow;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogButtonClickListener;
import app.error.DucErrorHandler;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.error.NoCreditCardExistError;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeAuthUuCardRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetCardTokenListRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CoopRakutenGetMemberInfoRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenGetMemberInfoResultBean;
import app.api.json.request.TimestampedRequest;
import app.api.json.response.TimestampedResult;
import payment.model.ChargeSetting;
import params.DialogParams;
import app.charge.info.SelectionCallback;
import app.charge.info.DialogInfo;

/**
 * カードでのチャージする際に共通する部分を扱う。
 */
public final class CardChargeFlow {

    /**
     * カードでのチャージの処理を開始する
     *
     * @param listener     完了・キャンセル時のコールバック
     */
    public static void startChargeFlow(
            BaseActivity activity, BaseRecord transition, String contractId, String memberId, String pointKey,
            ChargeFlowMode mode, ChargeFlowCallback listener) {

        // One state object per flow run; the handlers created later all receive this same
        // instance, so a value written in one step, such as pointRank, is read by the next.
        ChargeFlowState state = new ChargeFlowState();
        // Held weakly so a pending request does not keep a finished activity alive; each handler
        // re-reads and checks it on every callback.
        state.activityRef = new WeakReference<>(activity);
        state.params.transition = transition;
        state.params.mode = mode;
        state.params.listener = listener;
        // Maps the mode to two flags: CHARGE_CONFIG and AUTO_CHARGE_SETTING set autoCharge,
        // CHARGE_EXECUTION sets chargeExecution, and NONE or any other value leaves both false, so
        // at most one flag is ever true.
        switch (mode) {
            case CHARGE_CONFIG:
            case AUTO_CHARGE_SETTING:
                state.params.autoCharge = true;
                state.params.chargeExecution = false;
                break;
            case CHARGE_EXECUTION:
                state.params.autoCharge = false;
                state.params.chargeExecution = true;
                break;
            default:
                state.params.autoCharge = false;
                state.params.chargeExecution = false;
        }
        state.params.contractId = contractId;
        state.params.memberId = memberId;
        state.params.pointKey = pointKey;
        // Only this first handler is needed to start; each later request is sent from the previous
        // handler's onSuccess with the same state.
        CardChargeFlow.MemberInfoResponseHandler handler =
                new CardChargeFlow.MemberInfoResponseHandler(state);
        // 楽天ポイントランク取得リクエストの送信
        MemberInfoRequester.requestMemberInfo(activity,
                state.params.transition.getLabel(),
                state.params.transition.name,
                state.params.contractId,
                state.params.memberId,
                handler);

    }

    /**
     * 各ステップ（楽天メンバー情報取得レスポンス受け取りハンドラ、チャージカード情報取得レスポンス受け取りハンドラ、POVレスポンス受け取りハンドラ）で共通するデータを保持する
     */
    public static final class ChargeFlowState {
        /**
         * Read with get() at the start of each callback, because the referent can be cleared while
         * a request is in flight.
         */
        public WeakReference<FragmentActivity> activityRef;
        /**
         * Created eagerly so startChargeFlow can fill its fields directly; this same FlowParams
         * object is later handed to CardSelectionDialogCallback.
         */
        public FlowParams params = new FlowParams();
    }

    /**
     * Selects the flags set in startChargeFlow and whether the point rank check applies; only
     * CHARGE_EXECUTION skips that check.
     */
    public enum ChargeFlowMode {
        AUTO_CHARGE_SETTING,
        CHARGE_EXECUTION,
        CHARGE_CONFIG,
        NONE
    }

    /**
     * 選択されたチャージカード情報と遷移パラメータを保持するクラス
     */
    public static final class FlowParams implements Serializable {
        /**
         * The label and name of this record are sent with every request, and the record itself is
         * passed to the no-card screen and to the charge error dialog.
         */
        public BaseRecord transition;
        public String contractId;
        public String memberId;
        public String pointKey;
        /**
         * Stays null until MemberInfoResponseHandler.onSuccess stores it; it is then handed
         * unchanged to the listener in the later steps.
         */
        public String pointRank;
        public boolean autoCharge;
        public boolean chargeExecution;
        public ChargeFlowMode mode;
        /**
         * May be null; the handlers in this class check it before each call.
         */
        public ChargeFlowCallback listener;
    }

    /**
     * 楽天レスポンス受け取りハンドラ
     */
    public static final class MemberInfoResponseHandler
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * Shared flow state; the same instance is passed on to TokenListResponseHandler.
         */
        private final ChargeFlowState state;

        public MemberInfoResponseHandler(CardChargeFlow.ChargeFlowState state) {
            this.state = state;
        }

        @Override
        public void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask callerTask) {
            CoopRakutenGetMemberInfoRequestBeanNew request
                    = (CoopRakutenGetMemberInfoRequestBeanNew) apiRequest;
            FragmentActivity activity
                    = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            if (state.params.autoCharge) {
            }
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            CoopRakutenGetMemberInfoResultBean result = (CoopRakutenGetMemberInfoResultBean) apiResponse;
            CoopRakutenGetMemberInfoRequestBeanNew request
                    = (CoopRakutenGetMemberInfoRequestBeanNew) apiRequest;
            // The activity is re-read on each callback; if it is gone, the flow stops here without
            // notifying the listener.
            FragmentActivity activity = state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // 楽天ポイントランク情報を保持しておく
            String pointRank = result.getRakutenPointRank();
            // Stored before the threshold check, so the rank is kept even when the error path
            // below ends the flow.
            this.state.params.pointRank = pointRank;
            // 閾値と比較
            int rankThreshold = Integer.parseInt(result.getPointRankThreshold());
            // チャージ実行以外でランクが閾値に満たない場合
            if (this.state.params.mode != CardChargeFlow.ChargeFlowMode.CHARGE_EXECUTION
                    && rankThreshold > Integer.parseInt(pointRank)) {
                // エラーダイアログ
                ProgressDialogFragment.dismissIfShowing(activity);
                // Reached when, outside CHARGE_EXECUTION, the threshold exceeds the rank. With a
                // threshold of 3 and a rank of "2", 3 > 2 shows this error and ends the flow
                // through onCompleted, while a rank of "3" passes. In CHARGE_EXECUTION the &&
                // short-circuits, so the rank string is not parsed. The threshold is always
                // parsed, and a value that is not a decimal integer makes Integer.parseInt throw
                // NumberFormatException.
                AutoChargeFlow.showChargeTypeError(activity, rankThreshold);
                if (state.params.listener != null) {
                    state.params.listener.onCompleted(activity);
                }
                return;

            }
            // チャージカード情報取得リクエストの送信
            CardChargeFlow.TokenListResponseHandler tokenListHandler =
                    new CardChargeFlow.TokenListResponseHandler(this.state);
            // Sends the point key and a fixed "1" as the last argument; the response goes to
            // TokenListResponseHandler with the same state.
            BankChargeRequester.requestCardTokenList(activity,
                    tokenListHandler,
                    state.params.transition.getLabel(),
                    state.params.transition.name,
                    state.params.contractId,
                    state.params.pointKey,
                    "1");
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            CoopRakutenGetMemberInfoResultBean result = (CoopRakutenGetMemberInfoResultBean) apiResponse;
            CoopRakutenGetMemberInfoRequestBeanNew request
                    = (CoopRakutenGetMemberInfoRequestBeanNew) apiRequest;
            FragmentActivity activity = state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Progress is dismissed before the error dialog, and the flow then ends through
            // onCompleted, so a member info failure never reaches the card list step.
            ProgressDialogFragment.dismissIfShowing(activity);
            DucErrorHandler.handleError(activity, result, null);
            if (state.params.listener != null) {
                state.params.listener.onCompleted(activity);
            }
        }
    }

    /**
     * チャージカード情報取得リクエストの応答ハンドラ
     */
    public static final class TokenListResponseHandler
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * Same state as the member info step, so pointRank is already set when this handler runs.
         */
        private final CardChargeFlow.ChargeFlowState state;

        public TokenListResponseHandler(CardChargeFlow.ChargeFlowState state) {
            this.state = state;
        }

        @Override
        public void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask callerTask) {
            ChargeGetCardTokenListRequestBean request
                    = (ChargeGetCardTokenListRequestBean) apiRequest;
            FragmentActivity activity = state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            if (state.params.autoCharge) {
            }
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ChargeGetCardTokenListResultBean result = (ChargeGetCardTokenListResultBean) apiResponse;
            ChargeGetCardTokenListRequestBean request
                    = (ChargeGetCardTokenListRequestBean) apiRequest;
            FragmentActivity activity = state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // 成功の場合
            // 選択されたカードを取得する
            // 選択チェックがはいっているか比較する
            ChargeGetCardTokenListResultBean.UucCardInfo selectedCardInfo = null;
            // The first card flagged as selected for charge wins. A null list, an empty list, or a
            // list with no flagged card leaves selectedCardInfo null.
            ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardInfos = result.getUucCardList();

            if (cardInfos != null) {
                for (ChargeGetCardTokenListResultBean.UucCardInfo cardInfo : cardInfos) {
                    if (cardInfo.isSelectedforCharge()) {
                        selectedCardInfo = cardInfo;
                        break;
                    }
                }
            }
            // 選択チェックがあるか
            if (selectedCardInfo == null) {
                // カード未登録画面へ
                Intent intent = new Intent(activity, NoCreditCardExistError.class);
                // With no selected card the flow opens the no-card screen, passing the transition
                // record, and returns. This path neither dismisses the progress dialog nor calls
                // the listener.
                intent.putExtra("TRANSITION_PARAMETER",
                        state.params.transition);
                activity.startActivity(intent);
                return;
            }
            // 初回有効化が必要か
            if (selectedCardInfo.isFirstAuthInfo()) {
                // On first activation the card list and the point rank go straight to the listener
                // with showDialog false and pvPin empty, and no security code dialog is shown.
                FlowParams backUpParams = this.state.params;
                ChargeFlowCallback listener = backUpParams.listener;
                String pointRank = backUpParams.pointRank;
                if (listener != null) {
                    listener.onCardTokenListLoaded(activity, result, pointRank, false, "");
                }
            } else {
                // ダイアログを表示する
                CardSelectionDialogCallback callback = new CardSelectionDialogCallback(
                        this.state.params, selectedCardInfo);
                // One object serves as both button listener and dialog action, so either way of
                // closing the dialog reaches onDismissed on the flow's listener.
                RetryDialogListener retryListener =
                        new RetryDialogListener(this.state.params.listener);
                // Formatted with the callback's context rather than the activity.
                String last4Digitsstring = AppUtils.prefixWithResString(
                        context, selectedCardInfo.getLast4Digits());

                // Any RuntimeException while building or committing the fragment is swallowed; the
                // progress dialog is still dismissed after the block.
                try {
                    // The dialog gets the selected card and the FlowParams through
                    // CardSelectionDialogCallback; ChargeFlowState, with its activity reference,
                    // stays out of the Bundle.
                    DialogInfo info = new DialogInfo();
                    info.message = last4Digitsstring;
                    info.callback = callback;
                    info.buttonListener = retryListener;
                    info.action = retryListener;

                    FragmentManager manager = activity.getSupportFragmentManager();
                    Fragment dialogFragment = new SecurityCodeInputDialogFragment();
                    Bundle arguments = new Bundle();
                    // putSerializable stores DialogInfo in the fragment arguments, so whatever it
                    // holds must serialize when fragment state is saved; FlowParams and
                    // ChargeFlowCallback are Serializable for their part of it.
                    arguments.putSerializable("DIALOG_INFO", info);
                    dialogFragment.setArguments(arguments);
                    FragmentTransaction transaction = manager.beginTransaction();
                    // Attaches the fragment to the activity's android.R.id.content container with
                    // no tag.
                    transaction.add(android.R.id.content, dialogFragment, null);
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, at the cost of the fragment being lost if that state is
                    // restored.
                    transaction.commitAllowingStateLoss();
                } catch (RuntimeException e) {
                    // nop
                }
                ProgressDialogFragment.dismissIfShowing(activity);
            }
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ChargeGetCardTokenListResultBean result = (ChargeGetCardTokenListResultBean) apiResponse;
            ChargeGetCardTokenListRequestBean request
                    = (ChargeGetCardTokenListRequestBean) apiRequest;
            FragmentActivity activity = state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Progress is dismissed before any branch runs; some branches dismiss it again after
            // showing their own dialog.
            ProgressDialogFragment.dismissIfShowing(activity);
            // 失敗の場合
            // エラーコード判定
            BaseRecord transition = this.state.params.transition;
            String alertMessage;
            String errorCode = result.getErrorInfo().getErrorCode();
            // Four cases by error code. "10502012002" gets a dialog whose positive button opens a
            // URL, and "10700002001" gets the shared charge error dialog. Any code other than
            // "10502012011" gets the generic error dialog, and only "10502012011" reaches the
            // final negative-only dialog. A null code matches none of the literals and takes the
            // generic branch. Every branch then ends the flow through onCompleted.
            if ("10502012002".equals(errorCode)) {
                Context appContext = activity.getApplicationContext();
                DialogParams params = new DialogParams();
                ErrorHandler.setErrorDialog(params, result, appContext);
                // The positive label and the URL opened by ShowMessageListener both come from
                // string resources; no negative listener is set.
                alertMessage = appContext.getString(2131755432);
                params.positiveLabel = alertMessage;
                params.positiveListener = new ShowMessageListener();
                params.negativeLabel = appContext.getString(2131755687);
                StandardAlertDialogFragment.showDialog(activity, params);
                ProgressDialogFragment.dismissIfShowing(activity);
            } else if ("10700002001".equals(errorCode)) {
                // チャージ失敗ダイアログに飛ばす
                DialogParams params = new DialogParams();
                // The shared charge failure dialog is filled with ChargeSetting.NONE.
                ChargeErrorDialogs.fillChargeErrorDialog(params, activity.getApplicationContext(), transition, ChargeSetting.NONE);
                StandardAlertDialogFragment.showDialog(activity, params);
                ProgressDialogFragment.dismissIfShowing(activity);
            } else if (!"10502012011".equals(errorCode)) {
                ErrorHandler.showErrorWithDialog(activity, result, null, null);
            } else {
                Context appContext = activity.getApplicationContext();
                DialogParams params = new DialogParams();
                ErrorHandler.setErrorDialog(params, result, appContext);
                // Only a close button is offered and cancelable is false, so DismissOnlyListener
                // is how the user leaves this dialog.
                params.negativeOnly = true;
                params.cancelable = false;
                params.negativeLabel = activity.getString(2131755687);
                params.negativeListener = new DismissOnlyListener();
                StandardAlertDialogFragment.showDialog(activity, params);
                ProgressDialogFragment.dismissIfShowing(activity);
            }
            // Runs after every branch, including the generic one, so the caller learns the flow
            // ended without a card being chosen.
            if (state.params.listener != null) {
                state.params.listener.onCompleted(activity);
            }
        }
    }

    /**
     * 選択されたチャージカード情報と遷移パラメータを保持する
     */
    public static final class CardSelectionDialogCallback implements SelectionCallback {
        /**
         * Set once; the card flagged as selected in TokenListResponseHandler.
         */
        public final ChargeGetCardTokenListResultBean.UucCardInfo card;
        /**
         * Refers to the flow's FlowParams object itself, not a copy, when constructed.
         */
        public final CardChargeFlow.FlowParams params;

        public CardSelectionDialogCallback(CardChargeFlow.FlowParams params, ChargeGetCardTokenListResultBean.UucCardInfo card) {
            this.params = params;
            this.card = card;
        }

    }

    /**
     * POVリクエストの応答ハンドラ
     */
    public static final class CvvResponseHandler
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        private final ChargeFlowState state;
        /**
         * The card whose security code was tokenized; passed unchanged to the authentication
         * request.
         */
        private final ChargeGetCardTokenListResultBean.UucCardInfo cardInfo;

        public CvvResponseHandler(ChargeFlowState state, ChargeGetCardTokenListResultBean.UucCardInfo cardInfo) {
            this.state = state;
            this.cardInfo = cardInfo;
        }

        @Override
        public void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask callerTask) {
            TimestampedRequest request
                    = (TimestampedRequest) apiRequest;
            FragmentActivity activity = state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            if (state.params.autoCharge) {
            }
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            TimestampedResult result = (TimestampedResult) apiResponse;
            TimestampedRequest request
                    = (TimestampedRequest) apiRequest;
            FragmentActivity activity = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // The CVV token from this response and the stored card go into the authentication
            // request, whose response AuthResponseHandler handles with the same state.
            String cvvToken = result.getCardTokenInfo().getCvvToken();
            // チャージカード認証処理リクエストの送信
            AuthResponseHandler authHandler =
                    new AuthResponseHandler(this.state);
            BankChargeRequester.request(activity,
                    authHandler,
                    this.state.params.transition.name,
                    state.params.transition.getLabel(),
                    this.state.params.contractId,
                    cvvToken,
                    this.cardInfo);
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            TimestampedResult result = (TimestampedResult) apiResponse;
            TimestampedRequest request
                    = (TimestampedRequest) apiRequest;
            FragmentActivity activity = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // This step reports errors through PvErrorHandler instead of DucErrorHandler, then
            // ends the flow through onCompleted.
            ProgressDialogFragment.dismissIfShowing(activity);
            PvErrorHandler.handlePvError(activity, result);
            if (state.params.listener != null) {
                state.params.listener.onCompleted(activity);
            }
        }
    }

    /**
     * チャージカード認証処理リクエストの応答ハンドラ
     */
    public static final class AuthResponseHandler
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        private final ChargeFlowState state;

        public AuthResponseHandler(ChargeFlowState state) {
            this.state = state;
        }

        @Override
        public void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask callerTask) {
            ChargeAuthUuCardRequestBean request
                    = (ChargeAuthUuCardRequestBean) apiRequest;
            FragmentActivity activity = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            if (state.params.autoCharge) {
            }
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ChargeAuthUuCardResultBean result = (ChargeAuthUuCardResultBean) apiResponse;
            ChargeAuthUuCardRequestBean request
                    = (ChargeAuthUuCardRequestBean) apiRequest;
            FragmentActivity activity = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Reads the listener and the point rank stored during the member info step.
            FlowParams backUpParams = this.state.params;
            ChargeFlowCallback listener = backUpParams.listener;
            String pointRank = backUpParams.pointRank;
            // isInitialLocked becomes the showDialog argument, and the card list argument is null
            // here. The first-activation path in TokenListResponseHandler instead passes the full
            // list with false.
            boolean isInitialAuth = result.isInitialLocked();
            if (listener != null) {
                listener.onCardTokenListLoaded(activity, null, pointRank, isInitialAuth, "");
            }
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ChargeAuthUuCardResultBean result = (ChargeAuthUuCardResultBean) apiResponse;
            ChargeAuthUuCardRequestBean request
                    = (ChargeAuthUuCardRequestBean) apiRequest;
            FragmentActivity activity = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Dismiss progress, show the error, then end the flow.
            ProgressDialogFragment.dismissIfShowing(activity);
            DucErrorHandler.handleError(activity, result, null);
            if (state.params.listener != null) {
                state.params.listener.onCompleted(activity);
            }
        }
    }

    /**
     * エラーメッセージを表示するリスナ
     */
    public static final class ShowMessageListener
            implements SerializableDialogButtonClickListener {

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Opens a URL held in a string resource through UrlLauncher; the dialog argument is
            // not used.
            String url = activity.getString(2131756132);
            UrlLauncher.openUrlWithDialog(activity, url, null);
        }
    }

    /**
     * Keeps only the flow callback so it can sit inside DialogInfo; a button click and a dialog
     * action both lead to the same onDismissed call.
     */
    public static final class RetryDialogListener
            implements SerializableDialogButtonClickListener, SerializableDialogAction {
        private final ChargeFlowCallback callback;

        public RetryDialogListener(ChargeFlowCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // callback is used without a null check, so this listener needs a non-null
            // ChargeFlowCallback.
            callback.onDismissed(activity);
        }

        @Override
        public void onAction(FragmentActivity activity, DialogInterface dialog) {
            callback.onDismissed(activity);
        }
    }

    /**
     * Only closes the dialog; the flow has already called onCompleted by the time this dialog can
     * be pressed.
     */
    public static final class DismissOnlyListener
            implements SerializableDialogButtonClickListener {
        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * チャージの終了時にリスナに結果を通知する
     */
    public interface ChargeFlowCallback extends Serializable {

        /**
         * カード情報を取得完了したら呼ばれる
         *
         * @param result      取得結果
         * @param pointRank   楽天ポイントランク
         */
        void onCardTokenListLoaded(FragmentActivity activity, ChargeGetCardTokenListResultBean result,
                                   String pointRank, boolean showDialog, String pvPin);

        /**
         * ダイアログを閉じた場合
         */
        void onDismissed(FragmentActivity activity);

        /**
         * エラー発生
         */
        void onCompleted(FragmentActivity activity);
    }


}
