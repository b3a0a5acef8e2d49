/*
 * Drives a card clearing sequence that alternates card access, server requests and downloads,
 * reporting to a FlowCallback. startInternalFlow reads the card; ServerEventHandler.apply then
 * either stops with a dialog or posts a clear-start request, and each nested callback starts the
 * next step when its own step succeeds. Steps pass data through the flow's public string fields,
 * so each later step depends on an earlier one having filled them. Progress goes 0, 10, 20, then
 * some of 30, 45, 60 and 75 depending on the route, and 100 on success.
 */
package app.edy.flow;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.analytics.params.Analytics;
import app.auth.AuthCodec;
import app.auth.AuthRequest;
import app.auth.AuthResponse;
import app.charge.AppUtils;
import app.charge.AutoChargeSettings;
import app.charge.NfcUtils;
import app.database.AppDatabaseHelper;
import params.DialogParams;
import app.dialog.StandardAlertDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import app.edy.request.BankChargeRequester;
import app.edy.request.EdyChargeRequester;
import app.felica2.FelicaSession;
import app.fss.FnAuthListener;
import app.util.ClientFactory;
import app.util.ListenerCallback;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import edy.transaction.store.EdyInfoDao;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyClearStartRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyClearStartResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

import java.lang.ref.WeakReference;

/**
 * Διαχειρίζεται την ειδική λογική του clear + Edy + FN ξεκινώντας
 */
public final class EdyClearStartFlow {

  /**
   * Each error, result or step-advance report is preceded by onFlowStart; progress reports and
   * onFlowRetry are not.
   */
  public interface FlowCallback {

    void onFlowStart();

    void onStepProgress(int progress);

    /**
     * Called only after the final download succeeds and local card records are removed, right
     * after progress 100.
     */
    void onFlowRetry();

    /**
     * The state is null when a client fails to start, on cancel, or from onInit.
     */
    void onFlowError(TransactionState state);

    /**
     * Gets a failed step from the FN download or the finish code of a failed auth reply.
     */
    void onStepAdvance(int advancedFnStepCode);

    /**
     * Only the clear-start failure path calls this.
     */
    void onClearStartResult(EdyClearStartResultBean fail);

    /**
     * Called with (null, result) when a result arrives, (null, null) when the final download is
     * cancelled, and (state, null) when it fails on the card or at start.
     */
    void onFssResult(TransactionState state, FssGetFssResultResultBean result);
  }

  /**
   * A weak reference, so pending steps do not keep the activity reachable; the steps that start
   * work re-read it and stop silently once NfcUtils reports it gone.
   */
  public final WeakReference<FragmentActivity> activityRef;
  public final FlowCallback listener;
  /**
   * cardId and cardPin come from the card read in apply, the other four from a successful
   * clear-start reply; startAuthentication and startFnFlow read them, so they are only valid after
   * those steps.
   */
  public String cardId, cardPin, sessionId, fnStartUrl, fnStartTicket, fssUrlPostDelete;
  /**
   * When true, apply skips the record-index dialog and completion skips the Edy and bank charge
   * requests.
   */
  public final boolean isRetry;

  /**
   * listener must be non-null, since progress 0 is reported to it at once.
   */
  public EdyClearStartFlow(final FlowCallback listener, FragmentActivity activity,
      boolean isRetry) {
    this.listener = listener;
    this.activityRef = new WeakReference<>(activity);
    listener.onStepProgress(0);
    this.isRetry = isRetry;
  }

  /**
   * Final download from fssUrlPostDelete on the Edy server, with CompletionCallback listening; a
   * false start() becomes an error with no state.
   */
  public void startFnFlow() {
    final FragmentActivity c = activityRef.get();
    if (NfcUtils.isActivityGone(c)) {
      return;
    }
    FnAuthListener fnCallback = new CompletionCallback(this);
    if (!ClientFactory.createDownloader(c, fssUrlPostDelete, fnCallback,
        cardId, cardPin, sessionId, ClientFactory.ServerType.EDYSERVER).start()) {
      listener.onFlowStart();
      listener.onFlowError(null);
    }
  }

  /**
   * Posts the FN start URL and ticket taken from the clear-start reply, with AuthCallback
   * receiving the outcome; plain execute() uses AsyncTask's default serial executor, unlike the
   * clear-start task.
   */
  public void startAuthentication() {
    final FragmentActivity c = activityRef.get();
    if (NfcUtils.isActivityGone(c)) {
      return;
    }
    final AuthRequest authRequest = new AuthRequest(fnStartUrl, fnStartTicket);
    final AuthCodec authCodec = new AuthCodec();
    final AuthResponse authResponse = new AuthResponse();
    final ApiAsyncTask<AuthRequest, AuthResponse> authApiAsyncTask = new ApiAsyncTask<>(c, authRequest,
        authCodec, authResponse, new AuthCallback(this));
    authApiAsyncTask.execute();
  }

