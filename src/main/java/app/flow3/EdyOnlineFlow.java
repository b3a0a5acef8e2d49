/*
 * Drives two chains of asynchronous server calls for Edy online linkage and routes their failures
 * to error screens or dialogs. During issuance, LinkStartCallback, ShowCallback and
 * PointLinkCallback run in that order and share one LinkSession. Each one stores its response in
 * the session and then starts the next request. PointLinkCallback picks the final screen from the
 * stored balance. For a receipt amount, MoveCallback starts an FSS uploader whose FssCallback
 * reports progress to a LinkCallback and, on success, asks ShowResultCallback to fetch and deliver
 * the show result. Failures go to handleDucError, showFssResult or IssueFlow.handleDucError with
 * an ErrorType that depends on the step and on session state.
 */
package app.flow3;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.melmebex.ReceiptAmountViewModel;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.edy.request.EdyOnlineRequests;
import app.edy.request.PointLinkRakutenRequests;
import app.ltv.LtvTracker;
import app.util.ClientFactory;
import app.util.TransactionState;

import app.auth.AuthListener;
import app.initerror.ErrorType;
import app.initerror.ErrorWrapper;
import payment.LtvType;
import app.crash.ErrorReporter;
import params.DialogParams;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ServerErrorType;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineMoveRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineMoveResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointLinkRakutenSpResultBean;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingError;
import jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait;

/**
 * Holds only static methods and nested types; it keeps no instance state of its own.
 */
public final class EdyOnlineFlow {

    /**
     * Shows the end of an FSS session: a non-null errorResult goes through handleDucError as
     * ERROR_TYPE_D, otherwise a blocking dialog is built whose button runs OpenMainPageAndFinish.
     * FssCallback calls it with (null, null) on cancel, which gives the unknown-error dialog.
     */
    public static void showFssResult(final FragmentActivity activity, final TransactionState transactionState, FssGetFssResultResultBean errorResult) {
        // The progress dialog is dismissed first in both branches, so whichever screen or dialog
        // follows is not left under it.
        ProgressDialogFragment.dismissIfShowing(activity);

        if (errorResult != null) {
            handleDucError(errorResult, activity, ErrorType.ERROR_TYPE_D);
        } else {
            final DialogParams params = new DialogParams();
            // A non-cancelable dialog means the user can only leave through the positive button.
            params.cancelable = false;
            params.positiveListener = new OpenMainPageAndFinish();

            // A transaction state selects the exception dialog built from that state; without one,
            // only the generic unknown-error dialog can be shown.
            if (transactionState != null) {
                ErrorHandler.setExceptionDialog(params, transactionState, activity, ClientFactory.StorageMode.INTERNAL);
            } else {
                ErrorHandler.setUnknownErrorDialog(params, activity, ClientFactory.StorageMode.INTERNAL);
            }
            StandardAlertDialogFragment.showDialog(activity, params);
        }
    }

    /**
     * Maps a server error response to a UI reaction for the given activity. Business errors and
     * the common-error, issue-delete and cancel actions all open InitialSettingError with the
     * caller's ErrorType and finish the activity. Maintenance actions hand off to ErrorHandler,
     * and ERROR_DIALOG shows a dialog.
     */
    public static void handleDucError(jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse res, FragmentActivity activity, ErrorType type) {
        // Callers such as MoveCallback may pass a cleared weak reference, so null and finishing
        // activities end here without any UI.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ProgressDialogFragment.dismissIfShowing(activity);

        // A BUSINESS error type takes priority over whatever resolveErrorAction would choose for
        // this response.
        if (res.getErrorInfo().getDucErrorType().equals(ServerErrorType.BUSINESS)) {
            InitialSettingError.launch(activity, new ErrorWrapper(type));
            activity.finish();
            return;
        }

        final ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(res);
        switch (action) {
            case ERROR_DIALOG: {
                final DialogParams params = new DialogParams();
                ErrorHandler.setErrorDialog(params, res, activity.getApplicationContext());

                // On the issuance wait screen, the error dialog cannot be dismissed, and its
                // button leads to the top page instead of leaving the user on the wait screen.
                if (activity instanceof IssueProcessWait) {
                    params.cancelable = false;
                    params.positiveListener = new TopPageDialogListener();
                }
                StandardAlertDialogFragment.showDialog(activity, params);
                break;
            }
            case MOVE_TO_MAINTENANCE_SCREEN:
            case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP: {
                ErrorHandler.moveToMaintenanceScreen(activity, action);
                break;
            }
            case MOVE_TO_COMMON_ERROR_SCREEN:
            case MOVE_TO_ISSUE_DELETE_SCREEN: {
                InitialSettingError.launch(activity, new ErrorWrapper(type));
                activity.finish();
                break;
            }
            // Cancellation ends the same way as the common-error case, on the initial-setting
            // error screen with the caller's type.
            case NOTIFY_CANCELLED:
                InitialSettingError.launch(activity, new ErrorWrapper(type));
                activity.finish();
                break;
            // An action with no case here is only reported, and the user sees nothing new.
            default:
                ErrorReporter.getInstance().report(new UnexpectedCaseException());
                break;
        }
    }

