/*
 * Runs the first step of the card balance transfer. It lights the first navigation marker, turns
 * on NFC reader mode and starts a card session whose events go to CheckStateListener. A card read
 * error shows a blocking dialog and keeps the card details. onCancelled then sends those details
 * to the server through an ApiAsyncTask, and CheckNewCardRequestCallback receives the result,
 * opens either CbtError or CbtCheckNewCardComplete, and finishes this screen. Both listeners hold
 * the activity only weakly and drop any event that arrives once it is gone.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.charge.callback.CreditCardCompleteDialogListener;
import app.dialog.ProgressDialogFragment;
import app.edy.dialogdata.EmptyHolder;
import app.edy.dialogdata.SerializableRequest;
import app.edy.dialogdata.SingleIntPayloadHolder;
import app.fss.FssEndpoint;
import base.BaseActivity;
import app.nfc3.DisableReaderModeTask;
import app.nfc3.NfcHelper;
import params.ConfirmDialogParams;
import app.util.ClientFactory;
import app.util.EventSink;
import app.util.TransactionCallback;
import app.util.TransactionState;
import cbt.network.CbtErrorHandler;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import felica.model.CardDetails;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CbtCheckNewCardRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CbtCheckNewCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public class CbtCheckNewCard extends BaseActivity {

    /**
     * Static description of onCreate, built once in the static block and passed to recordJoinPoint
     * at the start of every onCreate.
     */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;

    /**
     * Model that survives recreation: onSaveInstanceState stores it under SAVED_KEY_MODEL and
     * onCreate reads it back from the bundle.
     */
    public EmptyHolder transitionModel;

    static {
        // Factory tied to this class and its source file name; parseMethod describes onCreate from
        // the listed strings: name, declaring class, parameter type and name, and return type.
        SignatureFactory factory = new SignatureFactory(CbtCheckNewCard.class, "CbtCheckNewCard.java");
        ON_CREATE_STATIC_PART = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCard",
                "android.os.Bundle", "savedInstanceState", "void"));
    }

    // 500ms 後に DisableReaderModeTask を実行する
    public final void runDelayedCheck() {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread. The task gets a reference to this
        // activity.
        new Handler().postDelayed(new DisableReaderModeTask(this), 500);
    }


    //----------------------------------------
    // Life cycle
    //----------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Records this onCreate call, with the activity and the saved state, before any other
        // work.
        CreditCardCompleteDialogListener.recordJoinPoint(
                SignatureFactory.createInvocationWithArg(ON_CREATE_STATIC_PART, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.cbt_quick_start);

        // A null bundle means a first launch, so a new model is created; otherwise the model saved
        // in onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            // パラメータ受け取り
            Intent intent = getIntent();
            EmptyHolder.EmptyPayload params = (EmptyHolder.EmptyPayload) intent.getSerializableExtra(
                    "TRANSITION_PARAMETER");

            this.transitionModel = new EmptyHolder();

        } else {
            this.transitionModel = (EmptyHolder) savedInstanceState.getSerializable(
                    "SAVED_KEY_MODEL");
        }

        // ステップ1点灯
        CbtNavigation navigation = (CbtNavigation) findViewById(R.id.CbtNavigation);
        navigation.setStatus(CbtNavigation.Step.STEP1);

        // Reader mode is enabled before the session starts. Most of the terminal callbacks later
        // call runDelayedCheck, which posts DisableReaderModeTask.
        NfcHelper.enableReaderMode(CbtCheckNewCard.this);
        // The listener keeps the activity in a WeakReference, so a session that outlives the
        // screen does not hold it in memory.
        TransactionCallback checkStateListener = new CheckStateListener(this);

        EventSink checkSession = ClientFactory.createSession(CbtCheckNewCard.this);
        checkSession.setResultHandler(checkStateListener);
        checkSession.setActive(true);

        // If start returns false, onStateChanged(null) is called directly, so the NFC error
        // handling still runs and the delayed task is still posted.
        boolean started = checkSession.start();
        if (!started) {
            checkStateListener.onStateChanged(null);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that the restore branch of onCreate reads.
        super.onSaveInstanceState(outState);

        // Activity 再生成時のことを考慮しすべてのデータを保存する
        outState.putSerializable("SAVED_KEY_MODEL", this.transitionModel);
    }


    /**
     * Session callback for the check step. Only onError, onStateChanged, onFssResult,
     * onTransactionChecked, onTimeout and onCancelled do any work; the other methods are empty.
     */
    public static final class CheckStateListener implements TransactionCallback {

        /**
         * Set in onError and read by onCancelled to build the request; it stays null until onError
         * runs.
         */
        public CardDetails cardInfo;
        public final WeakReference<CbtCheckNewCard> cardRef;

        public CheckStateListener(CbtCheckNewCard activity) {
            cardRef = new WeakReference<>(activity);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(CardDetails cardInfo) {
            // Every active handler fetches the activity first and returns when
            // NfcUtils.isActivityGone reports it gone. This also covers the case where the weak
            // reference has been cleared.
            final CbtCheckNewCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // The card details are stored before the dialog is shown, so onCancelled can build the
            // server request from them.
            this.cardInfo = cardInfo;
            ConfirmDialogParams params = new ConfirmDialogParams();
            // Builds a dialog that cannot be cancelled and shows the NFC error message.
            ErrorHandler.setBlockingProgress(params, activity);
            params.message = activity.getString(R.string.alert_nfc_error);
            params.cancelable = false;

            ProgressDialogFragment.show(activity, params);
        }

        @Override public void onSuccess(Object cardInfo) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStateChanged(TransactionState state) {
            final CbtCheckNewCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // 通信エラーの場合
            activity.runDelayedCheck();
            // state is null when this is called from onCreate after a failed start.
            CbtErrorHandler.handleNfcError(activity, state);
        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onHistoryLoaded(List<FssEndpoint> records) {
        }

        @Override
        public void onRecordsLoaded(ArrayList startFssRecords) {
            // do nothing
        }

        @Override
        public void onBatchResult(ArrayList results, boolean clearCard) {
        }

        @Override
        public void onFssResult(FssGetFssResultResultBean result) {
            final CbtCheckNewCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // Posts the delayed task, closes any progress dialog, then lets CbtErrorHandler react
            // to the server result, with both extra arguments set to 0.
            activity.runDelayedCheck();
            ProgressDialogFragment.dismissIfShowing(activity);
            CbtErrorHandler.handleCommunicateError(activity, result, 0, 0);
        }

        @Override
        public void onTransactionChecked(EdyTransactionCheckResultBean transactionCheck) {
            final CbtCheckNewCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // Same sequence as onFssResult, applied to the transaction check result.
            activity.runDelayedCheck();
            ProgressDialogFragment.dismissIfShowing(activity);
            CbtErrorHandler.handleCommunicateError(activity, transactionCheck, 0, 0);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onTimeout() {
            final CbtCheckNewCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return ;
            }

            // On a timeout the dialog is closed and the connection error screen is shown. Unlike
            // the other active handlers, this one does not call runDelayedCheck.
            ProgressDialogFragment.dismissIfShowing(activity);
            CbtErrorHandler.showErrorScreen(activity, activity.getString(R.string.alert_nfc_connectionerror), null, false);
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onCancelled() {
            final CbtCheckNewCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                // 画面が存在していない
                return;
            }

            // Relies on onError having stored the card details earlier in the session.
            CardDetails cardDetails = cardInfo;
            activity.runDelayedCheck();

            // The callback's amount field receives the card's recordIndex, which the complete
            // screen later receives as count3.
            CheckNewCardRequestCallback callback = new CheckNewCardRequestCallback(activity, cardDetails.recordIndex);
            // Runs on the shared thread pool rather than the default serial executor, so it does
            // not wait behind other AsyncTasks. The task is built from raw types, so its parameters
            // are given as a Void array (an Object array would fail the cast into doInBackground).
            new ApiAsyncTask<>(
                    activity,
                    new CbtCheckNewCardRequestBean(
                            activity,
                            cardDetails.issuerId,
                            cardDetails.edyNo,
                            cardDetails.issueDate,
                            cardDetails.recordIndex,
                            (byte) cardDetails.keyVersion,
                            "AndNFC"),
                    new ApiTransformer(),
                    new CbtCheckNewCardResultBean(),
                    callback
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Handles the result of the check request for the activity, which it holds weakly in the same
     * way as CheckStateListener.
     */
    public static final class CheckNewCardRequestCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<CbtCheckNewCard> cardRef;
        /**
         * Set from cardDetails.recordIndex in onCancelled and passed on unchanged to
         * CbtCheckNewCardComplete.
         */
        public final int amount;

        public CheckNewCardRequestCallback(CbtCheckNewCard activity, int amount) {
            this.cardRef = new WeakReference<>(activity);
            this.amount = amount;
        }

        @Override
        public void onStart(Context context, ApiRequest requestBean, ApiAsyncTask task) {
        }

        @Override
        public void onFailure(ApiResponse responseBean, Context context, ApiRequest requestBean) {
            // The cast matches the CbtCheckNewCardResultBean that onCancelled gives to
            // ApiAsyncTask.
            CbtCheckNewCardResultBean resultBean = (CbtCheckNewCardResultBean) responseBean;
            final CbtCheckNewCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            activity.runDelayedCheck();
            ProgressDialogFragment.dismissIfShowing(activity);
            CbtErrorHandler.handleCommunicateError(activity, resultBean, 0, 0);
        }

        @Override
        public void onSuccess(ApiResponse responseBean, Context context, ApiRequest requestBean) {
            CbtCheckNewCardResultBean resultBean = (CbtCheckNewCardResultBean) responseBean;
            final CbtCheckNewCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ProgressDialogFragment.dismissIfShowing(activity);

            // isRetry chooses the next screen. When it is true, an error model is built from the
            // quick start message, the server error code, the old card number, the transfer token
            // and the flag itself, and CbtError opens. When it is false, the token and amount go
            // to CbtCheckNewCardComplete.
            if (resultBean.isRetry()) {
                // 復旧をしてほしいケース
                SerializableRequest transitionModel = new SerializableRequest(
                        activity.getString(R.string.alert_error_quick_start),
                        resultBean.getErrorInfo().getErrorCode(),
                        resultBean.getOldEdyNo(),
                        resultBean.getCcBalanceTransferToken(),
                        resultBean.isRetry());

                Intent intent = new Intent(activity, CbtError.class);
                intent.putExtra("TRANSITION_PARAMETER", transitionModel);

                activity.startActivity(intent);
                // Finishing takes this screen off the back stack, so pressing back on the next
                // screen does not run the card check again.
                activity.finish();
            } else {
                SingleIntPayloadHolder.SingleIntPayload transitionModel = new SingleIntPayloadHolder.SingleIntPayload();

                // トークン
                transitionModel.label = resultBean.getCcBalanceTransferToken();

                transitionModel.count3 = amount;

                Intent intent = new Intent(activity, CbtCheckNewCardComplete.class);
                intent.putExtra("TRANSITION_PARAMETER", transitionModel);

                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
