/*
 * Runs step two of the transfer. It lights the second navigation marker, turns on reader mode and
 * starts a session that uses SubtractStartRequester, built with the code from transitionModel, as
 * its callback and sends its events to SubtractOldCardListener. The listener shows step dialogs
 * when the session starts and completes and a blocking dialog on card errors. It sends server
 * results either to CbtErrorHandler or, once the final record is available, to openCompleteScreen.
 * openCompleteScreen passes the code, the card number and the record index to
 * CbtSubtractOldCardComplete and finishes this screen.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.charge.callback.CreditCardCompleteDialogListener;
import base.BaseActivity;
import app.dialog.ProgressDialogFragment;
import app.dialog3.CbtStepDialog;
import app.edy.dialogdata.StringCountHolder;
import app.edy.dialogdata.StringIntHolder;
import app.fss.FssEndpoint;
import app.nfc3.NfcHelper;
import params.ConfirmDialogParams;
import app.crash.ErrorReporter;
import app.util.ClientFactory;
import app.util.EventSink;
import app.util.TransactionCallback;
import app.util.TransactionState;
import cbt.network.CbtErrorHandler;
import cbt.network.SubtractStartRequester;
import felica.model.CardDetails;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CbtStartSubtractResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

public class CbtSubtractOldCard extends BaseActivity {

    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;

    /**
     * Holder whose payload carries code and count5 from the previous screen. code feeds
     * SubtractStartRequester and openCompleteScreen; count5 is passed to the subtract error
     * handling.
     */
    public StringCountHolder transitionModel;

    static {
        SignatureFactory factory = new SignatureFactory(CbtSubtractOldCard.class, "CbtSubtractOldCard.java");
        ON_CREATE_STATIC_PART = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCard",
                "android.os.Bundle", "savedInstanceState", "void"));
    }

    //----------------------------------------
    // Life cycle
    //----------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreditCardCompleteDialogListener.recordJoinPoint(
                SignatureFactory.createInvocationWithArg(ON_CREATE_STATIC_PART, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.cbt_subtract_old_card);

        // On a first launch the intent payload is wrapped; after recreation the saved holder is
        // restored. In both cases the requester below reads payload.code, so the payload must be
        // present.
        if (savedInstanceState == null) {
            // パラメータ受け取り
            Intent intent = getIntent();
            StringCountHolder.StringCountPayload params =
                    (StringCountHolder.StringCountPayload) intent.getSerializableExtra(
                            "TRANSITION_PARAMETER");

            this.transitionModel = new StringCountHolder();
            this.transitionModel.payload = params;

        } else {
            this.transitionModel = (StringCountHolder) savedInstanceState.getSerializable(
                    "SAVED_KEY_MODEL");
        }

        // ステップ2点灯
        CbtNavigation navigation = (CbtNavigation) findViewById(R.id.CbtNavigation);
        navigation.setStatus(CbtNavigation.Step.STEP2);

        // リーダーモードを有効にする
        NfcHelper.enableReaderMode(CbtSubtractOldCard.this);

        // A single CbtStepDialog for STEP2 goes to the listener, which uses it for the start
        // information dialog and the completion error dialog.
        TransactionCallback subtractStateListener = new SubtractOldCardListener(
                CbtSubtractOldCard.this,
                new CbtStepDialog(CbtNavigation.Step.STEP2));

        // 減額
        EventSink sasSession = ClientFactory.createSession(CbtSubtractOldCard.this);
        sasSession.setResultHandler(subtractStateListener);
        sasSession.setActive(true);
        sasSession.setCallback(new SubtractStartRequester(
                CbtSubtractOldCard.this,
                transitionModel.payload.code));

        boolean started = sasSession.start();
        // A failed start is reported through onStateChanged(null), which schedules reader mode
        // shutdown and runs the NFC error handling.
        if (!started) subtractStateListener.onStateChanged(null);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Activity 再生成時のことを考慮しすべてのデータを保存する
        outState.putSerializable("SAVED_KEY_MODEL", this.transitionModel);
    }

    /**
     * Only schedules reader mode to be turned off; callers close the progress dialog themselves.
     */
    public static void hideProgress(CbtSubtractOldCard activity) {
        NfcHelper.scheduleDisableReaderMode(activity);
    }

    /**
     * Builds the payload for the complete screen: code from this screen's model, text from the
     * result's Edy number and count4 from the record index. Finishing afterwards keeps back from
     * returning to this step.
     */
    public static void openCompleteScreen(CbtSubtractOldCard activity,
            FssGetFssResultResultBean result, int recordIndex) {
        StringIntHolder.StringIntPayload transitionModel = new StringIntHolder.StringIntPayload();
        transitionModel.code = activity.transitionModel.payload.code;
        transitionModel.text = result.getEdyNo();
        transitionModel.count4 = recordIndex;

        Intent intent = new Intent(activity, CbtSubtractOldCardComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", transitionModel);

        activity.startActivity(intent);
        activity.finish();
    }

    public static final class SubtractOldCardListener implements TransactionCallback {


        /**
         * Set only in onError. onSuccess, onRecordsLoaded and onBatchResult read its recordIndex,
         * so they depend on onError having run earlier in the session.
         */
        public CardDetails cardInfo;
        public final WeakReference<CbtSubtractOldCard> cardRef;
        public final CbtStepDialog navigation;

        public SubtractOldCardListener(CbtSubtractOldCard activity, CbtStepDialog navigation) {
            cardRef = new WeakReference<>(activity);
            this.navigation = navigation;
        }

        @Override
        public void onComplete() {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // onComplete shows the step error dialog. Success is reached only through
            // onRecordsLoaded, or through onBatchResult when clearCard is true.
            navigation.showError(activity);
        }

        @Override
        public void onError(CardDetails cardInfo) {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // Keeps the card details for the later handlers that need recordIndex, then shows an
            // NFC error dialog that cannot be cancelled.
            this.cardInfo = cardInfo;
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(params, activity);
            params.message = activity.getString(R.string.alert_nfc_error);
            params.cancelable = false;

            ProgressDialogFragment.show(activity, params);
        }

        @Override public void onSuccess(Object cardInfo) {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            hideProgress(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            // Only a CbtStartSubtractResultBean is handled; it goes to the error handler together
            // with count5 and the stored record index. Any other object is reported as an
            // unexpected case and the screen stays as it is.
            if (cardInfo instanceof CbtStartSubtractResultBean) {
                CbtStartSubtractResultBean subtractResult = (CbtStartSubtractResultBean) cardInfo;
                CbtErrorHandler.handleCommunicateError(activity, subtractResult,
                        activity.transitionModel.payload.count5, this.cardInfo.recordIndex);

            } else {
                ErrorReporter.getInstance().recordException(new UnexpectedCaseException("Unexpected result object"));
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStateChanged(TransactionState state) {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // 通信エラーの場合
            hideProgress(activity);
            // state is null when start failed in onCreate.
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
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // Turns reader mode off and closes the dialog, then opens the complete screen with the
            // final record. For example, three records give index 3 - 1 = 2. An empty list would
            // give index -1 and get would throw IndexOutOfBoundsException.
            hideProgress(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            // 最後の要素を使う(1 を引くのは index のため)
            openCompleteScreen(activity,
                    (FssGetFssResultResultBean) startFssRecords.get(startFssRecords.size() - 1),
                    this.cardInfo.recordIndex);
        }

        @Override
        public void onBatchResult(ArrayList results, boolean clearCard) {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            hideProgress(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            // The final result is used in both branches. clearCard true counts as success and
            // opens the complete screen; false sends the same result to the error handler.
            FssGetFssResultResultBean result = (FssGetFssResultResultBean) results.get(results.size() - 1);
            if (clearCard) {
                openCompleteScreen(activity, result, this.cardInfo.recordIndex);

            } else {
                CbtErrorHandler.handleCommunicateError(activity, result, 0, 0);
            }
        }

        @Override
        public void onFssResult(FssGetFssResultResultBean result) {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            hideProgress(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            // Both extra arguments are 0 here, unlike onSuccess, which passes count5 and the
            // record index.
            CbtErrorHandler.handleCommunicateError(activity, result, 0, 0);
        }

        @Override
        public void onTransactionChecked(EdyTransactionCheckResultBean transactionCheck) {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            hideProgress(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            CbtErrorHandler.handleCommunicateError(activity, transactionCheck, 0, 0);

        }

        @Override
        public void onStart() {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // Shows the STEP2 information dialog when the session starts.
            navigation.showInfo(activity);
        }

        @Override
        public void onTimeout() {
            final CbtSubtractOldCard activity = cardRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return ;
            }

            // On a timeout the dialog is closed and the connection error screen is shown;
            // hideProgress is not called on this path.
            ProgressDialogFragment.dismissIfShowing(activity);
            CbtErrorHandler.showErrorScreen(activity, activity.getString(R.string.alert_nfc_connectionerror), null, false);
        }

        @Override public void onRetry() {
        }

        /**
         * Empty here; in the check step, onCancelled is the method that sends the server request.
         */
        @Override public void onCancelled() {
        }

    }

}