    /**
     * Receives progress, the fetched show result and a completion signal from the FSS chain
     * (FssCallback, MoveCallback, ShowResultCallback).
     */
    public interface LinkCallback {
        /**
         * 進捗を表示します。
         *
         * @param percent 進捗
         */
        void onProgress(int percent);

        /** Same as {@link #onProgress(int)} (the name the FSS session callbacks use). */
        default void onStep(int percent) {
            onProgress(percent);
        }

        /**
         * オンライン取得の結果を表示します。
         *
         * @param info オンライン取得の情報
         */
        void onShowResult(EdyOnlineShowResultBean info);

        void onComplete();
    }

    /**
     * Marker type for LinkSession.state; every callback here casts it to
     * IssueFlow.TakeOverListener to reach its issueFlow.
     */
    public interface LinkState {
    }

    /**
     * State shared by LinkStartCallback, ShowCallback and PointLinkCallback over one issuance
     * linkage. The final fields come from the constructor, and the two result fields are filled as
     * the chain moves forward.
     */
    public static final class LinkSession {
        /**
         * Held weakly so that a pending request does not keep a closed activity alive; each
         * success handler checks it before going on.
         */
        public final WeakReference<FragmentActivity> activity;
        public final String idm;
        public final String edyNo;
        public final String fssUrl;
        public final String fssSessionId;
        public final String authToken;
        public final LinkState state;
        /**
         * Set by ShowCallback before the point link request starts; PointLinkCallback reads its
         * balance in both success and failure.
         */
        public EdyOnlineShowResultBean showResult;
        /**
         * Set by LinkStartCallback; PointLinkCallback reads its auth token when it shows the
         * online result.
         */
        public EdyOnlineLinkResultBean linkResult;

        public LinkSession(IssueProcessWait activity, String idm, String edyNo,
                String fssUrl, String fssSessionId, String authToken, IssueFlow.TakeOverListener state) {
            super();
            this.activity = new WeakReference<FragmentActivity>(activity);
            this.idm = idm;
            this.edyNo = edyNo;
            this.fssUrl = fssUrl;
            this.fssSessionId = fssSessionId;
            this.authToken = authToken;
            this.state = state;
        }
    }

    /**
     * ｅｄｙオンライン連携コールバック
     */
    public static final class LinkStartCallback implements ApiAsyncTaskCallbacks {
        /**
         * Session handed on unchanged to ShowCallback when the link succeeds.
         */
        public final LinkSession session;

        public LinkStartCallback(LinkSession session) {
            super();
            this.session = session;
        }

        @Override
        public void onStart(Context context, ApiRequest requestBean,
                ApiAsyncTask asyncTask) {
        }

        /**
         * The error type depends only on whether the mobile device changed: true gives
         * ERROR_TYPE_B, false gives ERROR_TYPE_C.
         */
        @Override
        public void onFailure(ApiResponse resultBean, Context context,
                ApiRequest requestBean) {
            final EdyOnlineLinkResultBean result = (EdyOnlineLinkResultBean) resultBean;
            final IssueFlow.TakeOverListener state = (IssueFlow.TakeOverListener) this.session.state;
            if(state.issueFlow.mobileChanged){
            	IssueFlow.handleDucError(result, state.issueFlow, ErrorType.ERROR_TYPE_B);
            }else{
            	IssueFlow.handleDucError(result, state.issueFlow, ErrorType.ERROR_TYPE_C);
            }
        }

