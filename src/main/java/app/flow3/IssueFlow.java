/*
 * Runs the multi-step issue of a card through the phone's FeliCa chip. The steps are: read the
 * chip, ask the server to start an issue, run two or three remote FeliCa sessions, read the card
 * back, and on a reissue go on to a My Page registration and a take-over lookup. An IssueFlow
 * instance keeps the values gathered on the way (ids, session id, URLs, messages). Each nested
 * callback gets that flow, reads or fills its fields, moves the progress bar on and starts the
 * next step. In order: IssueRequestCallback, IssueStartCallback, FnAuthCallback, then optionally
 * FnServerCallback and FnRetryCallback, then startFnAuth, EdyNoCallback, SessionCallback and, for
 * a reissue, RegistrationCallback and TakeOverCallback. Before touching the screen, most UI steps
 * check that the weakly held activity still exists and is not finishing.
 */
package app.flow3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import params.DialogParams;
import app.auth.AuthCodec;
import app.auth.AuthRequest;
import app.auth.AuthResponse;
import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.CardUtils;
import app.charge.ErrorHandler;
import app.charge.FelicaControllerFactory;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogDismissListener;
import app.edy.request.EdyOnlineRequests;
import app.edy.request.MyPageRequests;
import app.error.DucErrorHandler;
import app.felica.ErrorDialogHelper;
import app.felica2.FelicaSession;
import app.felica3.FelicaTask;
import app.auth.AuthListener;
import app.fss.FnAuthListener;
import app.ltv.LtvTracker;
import app.push.PushNotificationRegistrar;
import app.crash.ErrorReporter;
import app.initerror.ErrorType;
import app.initerror.ErrorWrapper;
import callback.AbstractTaskCallback;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import felica.model.CardDetails;
import payment.LtvType;
import push.notify.NotifyPermission;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ServerErrorType;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.IssueStartEdyIssueRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.IssueStartEdyIssueResultBean;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingError;
import jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait;
import jp.belvevio.edyapp.android.view.start.Start;

/**
 * Holds the state that the callbacks below share. The public fields stay null until the step that
 * fills them has succeeded, so a step that reads them must only be started after the step that
 * writes them.
 */
public final class IssueFlow {
    /**
     * The four checkpoints are static, so every IssueFlow shares them and each new instance
     * overwrites the values the constructor picks. With a first issue the later stages run
     * 30→45→60→75→100. With a reissue they run 30→40→50→60→70, which leaves room for the take-over
     * step that then goes on to 90.
     */
    public static int progressInit;
    public static int progressMid;
    public static int progressLate;
    public static int progressFinal;
    /**
     * Issuer id read from the chip in IssueRequestCallback.onTaskResult. It is sent as the user id
     * in every later server call.
     */
    public String userId;
    /**
     * Upload URL from the IssueStart response. startFnAuth needs it, so startFnAuth must run only
     * after IssueStartCallback.onSuccess.
     */
    public String fssUrlIssue;
    /**
     * When this start URL is null, FnAuthCallback skips the extra server authentication round and
     * calls startFnAuth directly.
     */
    public String fnStartUrl;
    public String fnStartTicket;
    /**
     * The two messages come from the IssueStart response. On a first issue they are handed to
     * IssueView.showFssResult at the end.
     */
    public String screenMsg;
    public String dialogMsg;
    /**
     * Set first from the chip read. It is overwritten with the card number read back in
     * SessionCallback.onCardInfo before registration uses it.
     */
    public String cardId;
    public String sessionId;
    /**
     * Set from the take-over response's mobile-change flag in TakeOverCallback.onSuccess.
     */
    public boolean mobileChanged;
    /**
     * Holds the application context rather than the activity, so it can be used to start network
     * sessions and trackers.
     */
    public final WeakReference<Context> contextRef;
    public final IssueView view;
    /**
     * Held weakly, so any callback may find the screen gone. Each use therefore checks for null
     * and isFinishing.
     */
    public final WeakReference<IssueProcessWait> activityRef;
    /**
     * One listener instance is given to most error dialogs. Dismissing such a dialog sends the
     * user back to the start screen.
     */
    public final ExitOnDismissListener dismissListener;
    public final boolean reissue;
    public final String serviceCode;
    public final String issueKey;
    public final String serviceKey;

