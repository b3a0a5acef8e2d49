/*
 * Runs the charge step of a card balance transfer. onCreate reads an IntPayload, enables NFC
 * reader mode and starts a session from ClientFactory, with a ChargeStartRequester built from
 * payload.code and a ChargeCallback as result handler. If start() returns false,
 * onStateChanged(null) routes straight to NFC error handling. ChargeCallback holds the activity
 * weakly and drops events once it is gone. Its success paths call completeCharge, which opens
 * CbtChargeNewCardComplete and finishes this screen; other results go to CbtErrorHandler or to the
 * step dialog presenter.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import android.content.Intent;
import android.os.Bundle;

import base.BaseActivity;

import cbt.network.CbtErrorHandler;
import cbt.network.ChargeStartRequester;

import app.crash.ErrorReporter;

import app.edy.dialogdata.IntPayloadHolder;
import app.edy.dialogdata.LongPayloadHolder;

import felica.model.CardDetails;

import app.fss.FssEndpoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CbtStartChargeResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import lifecycle.CreateAspect;

import backpress.BackPressAspect;

import app.nfc3.NfcHelper;

import app.dialog.ProgressDialogFragment;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.dialog3.CbtStepDialog;

import app.util.ClientFactory;
import app.util.EventSink;
import app.util.TransactionCallback;
import app.util.TransactionState;

import jp.belvevio.edyapp.android.common.util.ActivityUtils;

/** 新カードへのチャージを行う画面 */
public class CbtChargeNewCard extends BaseActivity {

    /**
     * payload.code goes to the charge requester, payload.text is passed on as the transferred
     * number, and payload.count2 is added to the balance in onBatchResult.
     */
    public IntPayloadHolder model;

    public CbtChargeNewCard() {
        CbtNavigation.Step step = CbtNavigation.Step.STEP1;
    }