  /**
   * Entry point of the flow: starts an internal storage client with ServerEventHandler as its
   * listener.
   */
  public void startInternalFlow() {
    final FragmentActivity c = activityRef.get();
    if (NfcUtils.isActivityGone(c)) {
      return;
    }
    if (!ClientFactory.createStorage(c, ClientFactory.StorageMode.INTERNAL,
        new ServerEventHandler(this)).start()) {
      listener.onFlowStart();
      listener.onFlowError(null);
    }
  }

  /**
   * Every lifecycle callback here except execute and apply ends the flow through onFlowError,
   * including onSuccessState and onFinished.
   */
  public static final class ServerEventHandler implements ListenerCallback {

    public final EdyClearStartFlow flow;

    public ServerEventHandler(EdyClearStartFlow flow) {
      this.flow = flow;
    }

    @Override // ListenerCallback
    public void onInit() {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(null);
    }

    @Override // ListenerCallback
    public void onBegin(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }

    @Override // ListenerCallback
    public void onProgress(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }

    /**
     * Fills one CardDetails from the card. A readCount failure sets cardType to 65535, which apply
     * turns into a false platform flag; a readString or readInt failure sets edyNo empty and
     * recordIndex 0, so apply skips the dialog. Other read failures propagate.
     */
    @Override // ListenerCallback
    public Object execute(FelicaSession session) throws Exception {
      CardDetails card = new CardDetails();
      CardDetails[] cards = new CardDetails[] { card };
      try {
        session.readCount(cards);
      } catch (Exception ignored) {
        card.cardType = 65535;
      }
      session.readBytes(card);
      session.readContainerIssueInformation(card);
      session.readText(card);
      try {
        session.readString(card);
        session.readInt(card);
      } catch (Exception ignored) {
        card.edyNo = "";
        card.recordIndex = 0;
      }
      return card;
    }

    @Override // ListenerCallback
    public void onSuccessState(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }

    @Override // ListenerCallback
    public void onFailed(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }

    /**
     * o must be the CardDetails from execute, or the cast throws. Card values are copied into the
     * flow before branching because the request and all later downloads read them.
     */
    @Override // ListenerCallback
    public void apply(Context t, Object o) {
      CardDetails card = (CardDetails) o;
      final FragmentActivity c = flow.activityRef.get();
      if (NfcUtils.isActivityGone(c)) {
        return;
      }

      int recordIndex = card.recordIndex;
      final String idm = AppUtils.toHex(card.idm);
      final String icCode = AppUtils.toHex(card.icCode);
      int cardType = card.cardType;
      final boolean storePlatformFlag = cardType != 65535;
      flow.cardId = card.issuerId;
      flow.cardPin = card.edyNo;
      flow.listener.onStepProgress(10);

      // On a first attempt a card with recordIndex above zero ends the flow here: the event is
      // logged, an alert with only a negative button is shown, and nothing is sent. Example:
      // recordIndex 2 with isRetry false shows the alert; the same card with isRetry true sends
      // the request.
      if (!flow.isRetry && recordIndex > 0) {
        Analytics.logEvent(null, "[Android_app]deletion:status:zandakaari", null);
        flow.listener.onFlowStart();
        final FragmentActivity activity = flow.activityRef.get();
        if (NfcUtils.isActivityGone(activity)) {
          return;
        }
        DialogParams dp = new DialogParams();
        dp.title = activity.getString(2131755728);
        dp.message = activity.getString(2131755761);
        dp.cancelable = true;
        dp.icon = android.R.drawable.ic_dialog_alert;
        dp.negativeLabel = activity.getString(2131756174);
        StandardAlertDialogFragment.showDialog(activity, dp);
      } else {
        ClearStartCallback clearStartCallback = new ClearStartCallback(flow);
        String cardPin = flow.cardPin, cardId = flow.cardId;
        EdyClearStartRequestBean clearStartRequest = new EdyClearStartRequestBean(
            c, cardId, cardPin, storePlatformFlag, cardType, icCode, idm);
        EdyClearStartResultBean clearStartResponse =
            new EdyClearStartResultBean();
        ApiAsyncTask<EdyClearStartRequestBean, EdyClearStartResultBean> clearStartApiTask =
            new ApiAsyncTask<>(c, clearStartRequest, new ApiTransformer<>(),
                clearStartResponse, clearStartCallback);
        // Runs on the thread-pool executor rather than the default serial one.
        clearStartApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }

    @Override // ListenerCallback
    public void onFinished(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }
  }