    /**
     * Sets the first progress stage to 0→10. Then picks the checkpoint set from the reissue flag,
     * which also affects the static fields seen by any other IssueFlow.
     */
    public IssueFlow(IssueProcessWait.ProcessCallback view, IssueProcessWait activity, boolean reissue, String serviceCode, String issueKey, String serviceKey) {
        this.contextRef = new WeakReference<>(activity.getApplicationContext());
        this.view = view;
        this.activityRef = new WeakReference<>(activity);
        this.dismissListener = new ExitOnDismissListener();
        view.setProgress(0, 10);
        this.reissue = reissue;
        this.serviceCode = serviceCode;
        this.issueKey = issueKey;
        this.serviceKey = serviceKey;
        // progress checkpoints differ between a first issue and a reissue
        if (!reissue) {
            progressInit = 45;
            progressMid = 60;
            progressLate = 75;
            progressFinal = 100;
        } else {
            progressInit = 40;
            progressMid = 50;
            progressLate = 60;
            progressFinal = 70;
        }
    }

    /**
     * Shows the error dialog for a failed remote session. A transaction state takes priority and
     * gives an exception dialog. Failing that, an FSS result bean is passed to the server error
     * handler. With neither, a generic unknown-error dialog is shown. Nothing happens if the
     * activity is gone or finishing.
     */
    public static void handleResult(IssueFlow flow, TransactionState state, FssGetFssResultResultBean bean) {
        FragmentActivity activity = flow.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            Context applicationContext = activity.getApplicationContext();
            // Removes any progress dialog first so that the error dialog is not shown under it.
            ProgressDialogFragment.dismissIfShowing(activity);
            DialogParams params = new DialogParams();
            ExitOnDismissListener listener = flow.dismissListener;
            // When a listener is set, dismissing the state and unknown-error dialogs goes through
            // ExitOnDismissListener and restarts at the start screen.
            if (listener != null) {
                params.dismissListener = listener;
            }
            if (state != null) {
                ErrorHandler.setExceptionDialog(params, state, applicationContext, ClientFactory.StorageMode.INTERNAL);
                StandardAlertDialogFragment.showDialog(activity, params);
            } else if (bean != null) {
                DucErrorHandler.handle(activity, bean, listener);
            } else {
                ErrorHandler.setUnknownErrorDialog(params, applicationContext, ClientFactory.StorageMode.INTERNAL);
                StandardAlertDialogFragment.showDialog(activity, params);
            }
        }
    }

    /**
     * Maps a failed gateway response to a screen. A business-type server error always opens the
     * initial-setting error screen with the given error type. Any other error goes through the
     * resolved error action.
     */
    public static void handleDucError(jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse response, IssueFlow flow, ErrorType errorType) {
        FragmentActivity activity = flow.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            if (response.getErrorInfo().getDucErrorType().equals(ServerErrorType.BUSINESS)) {
                InitialSettingError.launch(activity, new ErrorWrapper(errorType));
            } else {
                ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(response);
                switch (action) {
                    case ERROR_DIALOG: {
                        DialogParams params = new DialogParams();
                        params.dismissListener = flow.dismissListener;
                        ErrorHandler.setErrorDialog(params, response, activity.getApplicationContext());
                        // This dialog can't be cancelled, so the user has to choose the positive
                        // button, which is handled by TopPageDialogListener.
                        params.cancelable = false;
                        params.positiveListener = new TopPageDialogListener();
                        StandardAlertDialogFragment.showDialog(activity, params);
                        break;
                    }
                    case MOVE_TO_COMMON_ERROR_SCREEN:
                    case MOVE_TO_ISSUE_DELETE_SCREEN:
                    case NOTIFY_CANCELLED:
                        InitialSettingError.launch(activity, new ErrorWrapper(errorType));
                        break;
                    case MOVE_TO_MAINTENANCE_SCREEN:
                    case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
                        ErrorHandler.moveToMaintenanceScreen(activity, action);
                        break;
                    default:
                        // An action not handled above is only recorded as an unexpected case. No
                        // dialog is shown, so the user keeps seeing the current screen.
                        ErrorReporter.getInstance().recordException(new UnexpectedCaseException());
                        break;
                }
            }
        }
    }

    /**
     * Starts the final upload session with the values collected so far: upload URL, user id, card
     * id and session id. Results arrive in EdyNoCallback. If start() returns false, the progress
     * is dismissed and an internal error is shown. The method does nothing if the application
     * context has been collected.
     */
    public final void startFnAuth() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        IssueProcessWait wait = activityRef.get();
        if (wait != null && !wait.isFinishing() && !ClientFactory.createUploader(context, fssUrlIssue, new EdyNoCallback(this), userId, cardId, sessionId).start()) {
            view.dismissProgress();
            FelicaHelper.showInternalError(null, wait, dismissListener);
        }
    }

    /**
     * Used as the dismiss listener of error dialogs. Closing the dialog restarts the start screen
     * and finishes the current activity, which ends the issue attempt.
     */
    public static final class ExitOnDismissListener implements SerializableDialogDismissListener {
        @Override
        public final void onDismiss(FragmentActivity activity, DialogInterface dialog) {
            if (activity == null) {
                return;
            }
            Start.restart(activity);
            activity.finish();
        }
    }

    /**
     * Implemented by the waiting screen. setProgress takes a from/to pair of percentages matching
     * the checkpoints above.
     */
    public interface IssueView {
        void dismissProgress();

        void onCancel();

        void showOnlineResult(EdyOnlineShowResultBean result, String message, boolean flag);

        void showFssResult(FssGetFssResultResultBean result, String screenMsg, String dialogMsg);

        void setProgress(int from, int to);
    }

    /**
     * Handles the first chip read. execute gathers the card details and onTaskResult sends them to
     * the server to start the issue.
     */
    public static final class IssueRequestCallback extends AbstractTaskCallback {
        public final IssueFlow flow;

        public IssueRequestCallback(IssueFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onCancelled(TransactionState state) {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                // A cancelled read shows the internal error with no dismiss listener, so unlike
                // most other errors here, closing it does not restart the start screen.
                FelicaHelper.showInternalError(state, activity, null);
            }
        }

        @Override
        public final CardDetails execute(FelicaTask task) throws Exception {
            CardDetails[] details = new CardDetails[1];
            CardDetails cardDetails = new CardDetails();
            details[0] = cardDetails;
            // If the count read throws, cardType is set to 65535. onTaskResult checks for that
            // value and sends hasCardType=false instead of failing the whole read.
            try {
                ((FelicaSession) task).readCount(details);
            } catch (Exception e) {
                // card type could not be read
                cardDetails.cardType = 65535;
            }
            CardDetails[] detailsToRead = {cardDetails};
            FelicaSession session = (FelicaSession) task;
            session.readBytes(detailsToRead);
            session.readContainerIssueInformation(cardDetails);
            session.readText(cardDetails);
            return cardDetails;
        }

        @Override
        public final void onTaskException(TransactionState state) {
            // A task exception is handled exactly like a task error: progress dismissed and an
            // internal error dialog with the exit listener.
            onTaskError(state);
        }

        @Override
        public final void onTaskError(TransactionState state) {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                FelicaHelper.showInternalError(state, activity, flow.dismissListener);
            }
        }

        @Override
        public final void onTaskResult(CardDetails details) {
            String issuerId = details.issuerId;
            IssueFlow flow = this.flow;
            flow.userId = issuerId;
            flow.cardId = details.edyNo;
            String idmHex = AppUtils.toHex(details.idm);
            String icCodeHex = AppUtils.toHex(details.icCode);
            int cardType = details.cardType;
            // For example, a failed count read leaves cardType at 65535, so hasCardType is false.
            // The request still carries the 65535 value as the card type.
            boolean hasCardType = cardType != 65535;
            flow.view.setProgress(10, 20);
            Activity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                IssueStartCallback callback = new IssueStartCallback(flow);
                String cardId = flow.cardId;
                String userId = flow.userId;
                IssueStartEdyIssueRequestBean request = new IssueStartEdyIssueRequestBean(activity, userId, cardId, hasCardType, cardType, icCodeHex, idmHex);
                IssueStartEdyIssueResultBean result = new IssueStartEdyIssueResultBean();
                ApiTransformer transformer = new ApiTransformer<>();
                // Runs on the shared thread pool rather than the default serial executor, so this
                // request is not queued behind other AsyncTasks.
                new ApiAsyncTask<>(activity, request, transformer, result, callback)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Receives the result of the prepare-issue session started by IssueStartCallback. Start
     * failures and cancellation show an internal error. Success chooses between the server
     * authentication round and the direct upload.
     */
    public static final class FnAuthCallback implements FnAuthListener {
        public final IssueFlow flow;

        public FnAuthCallback(IssueFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onCanceled() {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                FelicaHelper.showInternalError(null, activity, flow.dismissListener);
            }
        }

        @Override
        public final void onFelicaFailed(TransactionState state) {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                FelicaHelper.showInternalError(state, activity, flow.dismissListener);
            }
        }

        @Override
        public final void onFscStartFailed(TransactionState state) {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                FelicaHelper.showInternalError(state, activity, flow.dismissListener);
            }
        }

        @Override
        public final void onFscStarted() {}

        /**
         * Both session-level failure codes and FSS results are ignored in this step, unlike in
         * FnRetryCallback. The flow only moves on through onFscSucceeded.
         */
        @Override
        public final void onFscFailed(int code) {}

        @Override
        public final void onFssResultReceived(FssGetFssResultResultBean bean) {
            // Passes the bean to the server error handler. The progress view is not dismissed
            // here.
            IssueFlow.handleResult(flow, null, bean);
        }

        @Override
        public final void onFscSucceeded() {
            IssueFlow flow = this.flow;
            Activity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                String startUrl = flow.fnStartUrl;
                IssueView view = flow.view;
                // With a start URL, the flow first authenticates with the URL and ticket and moves
                // to progressInit, for example 30→45 on a first issue. Without one it goes
                // straight to the upload and jumps to progressLate (30→75), skipping the middle
                // checkpoints.
                if (startUrl != null) {
                    Context context = flow.contextRef.get();
                    AuthRequest request = new AuthRequest(flow.fnStartUrl, flow.fnStartTicket);
                    AuthCodec codec = new AuthCodec<>();
                    // Uses plain execute, unlike the IssueStart request, so this task runs on
                    // AsyncTask's default serial executor.
                    new ApiAsyncTask<>(context, request, codec, new AuthResponse(), new FnServerCallback(flow)).execute(new Void[0]);
                    view.setProgress(30, IssueFlow.progressInit);
                } else {
                    flow.startFnAuth();
                    view.setProgress(30, IssueFlow.progressLate);
                }
            }
        }
    }

    /**
     * Handles the authentication response. Failure shows the error for the response's finish code.
     * Success starts a second session at the start URL the response returns.
     */
    public static final class FnServerCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final IssueFlow flow;

        public FnServerCallback(IssueFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask task) {}

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            AuthResponse authResponse = (AuthResponse) response;
            IssueFlow flow = this.flow;
            IssueProcessWait wait = flow.activityRef.get();
            if (wait != null && !wait.isFinishing()) {
                flow.view.dismissProgress();
                ErrorDialogHelper.showErrorDialog(authResponse.getAuthFinishCode(), wait, flow.dismissListener);
            }
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            AuthResponse authResponse = (AuthResponse) response;
            IssueFlow flow = this.flow;
            Activity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                String startUrl = authResponse.getStartUrl();
                int from = IssueFlow.progressInit;
                int to = IssueFlow.progressMid;
                IssueView view = flow.view;
                // Moves progress progressInit→progressMid, for example 45→60 on a first issue or
                // 40→50 on a reissue.
                view.setProgress(from, to);
                Context appContext = flow.contextRef.get();
                if (appContext != null) {
                    IssueProcessWait wait = flow.activityRef.get();
                    // This session talks to the FN server type rather than the Edy server used for
                    // the prepare-issue session. Its results arrive in FnRetryCallback.
                    if (wait != null && !wait.isFinishing() && !ClientFactory.createDownloader(appContext, startUrl, new FnRetryCallback(flow), flow.userId, flow.cardId,
                            flow.sessionId, ClientFactory.ServerType.FNSERVER).start()) {
                        view.dismissProgress();
                        FelicaHelper.showInternalError(null, wait, flow.dismissListener);
                    }
                }
            }
        }
    }

    /**
     * Receives the second session's result. On success it moves progress progressMid→progressLate
     * and then begins the upload through startFnAuth.
     */
    public static final class FnRetryCallback implements FnAuthListener {
        public final IssueFlow flow;

        public FnRetryCallback(IssueFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onCanceled() {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                FelicaHelper.showInternalError(null, activity, flow.dismissListener);
            }
        }

        @Override
        public final void onFelicaFailed(TransactionState state) {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                FelicaHelper.showInternalError(state, activity, flow.dismissListener);
            }
        }

        @Override
        public final void onFscStartFailed(TransactionState state) {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                FelicaHelper.showInternalError(state, activity, flow.dismissListener);
            }
        }

        @Override
        public final void onFscStarted() {}

        @Override
        public final void onFscFailed(int code) {
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                // The numeric failure code from the session is shown as an error dialog.
                // FnAuthCallback ignores the same event.
                ErrorDialogHelper.showErrorDialog(code, activity, flow.dismissListener);
            }
        }

        @Override
        public final void onFssResultReceived(FssGetFssResultResultBean bean) {}

        @Override
        public final void onFscSucceeded() {
            IssueFlow flow = this.flow;
            Activity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.setProgress(IssueFlow.progressMid, IssueFlow.progressLate);
                flow.startFnAuth();
            }
        }
    }

    /**
     * Receives the final upload session. Its failures all lead to handleResult. A successful FSS
     * result with a valid card number triggers tracking, push registration and a read of the new
     * card.
     */
    public static final class EdyNoCallback implements AuthListener {
        public final IssueFlow flow;

        public EdyNoCallback(IssueFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onCanceled() {
            IssueFlow flow = this.flow;
            flow.view.dismissProgress();
            IssueFlow.handleResult(flow, null, null);
        }

        @Override
        public final void onActivateFailed(TransactionState state) {
            IssueFlow flow = this.flow;
            flow.view.dismissProgress();
            // onActivateFailed and onStartFailed both show the exception dialog built from the
            // transaction state.
            IssueFlow.handleResult(flow, state, null);
        }

        @Override
        public final void onStartFailed(TransactionState state) {
            IssueFlow flow = this.flow;
            flow.view.dismissProgress();
            IssueFlow.handleResult(flow, state, null);
        }

        @Override
        public final void onFscStarted() {
            // Runs when the upload session starts and moves progress progressLate→progressFinal,
            // for example 75→100 on a first issue.
            flow.view.setProgress(IssueFlow.progressLate, IssueFlow.progressFinal);
        }

        @Override
        public final boolean canStart() {
            // The listener never holds the session back. It always allows it to start.
            return true;
        }

        @Override
        public final void onFscFinished() {}

        @Override
        public final void onFssResultSuccess(FssGetFssResultResultBean bean) {
            // The issued card number must be exactly 16 characters long. Any other length is
            // reported as an unknown error and the success steps below are skipped.
            int length = bean.getEdyNo().length();
            IssueFlow flow = this.flow;
            if (length != 16) {
                flow.view.dismissProgress();
                IssueFlow.handleResult(flow, null, null);
                return;
            }
            Context context = flow.contextRef.get();
            String edyNo = bean.getEdyNo();
            // The issue is tracked before the activity check below, so it is recorded even if the
            // screen is already gone.
            LtvTracker.track(context, LtvType.ISSUE, edyNo, null, null, 0);
            IssueProcessWait wait = flow.activityRef.get();
            if (wait != null && !wait.isFinishing()) {
                String issuedEdyNo = bean.getEdyNo();
                wait.model.edyNo = issuedEdyNo;
                NotifyPermission permission = NotifyPermission.ASSUMED_PERMIT;
                // Registers for push notifications with the permission assumed granted. No prompt
                // is shown here.
                PushNotificationRegistrar.registerPushNotification(wait.getApplicationContext(), issuedEdyNo, null, permission);
                // Opens a new FeliCa controller to read the freshly issued card. SessionCallback
                // receives the details together with the FSS result bean kept for the final
                // screen.
                FelicaControllerFactory.createController(wait.getApplicationContext(), new SessionCallback(flow, bean), ClientFactory.StorageMode.INTERNAL);
            }
        }

        @Override
        public final void onFssResult(FssGetFssResultResultBean bean, boolean retry) {
            IssueFlow flow = this.flow;
            flow.view.dismissProgress();
            // A non-success FSS result is passed as a bean, so handleResult sends it to the server
            // error handler instead of a generic dialog.
            IssueFlow.handleResult(flow, null, bean);
        }
    }

    /**
     * Handles the take-over info response on a reissue. Failure maps to an error screen with error
     * type A. Success updates tutorial flags and starts the online show request.
     */
    public static final class TakeOverCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final IssueFlow flow;

        public TakeOverCallback(IssueFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask task) {}

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            EdyOnlineSettingTakeOverInfoResultBean result = (EdyOnlineSettingTakeOverInfoResultBean) response;
            IssueFlow flow = this.flow;
            Activity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.view.dismissProgress();
                IssueFlow.handleDucError(result, flow, ErrorType.ERROR_TYPE_A);
            }
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            EdyOnlineSettingTakeOverInfoResultBean result = (EdyOnlineSettingTakeOverInfoResultBean) response;
            IssueFlow flow = this.flow;
            IssueProcessWait wait = flow.activityRef.get();
            if (wait != null && !wait.isFinishing()) {
                // Progress then goes from progressFinal to a fixed 90, for example 70→90 on a
                // reissue.
                boolean mobileChanged = flow.mobileChanged = result.isMobileChange();
                int from = IssueFlow.progressFinal;
                flow.view.setProgress(from, 90);
                // When the response reports a changed mobile, both tutorial flags are stored as
                // finished, so those tutorials are not shown again on this device.
                if (mobileChanged) {
                    AppPrefs prefs = AppPrefs.getInstance(wait.getApplicationContext());
                    AppPrefs.Manipulator manipulator = AppPrefs.PrefKey.IS_FINISHED_OSAIFU_TUTORIAL.getManipulator();
                    Boolean finished = Boolean.TRUE;
                    manipulator.set(finished, prefs);
                    AppPrefs.PrefKey.IS_FINISHED_CARD_TUTORIAL.getManipulator().set(finished, prefs);
                }
                String cardId = flow.cardId;
                String userId = flow.userId;
                TakeOverListener listener = new TakeOverListener(flow);
                String issueKey = flow.issueKey;
                String serviceKey = flow.serviceKey;
                String serviceCode = flow.serviceCode;
                EdyOnlineFlow.LinkSession session = new EdyOnlineFlow.LinkSession(wait, cardId, userId, serviceCode, issueKey, serviceKey, listener);
                FragmentActivity sessionActivity = session.activity.get();
                // The show request is only sent if the session's activity is still present. Its
                // response is handled by EdyOnlineFlow.ShowCallback.
                if (!NfcUtils.isActivityGone(sessionActivity)) {
                    EdyOnlineFlow.ShowCallback callback = new EdyOnlineFlow.ShowCallback(session);
                    String sessionUserId = session.edyNo;
                    String sessionServiceKey = session.authToken;
                    EdyOnlineRequests.show(sessionActivity, callback, session.idm, sessionUserId, sessionServiceKey);
                }
            }
        }
    }

    public static final class TakeOverListener implements EdyOnlineFlow.LinkState {
        public final IssueFlow issueFlow;

        public TakeOverListener(IssueFlow flow) {
            this.issueFlow = flow;
        }
    }

    /**
     * Both outcomes of the My Page registration send the same take-over info request. A failed
     * registration does not stop the reissue flow.
     */
    public static final class RegistrationCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final IssueFlow flow;
        public final Context context;

        public RegistrationCallback(IssueFlow flow, Context context) {
            this.flow = flow;
            this.context = context;
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask task) {}

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            IssueFlow flow = this.flow;
            Activity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                TakeOverCallback callback = new TakeOverCallback(flow);
                String cardId = flow.cardId;
                String userId = flow.userId;
                String issueKey = flow.issueKey;
                // The take-over request uses the context captured when the callback was created,
                // not the context passed to onFailure.
                EdyOnlineRequests.settingTakeOverInfo(this.context, callback, cardId, userId, flow.serviceCode, issueKey, null, true, flow.serviceKey);
            }
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            IssueFlow flow = this.flow;
            Activity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                TakeOverCallback callback = new TakeOverCallback(flow);
                String cardId = flow.cardId;
                String userId = flow.userId;
                String issueKey = flow.issueKey;
                EdyOnlineRequests.settingTakeOverInfo(this.context, callback, cardId, userId, flow.serviceCode, issueKey, null, true, flow.serviceKey);
            }
        }
    }

    /**
     * Receives the read-back of the issued card. Its messages and errors appear as dialogs whose
     * dismissal restarts the start screen.
     */
    public static final class SessionCallback implements FelicaControllerFactory.FelicaCallback<Context> {
        public final IssueFlow flow;
        public final FssGetFssResultResultBean bean;

        public SessionCallback(IssueFlow flow, FssGetFssResultResultBean bean) {
            this.flow = flow;
            this.bean = bean;
        }

        @Override
        public final void showMessage(Context context, String message) {
            IssueFlow flow = this.flow;
            IssueProcessWait wait = flow.activityRef.get();
            if (wait != null && !wait.isFinishing()) {
                FelicaHelper.showDialog(wait, message, flow.dismissListener);
            }
        }

        @Override
        public final void showError(Context context, String message) {
            // Errors are shown exactly like plain messages.
            showMessage(context, message);
        }

        @Override
        public final void onCardInfo(Context context, CardDetails details) {
            IssueFlow flow = this.flow;
            IssueProcessWait wait = flow.activityRef.get();
            if (NfcUtils.isActivityGone(wait)) {
                return;
            }
            ProgressDialogFragment.dismissIfShowing(wait);
            // Runs pending fragment transactions at once, so the progress dialog removal has taken
            // effect before the next screen or request.
            wait.getSupportFragmentManager().executePendingTransactions();
            // Stores the card token, then replaces the flow's card id with the number read back.
            // The registration below sends that number.
            CardUtils.saveCardToken(wait.getApplicationContext(), details, true);
            flow.cardId = details.edyNo;
            IssueView view = flow.view;
            // A first issue ends here: progress is set with progressFinal as from and 0 as to, and
            // the FSS result is shown with the saved messages. A reissue moves 60→70 and goes on
            // to the My Page registration.
            if (!flow.reissue) {
                view.setProgress(IssueFlow.progressFinal, 0);
                String screenMsg = flow.screenMsg;
                String dialogMsg = flow.dialogMsg;
                view.showFssResult(bean, screenMsg, dialogMsg);
            } else {
                view.setProgress(IssueFlow.progressLate, IssueFlow.progressFinal);
                MyPageRequests.registerMyPageEdy(wait, new RegistrationCallback(flow, context), flow.cardId, flow.userId, flow.serviceCode);
            }
        }
    }

    /**
     * Handles the IssueStart response. On success it stores the session values on the flow and
     * opens the prepare-issue session. On failure it picks a dialog or screen from the error
     * action.
     */
    public static final class IssueStartCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final IssueFlow flow;

        public IssueStartCallback(IssueFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask task) {}

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            IssueStartEdyIssueResultBean result = (IssueStartEdyIssueResultBean) response;
            IssueFlow flow = this.flow;
            FragmentActivity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(result);
                switch (action) {
                    case ERROR_DIALOG: {
                        // Only the dialog case dismisses the progress view. The screen cases
                        // finish the activity instead.
                        flow.view.dismissProgress();
                        DialogParams params = new DialogParams();
                        ErrorHandler.setErrorDialog(params, result, context);
                        params.dismissListener = flow.dismissListener;
                        StandardAlertDialogFragment.showDialog(activity, params);
                        break;
                    }
                    case MOVE_TO_COMMON_ERROR_SCREEN:
                        ErrorHandler.moveToCommonErrorScreen(activity, result);
                        activity.finish();
                        break;
                    case MOVE_TO_MAINTENANCE_SCREEN:
                    case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
                        ErrorHandler.moveToMaintenanceScreen(activity, action);
                        activity.finish();
                        break;
                    default:
                        // Any other action is handed back to ErrorHandler.showError, and the
                        // activity stays open.
                        ErrorHandler.showError(activity, result, action);
                        break;
                }
            }
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            IssueStartEdyIssueResultBean result = (IssueStartEdyIssueResultBean) response;
            IssueFlow flow = this.flow;
            Activity activity = flow.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                flow.sessionId = result.getSessionId();
                flow.fssUrlIssue = result.getFssUrlIssue();
                // The prepare-issue URL is only needed for the session started below, so it is
                // kept in a local variable, not on the flow.
                String fssUrlPrepareIssue = result.getFssUrlPrepareIssue();
                flow.fnStartUrl = result.getFnUrl().getStartUrl();
                flow.fnStartTicket = result.getFnUrl().getStartTicket();
                flow.screenMsg = result.getScreenMsg();
                flow.dialogMsg = result.getDialogMsg();
                IssueView view = flow.view;
                view.setProgress(20, 30);
                Context appContext = flow.contextRef.get();
                if (appContext != null) {
                    IssueProcessWait wait = flow.activityRef.get();
                    // This first remote session uses the Edy server type with FnAuthCallback as
                    // listener. If start() fails, an internal error is shown with no dismiss
                    // listener.
                    if (wait != null && !wait.isFinishing() && !ClientFactory.createDownloader(appContext, fssUrlPrepareIssue, new FnAuthCallback(flow),
                            flow.userId, flow.cardId, flow.sessionId, ClientFactory.ServerType.EDYSERVER).start()) {
                        view.dismissProgress();
                        FelicaHelper.showInternalError(null, wait, null);
                    }
                }
            }
        }
    }
}