        @Override
        public void onSuccess(ApiResponse resultBean,
                Context context, ApiRequest requestBean) {
            final EdyOnlineLinkResultBean result = (EdyOnlineLinkResultBean) resultBean;
            this.session.linkResult = result;

            // The link result is stored before the activity check, so the session keeps it even
            // when the chain stops here.
            final Context activity = this.session.activity.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // The next step fetches the online show result with the session's idm, Edy number and
            // auth token.
            final ShowCallback callback = new ShowCallback(this.session);
            EdyOnlineRequests.show(activity, callback, this.session.idm, this.session.edyNo, this.session.authToken);
        }
    }

    /**
     * ｅｄｙオンライン取得コールバック<br>
     */
    public static final class ShowCallback implements ApiAsyncTaskCallbacks {
        public final LinkSession session;

        public ShowCallback(LinkSession session) {
            super();
            this.session = session;
        }

        @Override
        public void onStart(Context context, ApiRequest requestBean,
                ApiAsyncTask asyncTask) {
        }

        /**
         * Same B/C mapping on mobileChanged as the link step, so a failure at either call ends the
         * same way.
         */
        @Override
        public void onFailure(ApiResponse resultBean, Context context,
                ApiRequest requestBean) {
            final EdyOnlineShowResultBean result = (EdyOnlineShowResultBean) resultBean;
        	final IssueFlow.TakeOverListener state = (IssueFlow.TakeOverListener) this.session.state;
            if(state.issueFlow.mobileChanged){
            	IssueFlow.handleDucError(result, state.issueFlow, ErrorType.ERROR_TYPE_B);
            }else{
            	IssueFlow.handleDucError(result, state.issueFlow, ErrorType.ERROR_TYPE_C);
            }
        }

        @Override
        public void onSuccess(ApiResponse resultBean, Context context, ApiRequest requestBean) {
            final EdyOnlineShowResultBean result = (EdyOnlineShowResultBean) resultBean;
            final Context containerViewGroup = session.activity.get();

            if (NfcUtils.isActivityGone(containerViewGroup)) {
                return;
            }

            // Stored before the point link request because PointLinkCallback reads the balance
            // from it without a null check.
            session.showResult = result;

            final Context activity = this.session.activity.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            PointLinkCallback callback = new PointLinkCallback(session);
            // The FSS URL and session ID given to the session constructor are used only for this
            // request.
            PointLinkRakutenRequests.linkRakutenSp(activity, callback, session.idm, session.edyNo,
                    session.fssUrl, session.fssSessionId);
        }
    }

    /**
     * Handles the response to the online move request made from the receipt amount confirmation
     * screen. On success it starts an FSS uploader driven by a new FssCallback, and on failure it
     * completes the callback and shows the server error.
     */
    public static final class MoveCallback implements ApiAsyncTaskCallbacks {
        public final WeakReference<FragmentActivity> confirmRef;
        public final LinkCallback callback;
        public final String authToken;

        public MoveCallback(ReceiptAmountConfirm activity, ReceiptAmountViewModel.OnlineShowCallback callback, String authToken) {
            super();
            confirmRef = new WeakReference<FragmentActivity>(activity);
            this.callback = callback;
            this.authToken = authToken;
        }

        @Override
        public void onStart(Context context, ApiRequest requestBean,
                ApiAsyncTask asyncTask) {
        }

        @Override
        public void onFailure(ApiResponse resultBean, Context context,
                ApiRequest requestBean) {
            final EdyOnlineMoveResultBean result = (EdyOnlineMoveResultBean) resultBean;
            // onComplete runs before the error handling, so the caller is told the run has ended
            // even if handleDucError returns early because the activity is gone.
            this.callback.onComplete();
            handleDucError(result, this.confirmRef.get(), ErrorType.ERROR_TYPE_D);
        }

