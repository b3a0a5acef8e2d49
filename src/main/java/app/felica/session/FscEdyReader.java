package app.felica.session;

import app.charge.FelicaError;
import app.charge.FelicaHelper;
import app.charge.ResultState;

import app.edy.request.FssResultRequests;

import app.felica.FscServiceConnection;

import app.fss.FssEndpoint;
import app.fss.FssSessionSource;

import app.util.ExclusiveLock;
import app.util.EventSink;
import app.util.TaskQueue;
import app.util.TransactionCallback;
import app.util.TransactionState;

import app.edy.errors.ApplicationShareInfo;

import edy.net.request.ApiRequestExecutor;

import felica.model.CardDetails;
import felica.model.FelicaCommand;

import felica.reader.FelicaConnector;
import felica.reader.FelicaEdyReader;

import util.pair.SerializablePair;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.felicanetworks.mfc.AppInfo;
import com.felicanetworks.mfc.DeviceList;
import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.FSCEventListener;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaEventListener;
import com.felicanetworks.mfc.FelicaException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class FscEdyReader extends TaskQueue.QueuedTask implements EventSink {

  public final WeakReference<Context> contextRef;
  public final Looper looper;
  public HandlerThread worker;
  public StartHandler startHandler;
  public final AtomicInteger activationCount;
  public boolean started;
  public final int selectTimeout;
  public FscServiceConnection connection;
  public FelicaConnector connector;
  public SessionDispatcher dispatcher;
  public boolean checkRequired;
  public TransactionCallback listener;
  public FSC fsc;
  public Felica felica;
  public CardDetails currentCard;
  public boolean thruMode;
  public List<FssEndpoint> pendingFss;
  public FssSessionSource transactionProcessor;

  public FscEdyReader(Context context) {
    worker = null;
    startHandler = null;
    activationCount = new AtomicInteger();
    pendingFss = new ArrayList<>();
    transactionProcessor = null;
    selectTimeout = 10;

    if (context == null) {
      throw new IllegalArgumentException("context must not be null!!");
    }

    // Component contexts are swapped for the application context so the weak reference keeps
    // resolving after the Activity or Service ends, and binding and unbinding go through the same
    // object.
    if (context instanceof Activity || context instanceof Service) {
      context = context.getApplicationContext();
    }

    contextRef = new WeakReference<>(context);
    // The dispatcher delivers all listener callbacks on the calling thread's looper, or on the main
    // looper when that thread has none (a looper prepared here would never run).
    Looper myLooper = Looper.myLooper();
    if (myLooper == null) {
      myLooper = Looper.getMainLooper();
    }

    looper = myLooper;
  }

  /**
   * Steps run in this fixed order and stop at the first non-success state, which is returned as
   * is; the card may then be partly filled. On full success the execution id state is returned.
   */
  public static TransactionState runSequence(FelicaEdyReader reader, CardDetails card) {
    TransactionState s = reader.getKeyVersion(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getIdm(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getEdyNo(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getEdyHistory(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getEdyBalance(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getIcCode(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getEdyIssueDate(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getEdyExpireMonth(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getChargeLimit(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getRetentionLimit(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getPayLimitOfOnce(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getIssuerVendorId(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getCurrencyType(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getCardType(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getReserved(card);
    if (s.state != ResultState.SUCCESS) {
      return s;
    }
    s = reader.getExecutionId(card);
    return s;
  }

  @Override
  public void setActive(boolean flag) {
    checkRequired = flag;
  }

  @Override
  public void setCallback(FssSessionSource src) {
    transactionProcessor = src;
  }

  @Override
  public void setResultHandler(TransactionCallback callback) {
    listener = callback;
  }

  @Override
  public boolean canRun() {
    // started is never cleared, so an instance can run at most once.
    if (started) {
      return false;
    }

    // From here on the lock stays held until the looper check below fails or the dispatcher's
    // onPostFailed releases it.
    if (!ExclusiveLock.tryAcquire()) {
      return false;
    }

    worker = new HandlerThread("EdyFSCThruAccessThread");
    try {
      // The worker notifies its own monitor once its looper exists, so this wait returns early on
      // success and gives up after 2000 ms.
      synchronized (worker) {
        worker.start();
        worker.wait(2000L);
      }
    } catch (InterruptedException interrupted) {
      // the looper is checked below
    }
    Looper workerLooper = worker.getLooper();
    // A null looper means the worker thread is no longer alive; the lock is handed back and the
    // queue is told the task cannot run.
    if (workerLooper == null) {
      worker.getName();
      ExclusiveLock.release();
      return false;
    }

    // The start handler and both bind callback handlers share the worker looper, so fsc, felica
    // and activationCount are only written from that one thread.
    startHandler = new StartHandler(this, workerLooper);
    workerLooper = worker.getLooper();
    dispatcher = new SessionDispatcher(this, listener, looper);
    connection = new FscServiceConnection();
    connection.owner = new FscCallbackHandler(workerLooper);
    connector = new FelicaConnector();
    connector.callback = new FelicaCallbackHandler(this, workerLooper);

    Context context = getContext();
    connection.bindFsc(context);
    connector.connect(context);
    started = true;
    return true;
  }

  @Override
  public void onSkipped() {
    if (dispatcher == null) {
      dispatcher = new SessionDispatcher(this, listener, looper);
    }
    dispatcher.postEmptyMessage(1);
  }

  /**
   * Safe to call repeatedly: connection and connector are nulled after the first call and felica
   * after the first close, so later calls do nothing. Felica is closed and inactivated before the
   * service is unbound, and every exception is swallowed.
   */
  public void stop() {
    try {
      if (felica == null) {
        if (connection != null) {
          Context context = getContext();
          if (context != null) {
            if (connection.bound) {
              try {
                context.unbindService(connection);
              } catch (IllegalArgumentException notRegistered) {
              }
            }
            // With no context left, the references are dropped without unbinding or disconnecting.
            connector.disconnect(context);
          }
          connection = null;
          connector = null;
        }
        return;
      }
      fsc = null;
      try {
        felica.close();
        felica.inactivateFelica();
      } finally {
        felica = null;
        // With felica gone, stop() unbinds and disconnects as above.
        stop();
      }
    } catch (FelicaException e) {
      e.getID();
      e.getType();
    } catch (Exception e) {
      // doNothing
    }
  }

  public String buildThruUrl() {
    // Always works on the head of pendingFss, which must not be empty. "…?a=1" becomes
    // "…?a=1&ISTHRU=true"; a value that already reads as true is returned unchanged, while
    // "ISTHRU=false" gets a second ISTHRU=true appended.
    Uri curUri = Uri.parse(pendingFss.get(0).url);
    if (curUri.getBooleanQueryParameter("ISTHRU", false)) {
      return curUri.toString();
    }

    Uri.Builder builder = curUri.buildUpon();
    builder.appendQueryParameter("ISTHRU", "true");
    return builder.toString();
  }

  public Context getContext() {
    return contextRef.get();
  }

  private void failBinding() {
    // stop nulls connection, so callbacks after the session ended are ignored.
    if (connection == null) {
      return;
    }
    stop();
    TransactionState s = new TransactionState();
    s.state = ResultState.ERROR;
    Message msgError = Message.obtain();
    msgError.what = 2;
    msgError.obj = s;
    dispatcher.postMessage(msgError);
  }

  /**
   * Every failure stops the session before the error is posted, so the listener sees the error
   * only after the services are released.
   */
  public void activate() {
    Context context = getContext();
    int errorWhat = 6;

    try {
      fsc.start(buildThruUrl());
      Message msgStart = Message.obtain();
      msgStart.what = thruMode ? 10 : 21;

      dispatcher.postMessage(msgStart);
    } catch (FelicaException e) {
      e.getID();
      e.getType();

      Message msgError = Message.obtain();
      msgError.what = thruMode ? 11 : errorWhat;
      TransactionState.StateHolder holder = new TransactionState.StateHolder();

      FelicaEdyReader.mapFelicaError(holder, FelicaCommand.START_FSC, e);

      msgError.obj = FelicaEdyReader.normalizeResult(context, holder.value);
      stop();
      dispatcher.postMessage(msgError);
    } catch (Exception e) {
      Message msgError = Message.obtain();
      msgError.what = thruMode ? 11 : errorWhat;
      msgError.obj = buildErrorResult(context, e);
      stop();
      dispatcher.postMessage(msgError);
    }
  }

  /**
   * Walks the endpoint queue one at a time: the head's result is posted, the head removed, then
   * either the next endpoint is started or the drain code is posted and the session stopped. The
   * fetch is a blocking network call on the calling thread.
   */
  public void fetchNext() {
    Context ctx = getContext();
    if (ctx == null) {
      stop();
      return;
    }

    String edyNo = currentCard.edyNo;
    String issuer = currentCard.issuerId;
    String sessionId = pendingFss.get(0).sessionId;
    Context context = getContext();
    FssGetFssResultResultBean res;
    // The weak reference can clear between the two reads; a null result is then treated as a
    // failed fetch.
    if (context == null) {
      res = null;
    } else {
      res = FssResultRequests.fetchFssResultSync(context, edyNo, issuer, sessionId);
    }

    if (res != null && res.isSuccess()) {
      // Trade history is applied only when share info holds an entry for the card number in the
      // result.
      if (ApplicationShareInfo.getInstance().getEntry(res.getEdyNo()) != null) {
        FelicaHelper.applyTradeHistory(res);
      }

      Message msgSession = Message.obtain();
      msgSession.what = thruMode ? 15 : 25;
      msgSession.obj = res;
      dispatcher.postMessage(msgSession);
      pendingFss.remove(0);
      if (pendingFss.isEmpty()) {
        Message msgFetch = Message.obtain();
        msgFetch.what = thruMode ? 17 : 27;
        msgFetch.obj = res;
        dispatcher.postMessage(msgFetch);
        stop();
      } else {
        activate();
      }
    } else {
      Message msgError = Message.obtain();
      msgError.what = thruMode ? 16 : 26;
      msgError.obj = res;
      dispatcher.postMessage(msgError);
      stop();
    }
  }

  public final class FscCallbackHandler extends Handler implements FscServiceConnection.BindCallback {
    public final FscEdyReader session;

    public FscCallbackHandler(Looper looper) {
      super(looper);
      session = FscEdyReader.this;
    }

    @Override
    public void onBindFailed() {
      sendEmptyMessage(3);
    }

    @Override
    public void onStarted() {
      sendEmptyMessage(1);
    }

    @Override
    public void onFscReady(FSC readyFsc) {
      Message msgItem = Message.obtain();
      msgItem.obj = readyFsc;
      msgItem.what = 2;
      sendMessage(msgItem);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 2:
          if (session != null) {
            // The FSC is stored before the start handler counts it, so activation on the second
            // signal sees it.
            session.fsc = (FSC) msg.obj;
            session.startHandler.sendEmptyMessage(1);
            break;
          }
          ExclusiveLock.release();
          break;
        case 1:
          if (session != null) {
            session.dispatcher.postEmptyMessage(1);
            break;
          }
          ExclusiveLock.release();
          break;
        case 3:
          session.failBinding();
          break;
      }
    }
  }

  public static final class FelicaCallbackHandler extends Handler implements FelicaConnector.ConnectorCallback {

    public final FscEdyReader session;

    public FelicaCallbackHandler(FscEdyReader session, Looper looper) {
      super(looper);

      this.session = session;

    }

    @Override
    public void onDisconnected() {
      sendEmptyMessage(3);
    }

    @Override
    public void onConnected() {
      sendEmptyMessage(1);
    }

    @Override
    public void onFelicaReady(Felica felica) {
      Message msg = Message.obtain();
      msg.obj = felica;
      msg.what = 2;
      sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 2:
          if (session != null) {
            session.felica = (Felica) msg.obj;
            session.startHandler.sendEmptyMessage(1);
            break;
          } else {
            ExclusiveLock.release();
          }

          break;
        case 1:
          if (session != null) {
            session.dispatcher.postEmptyMessage(1);
            break;
          } else {
            ExclusiveLock.release();
          }

          break;
        case 3:
          session.failBinding();
          break;
      }

    }
  }

  public static final class StartHandler extends Handler {

    public final FscEdyReader session;

    public StartHandler(FscEdyReader session, Looper looper) {
      super(looper);
      this.session = session;
    }

    @Override
    public void handleMessage(Message message) {

      Context context = session.getContext();
      // Returning here skips the increment, so a signal that arrives after the context is gone is
      // never counted.
      if (context == null) {
        return;
      }

      switch (message.what) {
        default:
          break;
        case 1:
          // Felica is activated once both the FSC and the Felica service are bound
          if (session.activationCount.incrementAndGet() >= 2) {
            context = session.getContext();
            try {
              session.felica.activateFelica(FelicaEdyReader.STRING_TABLE, session.new FelicaEventHandler());
            } catch (FelicaException e) {
              e.getID();
              e.getType();

              Message msgError = Message.obtain();
              msgError.what = 2;
              TransactionState.StateHolder holder = new TransactionState.StateHolder();

              FelicaEdyReader.mapFelicaError(holder, FelicaCommand.START_FSC, e);

              msgError.obj = FelicaEdyReader.normalizeResult(context, holder.value);
              session.stop();
              session.dispatcher.postMessage(msgError);
            } catch (Exception e) {

              Message msgError = Message.obtain();
              msgError.what = 2;
              msgError.obj = buildErrorResult(context, e);
              session.stop();
              session.dispatcher.postMessage(msgError);
            }
          }
          break;
      }
    }
  }

  /**
   * Every exception is tagged START_FSC and UNKNOWN_ERROR wherever it was thrown; the message is
   * null when the exception carries none.
   */
  public static TransactionState buildErrorResult(Context context, Exception e) {
    TransactionState s = new TransactionState();

    s.state = ResultState.ERROR;
    s.additionalInfo = FelicaError.UNKNOWN_ERROR;
    s.position = FelicaCommand.START_FSC;
    s.reference = e.getMessage();

    return FelicaEdyReader.normalizeResult(context, s);
  }

  public final class FelicaEventHandler implements FelicaEventListener {
    @Override
    public void errorOccurred(int errorId, String errorType, AppInfo appInfo) {

      Message msgError = Message.obtain();
      msgError.what = 2;
      TransactionState s = new TransactionState();

      s.state = ResultState.ERROR;
      s.reference = String.format(Locale.getDefault(), "id : %d, type : %s", Integer.valueOf(errorId), errorType);

      msgError.obj = s;
      // The session is stopped before the error reaches the listener.
      stop();
      dispatcher.postMessage(msgError);
    }

    @Override
    public void finished() {

      if (getContext() == null) {
        stop();
        return;
      }

      // Code 3 is in the dispatcher's keep list and has no listener case.
      dispatcher.postEmptyMessage(3);

      Context context = getContext();

      TransactionState selectResult = new TransactionState();
      selectResult.state = ResultState.SUCCESS;
      CardDetails card = null;
      try {
        Felica curFelica = felica;
        FelicaEdyReader reader = new FelicaEdyReader();

        reader.felica = curFelica;
        reader.retryCount = selectTimeout;
        TransactionState timeoutState = new TransactionState();
        timeoutState.state = ResultState.SUCCESS;
        timeoutState.position = FelicaCommand.SET_SELECT_TIMEOUT;

        selectResult = reader.open();
        if (selectResult.state == ResultState.SUCCESS) {

          selectResult = reader.selectExternal();
          if (selectResult.state == ResultState.SUCCESS) {

            CardDetails details = new CardDetails();
            selectResult = runSequence(reader, details);
            if (selectResult.state == ResultState.SUCCESS) {
              card = details;
            }
          }
        }
      } catch (Exception e) {
        selectResult = buildErrorResult(context, e);
      } finally {
        // The finally block also catches the exception path; after it, a null card stops the
        // session a second time, which stop tolerates.
        if (selectResult.state != ResultState.SUCCESS) {
          Message msgError = Message.obtain();
          msgError.what = 4;
          msgError.obj = selectResult;
          stop();
          dispatcher.postMessage(msgError);
        }
      }

      // A failed read overwrites any earlier card with null.
      currentCard = card;
      if (currentCard == null) {
        stop();
      } else {
        Message msgCard = Message.obtain();
        msgCard.what = 5;
        msgCard.obj = currentCard;
        dispatcher.postMessage(msgCard);
        if (checkRequired) {
          dispatcher.postEmptyMessage(7);

          String issuer = currentCard.issuerId;
          String edy = currentCard.edyNo;
          EdyTransactionCheckRequestBean request = new EdyTransactionCheckRequestBean(context, issuer, edy, "AndNFC");

          ApiRequestExecutor<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean> executor = new ApiRequestExecutor<>();
          EdyTransactionCheckResultBean response =
                  executor.execute(context, request, new ApiTransformer<>(), new EdyTransactionCheckResultBean());

          // A failed check ends the session before any FSC work.
          if (!response.isSuccess()) {
            Message msgError = Message.obtain();
            msgError.what = 8;
            msgError.obj = response;
            stop();
            dispatcher.postMessage(msgError);
            return;
          }

          // A pending transaction switches the session into thru mode for good and puts its
          // endpoint at the head, so it is started first.
          if (response.isStatus()) {
            thruMode = true;
            pendingFss.add(0, new FssEndpoint(response.getFssUrl(),
                    response.getSessionId()));
          } else {
            dispatcher.postEmptyMessage(9);
          }
        }

        if (!thruMode) {
          SerializablePair<List<FssEndpoint>, Object> tag = null;
          // Without queued endpoints, the resolver supplies them from the card; pendingFss is
          // replaced by the resolver's own list, which fetchNext later shortens.
          if ((pendingFss.isEmpty()) && (transactionProcessor != null)) {
            Message msgWait = Message.obtain();
            msgWait.what = 18;
            dispatcher.postMessage(msgWait);
            tag = transactionProcessor.resolve(currentCard);
            pendingFss = tag.first;
          }

          // Nothing to fetch ends the session with the resolver's second value, or null if the
          // resolver was not asked.
          if (pendingFss.isEmpty()) {
            Message msgFetch = Message.obtain();
            msgFetch.what = 20;
            msgFetch.obj = tag == null ? null : tag.second;
            stop();
            dispatcher.postMessage(msgFetch);
            return;
          }

          Message msgHistory = Message.obtain();
          msgHistory.what = 19;
          msgHistory.obj = pendingFss;
          dispatcher.postMessage(msgHistory);
        }

        // The FSC must have its device list, Felica and listener before activate starts it; errors
        // use the same 11/6 codes as activate.
        try {
          fsc.setDeviceList(new DeviceList());
          fsc.setFelica(felica);
          fsc.setFSCEventListener(new FscEventListener());

        } catch (FelicaException e) {

          e.getID();
          e.getType();

          Message msgError = Message.obtain();
          msgError.what = thruMode ? 11 : 6;
          TransactionState.StateHolder holder = new TransactionState.StateHolder();

          FelicaEdyReader.mapFelicaError(holder, FelicaCommand.START_FSC, e);

          msgError.obj = FelicaEdyReader.normalizeResult(getContext(), holder.value);
          stop();
          dispatcher.postMessage(msgError);
          return;
        }

        activate();
      }
    }
  }

  public final class FscEventListener implements FSCEventListener {
    @Override
    public void errorOccurred(int errorId, String errorType) {
      // fetchNext still runs after the stop, since stop leaves currentCard and pendingFss
      // untouched.
      stop();
      Message msgError = Message.obtain();
      msgError.what = thruMode ? 13 : 22;
      TransactionState s = new TransactionState();

      s.state = ResultState.ERROR;
      s.reference = String.format(Locale.getDefault(), "id : %d, type : %s", Integer.valueOf(errorId), errorType);

      msgError.obj = s;
      dispatcher.postMessage(msgError);
      fetchNext();
    }

    @Override
    public void finished(int status) {
      Message msgFinish = Message.obtain();
      // A nonzero status is carried both in arg1 and in the message, e.g. 3 gives "Status : 3";
      // fetchNext runs either way.
      if (status == 0) {
        msgFinish.what = thruMode ? 12 : 24;
      } else {
        msgFinish.what = thruMode ? 14 : 23;
        TransactionState s = new TransactionState();

        s.state = ResultState.ERROR;
        s.reference = String.format(Locale.getDefault(), "Status : %d", Integer.valueOf(status));

        msgFinish.obj = s;
        msgFinish.arg1 = status;
      }

      dispatcher.postMessage(msgFinish);
      fetchNext();
    }

    @Override
    public byte[] operationRequested(int operation, String url, byte[] data) throws Exception {
      return null;
    }
  }

  /**
   * Codes come in pairs chosen by thruMode, thru first: FSC started 10/21, start error 11/6, FSC
   * error 13/22, finished with status 0 12/24, nonzero status 14/23, result fetched 15/25, result
   * failed 16/26, queue drained 17/27.
   */
  public static final class SessionDispatcher extends app.util.MessageDispatcher {

    public final FscEdyReader session;
    public final TransactionCallback listener;
    /**
     * Accumulates fetched results for 25 and 26 and is never cleared, so 27 delivers every result
     * of the session.
     */
    public final ArrayList collectedFss;
    public boolean cardSelected;
    /** Set by the first terminal message, so the lock is released and the task finished once. */
    private boolean released;

    public SessionDispatcher(FscEdyReader session, TransactionCallback listener, Looper looper) {
      super(looper);
      collectedFss = new ArrayList();
      this.session = session;
      this.listener = listener;
    }

    @Override
    public void onPostFailed() {
      if (released) {
        return;
      }
      released = true;
      if (session.started) {
        ExclusiveLock.release();
      }
      if (session.worker != null) {
        session.worker.quitSafely();
      }
      session.finish();
    }

    @Override
    public void onMessage(Message message) {
      TransactionState state;

      int what = message.what;
      // A missing or foreign obj becomes a fresh TransactionState and a fresh result bean, so
      // listeners of those codes never receive null.
      if (!(message.obj instanceof TransactionState)) {
        state = new TransactionState();
      } else {
        state = (TransactionState) message.obj;
      }

      FssGetFssResultResultBean res;
      if (!(message.obj instanceof FssGetFssResultResultBean)) {
        res = new FssGetFssResultResultBean();
      } else {
        res = (FssGetFssResultResultBean) message.obj;
      }

      // every message except these ends the session
      if ((what != 3) && (what != 5) &&
              (what != 7) && (what != 12) &&
              (what != 15) && (what != 21) &&
              (what != 9) && (what != 10) &&
              (what != 18) && (what != 19) &&
              (what != 24) && (what != 25)) {
        // Runs before the listener is called, so the exclusive lock is already released and the
        // task finished when the callback sees the message. Unknown codes also land here and then
        // return at the default branch.
        onPostFailed();
      }

      switch (what) {
        default:
          return;
        case 1:
          listener.onStateChanged(null);
          break;
        case 2:
        case 4:
          listener.onStateChanged(state);
          break;
        case 5:
          listener.onError((CardDetails) message.obj);
          break;
        case 6:
        case 11:
          listener.onStateChanged(state);
          break;
        case 8:
          listener.onTransactionChecked((EdyTransactionCheckResultBean) message.obj);
          break;
        case 9:
          listener.onCancelled();
          break;
        case 10:
          listener.onStart();
          break;
        case 12:
        case 24:
          // cardSelected is set by 12/24 and cleared by 22/23, and is passed with the batch on a
          // failed fetch.
          cardSelected = true;
          listener.onStart();
          break;
        case 13:
        case 14:
          listener.onConnectionLost();
          break;
        case 15:
          listener.onComplete();
          break;
        case 16:
          listener.onFssResult(res);
          break;
        case 18:
          listener.onRetry();
          break;
        case 19:
          listener.onHistoryLoaded((List) message.obj);
          break;
        case 20:
          listener.onSuccess(message.obj);
          break;
        case 21:
          listener.onStart();
          break;
        case 22:
        case 23:
          cardSelected = false;
          listener.onStart();
          break;
        case 25:
          collectedFss.add(res);
          break;
        case 26:
          collectedFss.add(res);
          listener.onBatchResult(collectedFss, cardSelected);
          break;
        case 27:
          listener.onRecordsLoaded(collectedFss);
          break;
      }
    }
  }
}