  /**
   * Listens to the FN server download that follows a successful auth reply: success starts the
   * final download at progress 60, and a failed step goes to onStepAdvance.
   */
  public static final class FnCallback implements FnAuthListener {

    public final EdyClearStartFlow flow;

    public FnCallback(EdyClearStartFlow flow) {
      this.flow = flow;
    }

    @Override // FnAuthListener
    public void onFscStarted() {
    }

    @Override // FnAuthListener
    public void onFscFailed(int step) {
      flow.listener.onFlowStart();
      flow.listener.onStepAdvance(step);
    }

    @Override // FnAuthListener
    public void onFssResultReceived(FssGetFssResultResultBean result) {
    }

    @Override // FnAuthListener
    public void onCanceled() {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(null);
    }

    @Override // FnAuthListener
    public void onFelicaFailed(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }

    @Override // FnAuthListener
    public void onFscStartFailed(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }

    @Override // FnAuthListener
    public void onFscSucceeded() {
      flow.listener.onStepProgress(60);
      flow.startFnFlow();
    }
  }

  /**
   * @see FlowCallback
   */
  public static final class FssFinishCallback implements FnAuthListener {

    public final EdyClearStartFlow flow;

    public FssFinishCallback(EdyClearStartFlow flow) {
      this.flow = flow;
    }

    @Override // FnAuthListener
    public void onFscStarted() {
    }

    @Override // FnAuthListener
    public void onFscFailed(int step) {
    }

    /**
     * A result from the delete download is reported as the flow's outcome, so the flow goes no
     * further.
     */
    @Override // FnAuthListener
    public void onFssResultReceived(FssGetFssResultResultBean result) {
      flow.listener.onFlowStart();
      flow.listener.onFssResult(null, result);
    }

    @Override // FnAuthListener
    public void onCanceled() {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(null);
    }

    @Override // FnAuthListener
    public void onFelicaFailed(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }

    @Override // FnAuthListener
    public void onFscStartFailed(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFlowError(state);
    }

    /**
     * Chooses the next step the same way a clear-start reply without a delete URL does. Progress
     * 30 is reported after the step starts, so a step whose client fails to start reports its
     * error before 30 arrives.
     */
    @Override // FnAuthListener
    public void onFscSucceeded() {
      if (flow.fnStartUrl != null) {
        flow.startAuthentication();
        flow.listener.onStepProgress(30);
      } else {
        flow.startFnFlow();
        flow.listener.onStepProgress(30);
      }
    }
  }

  /**
   * @see FlowCallback
   */
  public static final class ClearStartCallback
      implements ApiAsyncTaskCallbacks<EdyClearStartRequestBean, EdyClearStartResultBean> {

    public final EdyClearStartFlow flow;

    public ClearStartCallback(EdyClearStartFlow flow) {
      this.flow = flow;
    }

    /**
     * A failed reply goes to onClearStartResult rather than onFlowError.
     */
    @Override
    public void onFailure(EdyClearStartResultBean fail, Context context,
        EdyClearStartRequestBean request) {
      flow.listener.onFlowStart();
      flow.listener.onClearStartResult(fail);
    }

    /**
     * Stores session and URL values for later steps and reports 20. A non-empty delete URL starts
     * a delete download with FssFinishCallback; otherwise a non-null fnStartUrl leads to auth, and
     * with neither the flow goes straight to the final download.
     */
    @Override // ApiAsyncTaskCallbacks
    public void onSuccess(EdyClearStartResultBean result, Context context,
        EdyClearStartRequestBean request) {
      String sessionId = result.getSessionId();
      flow.sessionId = sessionId;
      // Only this step uses the delete URL, so it is not stored.
      String fssUrlDelete = result.getFssUrlDelete();
      flow.fssUrlPostDelete = result.getFssUrlPostDelete();
      flow.fnStartUrl = result.getFnUrl().getStartUrl();
      flow.fnStartTicket = result.getFnUrl().getStartTicket();
      flow.listener.onStepProgress(20);

      if (!AppUtils.isEmpty(fssUrlDelete)) {
        final FragmentActivity c = flow.activityRef.get();
        if (NfcUtils.isActivityGone(c)) {
          return;
        }
        FnAuthListener fnCallback = new FssFinishCallback(flow);
        if (!ClientFactory.createDownloader(c, fssUrlDelete, fnCallback,
            flow.cardId, flow.cardPin, flow.sessionId, ClientFactory.ServerType.EDYSERVER).start()) {
          flow.listener.onFlowStart();
          flow.listener.onFlowError(null);
        }
      } else if (flow.fnStartUrl != null) {
        flow.startAuthentication();
      } else {
        flow.startFnFlow();
      }
    }

    @Override // ApiAsyncTaskCallbacks
    public void onStart(Context ctx, EdyClearStartRequestBean input,
        ApiAsyncTask<EdyClearStartRequestBean, EdyClearStartResultBean> task) {
    }
  }