    /** {@inheritDoc} */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreateAspect.beforeOnCreate(SignatureFactory.createInvocationWithArgument(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbt_charge_new_card);

        // 引数の受取/復元
        if (savedInstanceState == null) {
            IntPayloadHolder.IntPayload payload = (IntPayloadHolder.IntPayload) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model = new IntPayloadHolder();
            model.payload = payload;
        }
        else {
            model = (IntPayloadHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        ((CbtNavigation) findViewById(R.id.cbt_navigation)).setStatus(CbtNavigation.Step.STEP3);

        // Stays enabled until a result handler calls dismissLoading, which schedules it to be
        // turned off.
        NfcHelper.enableReaderMode(this);

        // The presenter shows the step 3 dialog for info, error and caution states.
        ChargeCallback callback = new ChargeCallback(this, new CbtStepDialog(CbtNavigation.Step.STEP3));
        EventSink session = ClientFactory.createSession(this);
        session.setResultHandler(callback);
        session.setCallback(new ChargeStartRequester(this, model.payload.code));

        if (!session.start()) {
            // A null state is passed through to CbtErrorHandler.handleNfcError, so a session that
            // fails to start still gets the NFC error handling.
            callback.onStateChanged(null);
        }
    }

    public static void dismissLoading(CbtChargeNewCard activity) {
        // Only schedules the end of reader mode; callers close any progress dialog themselves with
        // ProgressDialogFragment.dismissIfShowing.
        NfcHelper.scheduleDisableReaderMode(activity);
    }

    public static void completeCharge(CbtChargeNewCard activity, FssGetFssResultResultBean result) {
        // The LongPayload fields carry other values: code holds the transferred number from
        // model.payload.text, text holds the new number and timestamp holds the balance, as read
        // by CbtChargeNewCardComplete.
        LongPayloadHolder.LongPayload payload = new LongPayloadHolder.LongPayload();
        payload.code = activity.model.payload.text;
        payload.text = result.getEdyNo();
        payload.timestamp = result.getBalance();
        Intent intent = new Intent(activity, CbtChargeNewCardComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", payload);
        activity.startActivity(intent);
        // Finishing takes this screen off the stack, so back from the complete screen cannot
        // return to the charge step.
        activity.finish();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // 状態を保存します
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    public static final Invocation.InvocationTarget onCreateSignature;
    public static final Invocation.InvocationTarget onBackPressedSignature;

    static {
        SignatureFactory factory = new SignatureFactory(CbtChargeNewCard.class, "CbtChargeNewCard.java");
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCard", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedSignature = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCard", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        // Runs only the aspect hook and does not call super, so the back key does not leave this
        // screen.
        BackPressAspect.beforeOnBackPressed(SignatureFactory.createInvocation(onBackPressedSignature, this, this));
    }

    public static final class ChargeCallback implements TransactionCallback {

        /**
         * Weak so that a session holding this callback does not keep a destroyed activity alive;
         * every handler checks it before touching the UI.
         */
        public final WeakReference<CbtChargeNewCard> cardRef;
        public final CbtStepDialog                   presenter;
        /**
         * session is set in onError and items in onHistoryLoaded, and onBatchResult reads both.
         * When finished is true it calls items.size() first, so onHistoryLoaded must already have
         * run.
         */
        public       CardDetails                     session;
        public       List<FssEndpoint>               items;

        public ChargeCallback(CbtChargeNewCard activity, CbtStepDialog presenter) {
            cardRef = new WeakReference<CbtChargeNewCard>(activity);
            this.presenter = presenter;
        }

        @Override
        public final void onStart() {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            presenter.showInfo(activity);
        }

        /** {@inheritDoc} */
        @Override
        public final void onStateChanged(TransactionState state) {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            // スキャン中ローディングダイアログを外します
            dismissLoading(activity);

            // 失敗しダイアログを表示します
            CbtErrorHandler.handleNfcError(activity, state);
        }

        @Override
        public final void onConnectionLost() {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }
        }

        @Override
        public final void onHistoryLoaded(List<FssEndpoint> items) {
            this.items = items;
        }

        @Override
        public final void onRetry() {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            presenter.showInfo(activity);
        }

        @Override
        public final void onBatchResult(ArrayList results, boolean finished) {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            // スキャン中ローディングダイアログを外します
            dismissLoading(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            int size = results.size();
            // The last entry in the batch is treated as the final result.
            FssGetFssResultResultBean result = (FssGetFssResultResultBean) results.get(size - 1);
            // 残高の確認
            if (finished && (items.size() == 1 || size == 2)) {
                result.setEdyNo(session.edyNo);
                result.setBalance(session.recordIndex + activity.model.payload.count2);
                CbtChargeNewCard.completeCharge(activity, result);
            }
            else {
                CbtErrorHandler.handleCommunicateError(activity, result, 0, 0);
            }
        }

        @Override
        public final void onError(CardDetails session) {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            // Kept for the balance and number computed in onBatchResult.
            this.session = session;
            presenter.showError(activity);
        }

        @Override
        public final void onRecordsLoaded(ArrayList records) {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            // スキャン中ローディングダイアログを外します
            dismissLoading(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            // Unlike onBatchResult, the last record is passed on as is, with its own number and
            // balance.
            FssGetFssResultResultBean result = (FssGetFssResultResultBean) records.get(records.size() - 1);
            CbtChargeNewCard.completeCharge(activity, result);
        }

        @Override
        public final void onSuccess(Object responseObject) {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            // スキャン中ローディングダイアログを外します
            dismissLoading(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            // Any other type is reported as an UnexpectedCaseException and ignored; a start-charge
            // result goes to the communication error handling.
            if (!(responseObject instanceof CbtStartChargeResultBean)) {
                ErrorReporter.getInstance().recordException(new UnexpectedCaseException("Unexpected result object"));
                return;
            }
            CbtStartChargeResultBean result = (CbtStartChargeResultBean) responseObject;
            CbtErrorHandler.handleCommunicateError(activity, result, 0, 0);
        }

        @Override
        public final void onCancelled() {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            presenter.dismiss(activity);
        }

        @Override
        public final void onTimeout() {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            ProgressDialogFragment.dismissIfShowing(activity);

            // A timeout skips the step dialog and opens the error screen with the session timeout
            // title.
            String title = activity.getString(R.string.cbt_error_session_timeout);
            CbtErrorHandler.showErrorScreen(activity, title, null, false);
        }

        @Override
        public final void onFinish() {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            // onFinish and onComplete both end by showing the caution dialog.
            presenter.showCaution(activity);
        }

        @Override
        public final void onComplete() {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            presenter.showCaution(activity);
        }

        @Override
        public final void onTransactionChecked(EdyTransactionCheckResultBean result) {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            // スキャン中ローディングダイアログを外します
            dismissLoading(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            // Transaction check results, like the FSS results below, all go to
            // handleCommunicateError after the loading state is cleared.
            CbtErrorHandler.handleCommunicateError(activity, result, 0, 0);
        }

        @Override
        public final void onFssResult(FssGetFssResultResultBean result) {
            CbtChargeNewCard activity = cardRef.get();
            if (ActivityUtils.isActivityGone(activity)) {
                return;
            }

            // スキャン中ローディングダイアログを外します
            dismissLoading(activity);
            ProgressDialogFragment.dismissIfShowing(activity);

            CbtErrorHandler.handleCommunicateError(activity, result, 0, 0);
        }
    }

}