        @Override
        public void onSuccess(ApiResponse resultBean,
                Context context, ApiRequest requestBean) {
            final EdyOnlineMoveResultBean result = (EdyOnlineMoveResultBean) resultBean;
            final EdyOnlineMoveRequestBean req = (EdyOnlineMoveRequestBean) requestBean;
            final FragmentActivity activity = this.confirmRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // The FSS URL and session come from the response, while idm and Edy number come from
            // the header of the request that was sent.
            final String fssUrl = result.getFssStartUrl();
            final String fssSessionId = result.getFssSessionId();
            final String idm = req.getHeader().getIdm();
            final String edyNo = req.getHeader().getEdyNo();
            // start() returning false means the FSS session never began, so no FssCallback event
            // will arrive; the error dialog and onComplete are issued here instead.
            if (!ClientFactory.createUploader(activity.getApplicationContext(),
                    fssUrl, new FssCallback(activity, idm, edyNo, this.authToken, this.callback), idm, edyNo,
                    fssSessionId).start()) {
                ErrorHandler.showFssError(activity, null, null);
                this.callback.onComplete();
            }
        }
    }

    /**
     * Receives FSS session events for the receipt amount flow. Each event is ignored once the
     * activity is gone or finishing, and every terminal event except onFssResultSuccess also calls
     * onComplete.
     */
    public static final class FssCallback implements AuthListener {

        public final WeakReference<FragmentActivity> activityRef;

        public final LinkCallback callback;
        public final String idm;
        public final String edyNo;
        public final String authToken;

        public FssCallback(FragmentActivity activity, String idm, String edyNo, String authToken, LinkCallback callback) {
            super();
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
            this.idm = idm;
            this.edyNo = edyNo;
            this.authToken = authToken;
        }

        @Override
        public void onCanceled() {
            final FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Both arguments are null, so showFssResult shows the unknown-error dialog.
            EdyOnlineFlow.showFssResult(activity, null, null);
            this.callback.onComplete();
        }

        @Override
        public void onActivateFailed(TransactionState transactionState) {
            final FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            EdyOnlineFlow.showFssResult(activity, transactionState, null);
            this.callback.onComplete();
        }

        @Override
        public void onFscStarted() {
            final FragmentActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Progress goes to 30 when FSC starts and to 80 when it finishes; there are no other
            // progress values in this chain.
            this.callback.onProgress(30);
        }

        @Override
        public void onFscFinished() {
            final FragmentActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            this.callback.onProgress(80);
        }

        /**
         * The result is passed as the error argument: non-null goes to handleDucError with
         * ERROR_TYPE_D, and null gives the unknown-error dialog. isAbnormal is not read.
         */
        @Override
        public void onFssResult(FssGetFssResultResultBean result, boolean isAbnormal) {

            final FragmentActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            EdyOnlineFlow.showFssResult(activity, null, result);
            this.callback.onComplete();

        }

        @Override
        public boolean canStart() {
            // This listener never blocks an FSS session from starting.
            return true;
        }

        @Override
        public void onStartFailed(TransactionState transactionState) {
            // A start failure is reported exactly like an activation failure: exception dialog
            // from the state, then onComplete.
            onActivateFailed(transactionState);
        }

        /**
         * On success, progress does not reach 100 and onComplete is not called here; the chain
         * goes on with a show request whose result reaches the LinkCallback through
         * ShowResultCallback.
         */
        @Override
        public void onFssResultSuccess(FssGetFssResultResultBean result) {
            final FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final ShowResultCallback callback = new ShowResultCallback(activity, this.callback);
            EdyOnlineRequests.show(activity, callback, edyNo, idm, authToken);
        }
    }

    /**
     * Final step of the receipt amount chain, which passes the fetched show result to the
     * LinkCallback.
     */
    public static final class ShowResultCallback implements ApiAsyncTaskCallbacks {

        public final WeakReference<FragmentActivity> activityRef;
        public final LinkCallback callback;

        public ShowResultCallback(FragmentActivity activity, LinkCallback callback) {
            super();
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public void onStart(Context context, ApiRequest requestBean,
                ApiAsyncTask asyncTask) {
        }

        @Override
        public void onFailure(ApiResponse resultBean, Context context,
                ApiRequest requestBean) {
            final EdyOnlineShowResultBean result = (EdyOnlineShowResultBean) resultBean;
            // The failure path completes the callback and then hands the result to ErrorHandler
            // for the dialog.
            this.callback.onComplete();
            ErrorHandler.showErrorWithDialog(activityRef.get(), result, null, null);
        }

        @Override
        public void onSuccess(ApiResponse resultBean, Context context, ApiRequest requestBean) {
            final EdyOnlineShowResultBean result = (EdyOnlineShowResultBean) resultBean;
            // On success, onShowResult is called only while the activity is alive, and this
            // callback never calls onComplete.
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return;
            }
            this.callback.onShowResult(result);
        }
    }