  /**
   * @see FlowCallback
   */
  public static final class AuthCallback
      implements ApiAsyncTaskCallbacks<AuthRequest, AuthResponse> {

    public final EdyClearStartFlow flow;

    public AuthCallback(EdyClearStartFlow flow) {
      this.flow = flow;
    }

    /**
     * The auth reply supplies the URL for a download from the FN server, not the Edy server;
     * progress 45 is reported even when the activity turns out to be gone.
     */
    @Override
    public void onSuccess(AuthResponse result, Context c, AuthRequest req) {
      final String startUrl = result.getStartUrl();
      flow.listener.onStepProgress(45);
      final FragmentActivity activity = flow.activityRef.get();
      if (NfcUtils.isActivityGone(activity)) {
        return;
      }
      FnAuthListener fnCallback = new FnCallback(flow);
      if (!ClientFactory.createDownloader(activity, startUrl, fnCallback,
          flow.cardId, flow.cardPin, flow.sessionId, ClientFactory.ServerType.FNSERVER).start()) {
        flow.listener.onFlowStart();
        flow.listener.onFlowError(null);
      }
    }

    /**
     * The reply's auth finish code is reported through onStepAdvance, the same callback FnCallback
     * uses for failed steps.
     */
    @Override // ApiAsyncTaskCallbacks
    public void onFailure(AuthResponse fail, Context context, AuthRequest
        request) {
      flow.listener.onFlowStart();
      int authFinishCode = fail.getAuthFinishCode();
      flow.listener.onStepAdvance(authFinishCode);
    }

    @Override // ApiAsyncTaskCallbacks
    public void onStart(Context context, AuthRequest request,
        ApiAsyncTask<AuthRequest, AuthResponse> activityApiAsyncTask) {
    }
  }

  /**
   * @see FlowCallback
   */
  public static final class CompletionCallback implements FnAuthListener {

    public final EdyClearStartFlow flow;

    public CompletionCallback(EdyClearStartFlow flow) {
      this.flow = flow;
    }

    @Override // FnAuthListener
    public void onFscStarted() {
      flow.listener.onStepProgress(75);
    }

    /**
     * Step failures are ignored in this final download.
     */
    @Override // FnAuthListener
    public void onFscFailed(int step) {
    }

    @Override // FnAuthListener
    public void onFssResultReceived(FssGetFssResultResultBean result) {
      flow.listener.onFlowStart();
      flow.listener.onFssResult(null, result);
    }

    /**
     * A cancel here is reported through onFssResult with both arguments null, not through
     * onFlowError.
     */
    @Override // FnAuthListener
    public void onCanceled() {
      flow.listener.onFlowStart();
      flow.listener.onFssResult(null, null);
    }

    @Override // FnAuthListener
    public void onFelicaFailed(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFssResult(state, null);
    }

    @Override // FnAuthListener
    public void onFscStartFailed(TransactionState state) {
      flow.listener.onFlowStart();
      flow.listener.onFssResult(state, null);
    }

    /**
     * Finishes locally: resets auto-charge, sends Edy and bank charge requests on a first attempt
     * only, removes stored data for the card, then reports 100 and onFlowRetry. Nothing runs if
     * the activity is gone.
     */
    @Override // FnAuthListener
    public void onFscSucceeded() {
      final FragmentActivity context = flow.activityRef.get();
      if (NfcUtils.isActivityGone(context)) {
        return;
      }

      AutoChargeSettings.resetAutoCharge(context, true);

      if (!flow.isRetry) {
        EdyChargeRequester.request(context, null, flow.cardPin);
        BankChargeRequester.request(context, null, flow.cardPin, flow.cardId);
      }

      // The delete and the map removal both key on cardPin, which apply took from the card's
      // edyNo; cardId, taken from issuerId, also goes to the delete.
      final String idmString = flow.cardId;
      final String edyNoString = flow.cardPin;
      EdyInfoDao.deleteInTransaction(
          AppDatabaseHelper.getInstance(context), edyNoString, idmString);
      ApplicationShareInfo.getInstance().entries.remove(edyNoString);
      flow.listener.onStepProgress(100);
      flow.listener.onFlowRetry();
    }
  }
}