    /**
     * Last step of the issuance chain. It sends an LTV event and, based on the balance stored in
     * the session, sets the automatic gift preference and chooses the final screen.
     */
    public static final class PointLinkCallback implements ApiAsyncTaskCallbacks {

        public final LinkSession session;

        public PointLinkCallback(LinkSession session) {
            super();
            this.session = session;
        }

        @Override
        public void onStart(Context context, ApiRequest requestBean, ApiAsyncTask asyncTask) {
        }

        @Override
        public void onFailure(ApiResponse resultBean, Context context, ApiRequest requestBean) {
            PointLinkRakutenSpResultBean result = (PointLinkRakutenSpResultBean) resultBean;
            final LinkState state = this.session.state;
            final EdyOnlineShowResultBean showResult = session.showResult;
            final IssueFlow.TakeOverListener handler = (IssueFlow.TakeOverListener) state;

            // A positive balance means money is at stake and gives ERROR_TYPE_D; any other balance
            // gives ERROR_TYPE_C.
            if (showResult.getBalance() > 0L) {
                // 電子マネー残額が存在し、楽天ポイントとの連携に失敗した場合
                IssueFlow.handleDucError(result, handler.issueFlow,ErrorType.ERROR_TYPE_D);
            } else {
                // 電子マネー残額が存在しない場合
                IssueFlow.handleDucError(result, handler.issueFlow,ErrorType.ERROR_TYPE_C);
            }
        }

        @Override
        public void onSuccess(ApiResponse resultBean, Context context, ApiRequest requestBean) {

            PointLinkRakutenSpResultBean result = (PointLinkRakutenSpResultBean) resultBean;

            final Context activity = session.activity.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // The linkage event is sent once per successful point link, before the balance decides
            // the screen.
            LtvTracker.sendLtvEvent(activity, LtvType.RSP_LINKAGE, session.idm, null, null, 0);

            final LinkState state = this.session.state;
            final EdyOnlineShowResultBean showResult = session.showResult;
            final IssueFlow.TakeOverListener listener = (IssueFlow.TakeOverListener) state;

            // Only an exact zero balance takes this branch; any other value, negative included,
            // goes to the online result branch below.
            if (showResult.getBalance() == 0L) {
                // 電子マネー残額は存在しないが、楽天ポイントとの連携に成功した場合
                final IssueFlow issueFlow = listener.issueFlow;
                final IssueProcessWait wait = issueFlow.activityRef.get();
                // The issuance wait screen is checked on its own, because the session's activity
                // reference checked above may point to a different activity.
                if (wait != null && !wait.isFinishing()) {
                    final IssueFlow.IssueView issueCallback = issueFlow.view;
                    issueCallback.setProgress(100, 0);
                    // The gift flag is set to TRUE only when an FN start URL exists and the device
                    // did not change; otherwise it is left as it was.
                    if (!AppUtils.isEmpty(issueFlow.fnStartUrl) && !issueFlow.mobileChanged) {
                        AppPrefs appPrefs = AppPrefs.getInstance(wait.getApplicationContext());
                        AppPrefs.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator().set(Boolean.TRUE, appPrefs);
                    }
                    // With a changed device, the online result is still shown, carrying the link
                    // step's auth token; otherwise the view is cancelled.
                    if (issueFlow.mobileChanged) {
                        issueCallback.showOnlineResult(showResult, session.linkResult.getAuthToken(), issueFlow.mobileChanged);
                    } else {
                        issueCallback.onCancel();
                    }
                }
            } else {
                // 電子マネー残額が存在し、楽天ポイントとの連携に成功した場合
                AppPrefs appPrefs = AppPrefs.getInstance(activity.getApplicationContext());
                // A non-zero balance always clears the automatic gift flag before the result is
                // shown.
                AppPrefs.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator().set(Boolean.FALSE, appPrefs);

                final IssueFlow issueFlow = listener.issueFlow;
                // Progress reaches 100 before the result is shown; unlike the zero-balance branch,
                // this one does not check the wait screen.
                issueFlow.view.setProgress(100, 0);
                issueFlow.view.showOnlineResult(showResult, session.linkResult.getAuthToken(), issueFlow.mobileChanged);
            }
        }
    }
}
