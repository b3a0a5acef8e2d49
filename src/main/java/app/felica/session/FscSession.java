package app.felica.session;

import app.charge.FelicaError;
import app.charge.FelicaHelper;
import app.charge.ResultState;

import app.edy.errors.ApplicationShareInfo;

import app.edy.request.FssResultRequests;

import app.felica.FscServiceConnection;

import app.nfc2.NfcReadCallback;
import app.nfc2.NfcReader;

import app.util.ExclusiveLock;
import app.util.MessageDispatcher;
import app.util.TaskQueue;
import app.util.TransactionState;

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

import felica.model.FelicaCommand;

import felica.reader.FelicaConnector;
import felica.reader.FelicaEdyReader;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

/**
 * FSCセッション
 * アプリからFelica経由でEdyを利用する際のセッションを表すクラス
 */
public final class FscSession extends TaskQueue.QueuedTask implements NfcReader {

    public HandlerThread fscThread = null;

    public final Looper looper; // 生成したスレッドのLooper

    public final WeakReference<Context> contextRef;

    public ActivateHandler activateHandler = null;

    public ResultHandler resultHandler;

    public FelicaConnector felicaConnector;

    public FscServiceConnection serviceConnection;

    public Felica felica;

    public FSC fsc;

    public NfcReadCallback listener = null; // リスナ

    public String baseUrl, userId, token, accessKey;

    public boolean started; // セッション開始済み

    public final AtomicInteger retryCount = new AtomicInteger();

    public final int selectTimeout = 10;

    public FscSession(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "context must not be null!!");
        }
        // アプリやサービスから生成した場合はアプリケーションContextに置き換える
        if (context instanceof Activity || context instanceof Service) {
            // Only the application context is kept, so the session holds no Activity or Service.
            // It is weakly referenced, and once it is collected, steps that check getContext()
            // stop early.
            context = context.getApplicationContext();
        }
        this.contextRef = new WeakReference<Context>(context);
        // resultHandler posts to this looper. A thread without a looper uses the main looper,
        // since a looper prepared here would never run and results would never arrive.
        Looper looper = Looper.myLooper(); // 生成したスレッドのLooper
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        this.looper = looper;
    }

    @Override
    public final void setSessionId(String id) {
        // The session id is stored as the base URL that FSC is started with.
        this.baseUrl = id;
    }

    @Override
    public final void setUserId(String id) {
        this.userId = id;
    }

    @Override
    public final void setDeviceId(String id) {
        // The device id is stored as token and sent with the FSS result request.
        this.token = id;
    }

    @Override
    public final void setRequestId(String requestId) {
        // The request id is stored as accessKey and sent with the FSS result request.
        this.accessKey = requestId;
    }

    @Override
    public final void setCallback(NfcReadCallback listener) {
        this.listener = listener;
    }

    /**
     * タスクの実行権を取得し通信の前処理を行う。
     */
    @Override
    public final boolean canRun() {
        // started stops a second start of the same session. Every path that takes the lock but
        // does not set started releases it again.
        if (!this.started && ExclusiveLock.tryAcquire()) {
            // 受け取ったコールバックで実行可能かを問う
            if (this.listener == null || this.listener.canStart()) {

                this.fscThread = new HandlerThread("EdyFSCThruAccessThread");
                try {
                    synchronized (this.fscThread) {
                        this.fscThread.start();
                        // HandlerThread notifies its own monitor once its looper exists, so this
                        // wait returns then, or after 2000 ms at most. The monitor is held across
                        // start() so that notification cannot fire before the wait begins.
                        this.fscThread.wait(2000);
                    }
                } catch (InterruptedException e) {
                }
                Looper looper = this.fscThread.getLooper();
                // getLooper() returns null only when the thread is no longer alive. Nothing has
                // been bound at that point, so only the lock is given back.
                if (looper != null) {
                    // The activate, FSC and Felica handlers run on the new thread. resultHandler
                    // runs on the session's looper (the building thread's, or the main one), so
                    // listener callbacks are queued there.
                    this.activateHandler = new ActivateHandler(this, looper);
                    looper = this.fscThread.getLooper();
                    this.resultHandler =
                            new ResultHandler(this, this.listener,
                                    this.looper);

                    this.serviceConnection = new FscServiceConnection();
                    this.serviceConnection.owner =
                            new FscHandler(this, looper);
                    this.felicaConnector = new FelicaConnector();
                    this.felicaConnector.callback =
                            new FelicaHandler(this, looper);

                    Context context = this.getContext();
                    if (context != null) {
                        // Binding the FSC service and connecting Felica proceed side by side. Each
                        // one delivers its object to the new thread, and activation waits for
                        // both.
                        this.serviceConnection.bindFsc(context);
                        this.felicaConnector.connect(context);
                        this.started = true;
                    } else {
                        ExclusiveLock.release();
                    }
                } else {
                    this.fscThread.getName();
                    ExclusiveLock.release();
                }
            } else {
                ExclusiveLock.release();
            }
        }
        return this.started;
    }

    /**
     * 処理を開始できなかったことを結果ハンドラ経由で通知する。
     */
    @Override
    public final void onSkipped() {
        // resultHandler exists only if canRun got as far as the worker looper; otherwise it is
        // built here on the session's looper. BIND_FAILED reaches the listener as
        // onError(null) and releases the lock.
        if (this.resultHandler == null) {
            this.resultHandler =
                    new ResultHandler(this, this.listener,
                            this.looper);
        }
        this.resultHandler
                .postEmptyMessage(ResultHandler.MSG_ON_BIND_FAILED);
    }

    public final Context getContext() {
        return this.contextRef.get();
    }

    /**
     * FSCを起動する。
     */
    public final void startFsc() {

        Context context = this.getContext();

        try {

            DeviceList dList = new DeviceList();

            Felica felica = this.felica;
            FSC fsc = this.fsc;

            // The order is fixed: open and select the Felica, hand the device list, Felica and
            // listener to FSC, then start it. FSC_STARTED is posted only after start() returns.
            felica.open();
            // システムコード 0xFE00
            felica.select(65024);

            fsc.setDeviceList(dList);
            fsc.setFelica(felica);

            fsc.setFSCEventListener(new FscListener(this));

            // A null baseUrl fails here and is reported through the generic error branch. Existing
            // parameters are kept: a base of "path?a=1" becomes "path?a=1&ISTHRU=true".
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
            // ISTHRUパラメータを付与してFSCを起動する
            builder.appendQueryParameter("ISTHRU", "true");

            fsc.start(builder.toString());

            Message message = Message.obtain();
            message.what = ResultHandler.MSG_ON_FSC_STARTED;
            this.resultHandler.postMessage(message);
        } catch (FelicaException e) {
            e.getID();
            e.getType();

            Message message = Message.obtain();
            message.what = ResultHandler.MSG_ON_FSC_ERROR;

            TransactionState.StateHolder stateBuilder = new TransactionState.StateHolder();
            FelicaEdyReader.mapFelicaError(stateBuilder, FelicaCommand.START_FSC, e);
            message.obj = FelicaEdyReader.normalizeResult(context, stateBuilder.value);

            // On both error paths, Felica is closed and the service released before the error is
            // posted.
            closeFelica(this);

            this.resultHandler.postMessage(message);
        } catch (Exception e) {
            Message message = Message.obtain();
            message.what = ResultHandler.MSG_ON_FSC_ERROR;
            message.obj = buildErrorResult(context, e);

            closeFelica(this);

            this.resultHandler.postMessage(message);
        }
    }

    public static void closeFelica(FscSession owner) {
        // Every exception is swallowed so this cleanup can be called from any error path.
        try {
            Felica felica = owner.felica;
            felica.close();
            felica.inactivateFelica();
        } catch (FelicaException e) {
            e.getID();
            e.getType();
        } catch (Exception ignore) {
        }
        try {
            Context context = owner.getContext();
            FscServiceConnection serviceConnection = owner.serviceConnection;
            if (serviceConnection != null) {
                if (context != null) {
                    // unbindService throws IllegalArgumentException for a connection that is not
                    // registered, and that is ignored.
                    if (serviceConnection.bound) {
                        try {
                            context.unbindService(serviceConnection);
                        } catch (IllegalArgumentException ignore) {
                        }
                    }
                    owner.felicaConnector.disconnect(context);
                }
                // Clearing both fields makes a later call skip the unbind and disconnect. They are
                // cleared even when the context is gone.
                owner.serviceConnection = null;
                owner.felicaConnector = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Handles unexpected exceptions: state ERROR, UNKNOWN_ERROR, position START_FSC, and the
     * exception message, which may be null, as reference.
     */
    public static TransactionState buildErrorResult(
            Context context, Exception e) {
        TransactionState txState = new TransactionState();
        FelicaError error = FelicaError.UNKNOWN_ERROR;

        txState.state = ResultState.ERROR;
        txState.additionalInfo = error;
        txState.position = FelicaCommand.START_FSC;
        txState.reference = e.getMessage();

        return FelicaEdyReader.normalizeResult(context, txState);
    }

    /**
     * FSSの結果を取得し結果ハンドラに通知する
     */
    public final void fetchFssResult() {

        if (this.getContext() == null) {
            return;
        }

        Context context = this.getContext();
        // This request is synchronous and blocks the thread that delivered the FSC callback.
        FssGetFssResultResultBean response =
                context == null ? null :
                        FssResultRequests.fetchFssResultSync(
                                context, this.accessKey,
                                this.userId, this.token);
        if (response != null && response.isSuccess()) {

            // Trade history is applied only when the returned Edy number has an entry in
            // ApplicationShareInfo.
            if (ApplicationShareInfo.getInstance().hasEntry(response.getEdyNo())) {
                FelicaHelper.applyTradeHistory(response);
            }

            Message message = Message.obtain();
            message.what = ResultHandler.MSG_ON_FSS_DONE;
            message.obj = response;
            this.resultHandler.postMessage(message);
        } else {
            // A null response and an unsuccessful one both go out as CONNECTION_ERROR.
            Message message = Message.obtain();
            message.what = ResultHandler.MSG_ON_CONNECTION_ERROR;
            message.obj = response;
            this.resultHandler.postMessage(message);
        }
    }

    /**
     * 結果送信ハンドラ
     *
     * ・処理完了後アプリに処理完了の結果を届ける。
     */
    public static final class ResultHandler extends MessageDispatcher {

        /**
         * メッセージID
         */
        private static final int MSG_ON_BIND_FAILED = 1; // 処理を開始できない
        private static final int MSG_ON_FELICA_ACTIVATED = 3; // Felicaが起動された
        private static final int MSG_ON_OPEN_FAILED = 4; // Felicaの前処理に失敗した
        private static final int MSG_ON_FSS_DONE = 11; // Fss処理が完了した
        private static final int MSG_ON_CONNECTION_ERROR = 12; // FSS結果の取得に失敗した
        private static final int MSG_ON_FELICA_ERROR = 2; // FeliCa処理でエラーが発生した
        private static final int MSG_ON_FSC_ERROR = 5; // FSC処理でエラーが発生した
        private static final int MSG_ON_READ_FINISHED = 8;
        private static final int MSG_ON_FSC_STARTED = 6; // FSCが開始された
        private static final int MSG_ON_FSC_EVENT_ERROR = 7; // FSC実行中にエラーが通知された
        private static final int MSG_ON_FSC_FINISHED = 10; // FSC処理が完了した

        public final NfcReadCallback listener;

        public final FscSession owner;

        public ResultHandler(FscSession owner, NfcReadCallback callback,
                Looper looper) {
            super(looper);
            this.owner = owner;
            this.listener = callback;
        }

        /**
         * FSC_FINISHED sets this, and FscListener posts it before fetching the FSS result. A later
         * CONNECTION_ERROR therefore tells the listener whether FSC itself ended with status 0.
         */
        public boolean fscFinished;

        /**
         * Set once the first terminal message has released the lock and finished the task.
         */
        private boolean released;

        /**
         * メッセージを受け取りコールバックのメソッドを呼び出す。
         */
        @Override
        public final void onMessage(Message msg) {

            final int msgId = msg.what;
            // The same obj is read as both types. Whichever type it is not becomes a new empty
            // instance, so listeners never get null here, even for a null FSS response.
            final TransactionState txState =
                    msg.obj != null && msg.obj instanceof TransactionState ?
                            (TransactionState) msg.obj :
                            new TransactionState();
            final FssGetFssResultResultBean fssResult =
                    msg.obj != null && msg.obj instanceof FssGetFssResultResultBean ?
                            (FssGetFssResultResultBean) msg.obj :
                            new FssGetFssResultResultBean();

            // Every message except Felica activation and FSC start is terminal. It releases the
            // exclusive lock and finishes the task before the listener runs. A completed FSC run
            // posts two terminal messages, the FSC outcome and then the FSS outcome, and only the
            // first of them releases the lock and finishes the task.
            if (msgId != MSG_ON_FELICA_ACTIVATED
                    && msgId != MSG_ON_FSC_STARTED && !this.released) {
                this.released = true;
                this.onPostFailed();
            }

            if (this.listener == null) {
                return;
            }

            switch (msgId) {
                case MSG_ON_BIND_FAILED: // 開始前
                    this.listener.onError(null);
                    break;

                case MSG_ON_OPEN_FAILED: // 前処理失敗
                    this.listener.onError(txState);
                    break;

                case MSG_ON_CONNECTION_ERROR: // FSS結果取得失敗
                    this.listener.onResultFailed(fssResult, fscFinished);
                    break;

                case MSG_ON_FELICA_ERROR:
                    this.listener.onError(txState);
                    break;

                case MSG_ON_FSS_DONE: // FSS完了
                    this.listener.onResultSuccess(fssResult);
                    break;

                // The FSC error detail in txState is not passed on. The listener sees the same
                // onReadFinished as for a non-zero FSC status.
                case MSG_ON_FSC_EVENT_ERROR:
                case MSG_ON_READ_FINISHED: // FSC完了
                    this.listener.onReadFinished();
                    break;

                case MSG_ON_FSC_STARTED: // FSC開始
                    this.listener.onAuthSuccess();
                    break;

                case MSG_ON_FSC_FINISHED: // FSC処理完了
                    this.fscFinished = true;
                    this.listener.onReadFinished();
                    break;

                case MSG_ON_FSC_ERROR: // エラー
                    this.listener.onError(txState);
                    break;
                case MSG_ON_FELICA_ACTIVATED: // Felica起動時
                    this.listener.onTagDetected();
                    break;

                default:
                    break;
            }
        }

        /**
         * 排他ロックを解除しタスクを終了する。
         */
        @Override
        public final void onPostFailed() {
            if (this.owner.started) {
                ExclusiveLock.release();
            }
            if (this.owner.fscThread != null) {
                this.owner.fscThread.quit();
            }
            this.owner.finish();
        }
    }

    /**
     * FSCとFelicaが揃ったのを受けFelicaを起動するハンドラ
     */
    public static final class ActivateHandler extends Handler {

        public final FscSession owner;

        public ActivateHandler(FscSession owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message message) {

            FscSession owner = this.owner;

            Context context = owner.getContext();
            if (context == null) {
                return;
            }

            // Message 1 comes once from FscHandler when the FSC arrives and once from
            // FelicaHandler when the Felica arrives. Both post to this same thread, so the counter
            // reaches 2 only after both fields are set, and activation runs once. If the context
            // is gone, the message is dropped without counting.
            switch (message.what) {
                case 1:
                    // FSCとFelicaの両方を受け取ってから起動する
                    if (owner.retryCount.incrementAndGet() >= 2) {
                        this.onActivate();
                    }
                    break;
            }
        }

        /**
         * Felicaシステムを起動する。
         */
        private void onActivate() {

            FscSession owner = this.owner;

            Context context = owner.getContext();
            try {
                owner.felica.activateFelica(FelicaEdyReader.STRING_TABLE,
                        new FelicaListener(owner));
            } catch (FelicaException e) {
                e.getID();
                e.getType();

                Message message = Message.obtain();
                message.what = ResultHandler.MSG_ON_FELICA_ERROR;
                TransactionState.StateHolder stateBuilder = new TransactionState.StateHolder();
                FelicaEdyReader.mapFelicaError(stateBuilder, FelicaCommand.START_FSC, e);
                message.obj = FelicaEdyReader.normalizeResult(context, stateBuilder.value);
                closeFelica(owner);
                owner.resultHandler.postMessage(message);

            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = ResultHandler.MSG_ON_FELICA_ERROR;
                message.obj = buildErrorResult(context, e);
                closeFelica(owner);
                owner.resultHandler.postMessage(message);
            }
        }
    }

    /**
     * FSCServiceからのイベントを処理するハンドラ
     *
     * ・FSCが引き渡されるのを受け、Felicaの起動を要求する。
     */
    public static final class FscHandler extends Handler implements FscServiceConnection.BindCallback {

        public final FscSession owner;

        public FscHandler(FscSession owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public final void onStarted() {
            this.sendEmptyMessage(3);
        }

        @Override
        public final void onBindFailed() {
            this.sendEmptyMessage(1);
        }

        @Override
        public final void onFscReady(FSC fsc) {
            Message message = Message.obtain();
            message.obj = fsc;
            message.what = 2;
            this.sendMessage(message);
        }

        /**
         * サービスから送られたFSCを表すMessageを受け取る
         */
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 3:
                case 1:
                    FscSession owner = this.owner;
                    if (owner != null) {
                        // Message 1 on the result handler is BIND_FAILED.
                        owner.resultHandler
                                .postEmptyMessage(ResultHandler.MSG_ON_BIND_FAILED);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;
                case 2:
                    owner = this.owner;
                    if (owner != null) {
                        owner.fsc = (FSC) message.obj;
                        owner.activateHandler.sendEmptyMessage(1);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;
            }
        }
    }

    /**
     * Felicaの接続イベントを処理するハンドラ
     *
     * ・Felicaが引き渡されるのを受け、Felicaの起動を要求する。
     */
    public static final class FelicaHandler extends Handler implements
            FelicaConnector.ConnectorCallback {

        public final FscSession owner;

        public FelicaHandler(FscSession owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public final void onConnect() {
            this.sendEmptyMessage(3);
        }

        @Override
        public final void onDisconnect() {
            this.sendEmptyMessage(1);
        }

        @Override
        public final void onFelicaReady(Felica felica) {
            Message message = Message.obtain();
            message.obj = felica;
            message.what = 2;
            this.sendMessage(message);
        }

        /**
         * 送られたFelicaを表すMessageを受け取る
         */
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                case 1:
                    FscSession owner = this.owner;
                    if (owner != null) {
                        // A Felica disconnect is also reported as BIND_FAILED.
                        owner.resultHandler.postEmptyMessage(ResultHandler.MSG_ON_BIND_FAILED);
                        break;
                    } else {
                        ExclusiveLock.release();
                    }
                    break;
                case 2:
                    owner = this.owner;
                    if (owner != null) {
                        owner.felica = (Felica) msg.obj;
                        owner.activateHandler.sendEmptyMessage(1);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;
            }
        }
    }

    /**
     * Felicaの起動イベントを処理するリスナ
     *
     * ・Felicaの起動完了を受けFSCを開始する。
     */
    public static final class FelicaListener implements FelicaEventListener {

        public final FscSession owner;

        public FelicaListener(FscSession owner) {
            this.owner = owner;
        }

        /**
         * 正常にFelicaが起動されたのを受け、FSCの起動を行う。
         */
        @Override
        public final void finished() {
            FscSession owner = this.owner;
            if (owner.getContext() == null) {
                closeFelica(owner);
                return;
            }
            // Message 3 is FELICA_ACTIVATED. The listener gets onTagDetected, and since the
            // message is not terminal the lock stays held.
            owner.resultHandler.postEmptyMessage(ResultHandler.MSG_ON_FELICA_ACTIVATED);

            Context context = owner.getContext();
            try {
                FelicaEdyReader reader = new FelicaEdyReader();

                reader.felica = owner.felica;
                reader.retryCount = owner.selectTimeout;

                TransactionState initial = new TransactionState();
                initial.state = ResultState.SUCCESS;
                initial.position = FelicaCommand.SET_SELECT_TIMEOUT;

                // open, selectExternal and getEdyNo run in turn and stop at the first non-SUCCESS
                // state. That state is posted as message 4, OPEN_FAILED, after Felica is closed.
                TransactionState result = reader.open();

                if (result.state == ResultState.SUCCESS) {
                    result = reader.selectExternal();
                }
                if (result.state == ResultState.SUCCESS) {
                    result = reader.getEdyNo();
                }

                if (result.state != ResultState.SUCCESS) {
                    Message message = Message.obtain();
                    message.what = ResultHandler.MSG_ON_OPEN_FAILED;
                    message.obj = result;
                    closeFelica(owner);
                    owner.resultHandler.postMessage(message);
                } else {
                    // FSCの起動
                    owner.startFsc();
                }
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = ResultHandler.MSG_ON_FSC_ERROR;
                message.obj = buildErrorResult(context, e);
                closeFelica(owner);
                owner.resultHandler.postMessage(message);
            }
        }

        /**
         * エラーを受け取り、Felicaを閉じてエラーを通知する。
         */
        @Override
        public final void errorOccurred(int errorId, String errorType, AppInfo appInfo) {
            Message message = Message.obtain();
            // The reference reads "id : 5, type : X" for errorId 5 and errorType "X".
            message.what = ResultHandler.MSG_ON_FELICA_ERROR;

            TransactionState txState = new TransactionState();
            txState.state = ResultState.ERROR;
            txState.reference =
                    String.format(Locale.getDefault(), "id : %d, type : %s",
                            new Object[] { Integer.valueOf(errorId), errorType });
            message.obj = txState;

            FscSession owner = this.owner;
            closeFelica(owner);

            owner.resultHandler
                    .postMessage(message);
        }
    }

    /**
     * FSCの処理状態の変化を処理するリスナ
     *
     * ・FSCの終了とエラーの通知を受け取る。
     */
    public static final class FscListener implements FSCEventListener {

        public final FscSession owner;

        public FscListener(FscSession owner) {
            this.owner = owner;
        }

        /**
         * FSCの処理が終了したのを受け取りアプリに返し、FSSの結果を取得する。
         */
        @Override
        public final void finished(int status) {
            FscSession owner = this.owner;

            closeFelica(owner);

            Message message = Message.obtain();
            // Status 0 marks a normal FSC end. Any other status is posted as READ_FINISHED with
            // the status in arg1 and, for example, "Status : 3" as reference.
            if (status == 0) {
                message.what = ResultHandler.MSG_ON_FSC_FINISHED;
            } else {
                message.what = ResultHandler.MSG_ON_READ_FINISHED;

                TransactionState txState = new TransactionState();
                txState.state = ResultState.ERROR;
                txState.reference =
                        String.format(Locale.getDefault(),
                                "Status : %d", new Object[] { status });
                message.obj = txState;
                message.arg1 = status;
            }
            owner.resultHandler.postMessage(message);

            // The FSS result is fetched whatever the FSC status was.
            owner.fetchFssResult();
        }

        /**
         * FSCの処理でエラーが発生したことを表すメッセージを受け取りアプリに返す。
         */
        @Override
        public final void errorOccurred(int errorId, String errorType) {
            FscSession owner = this.owner;
            closeFelica(owner);

            Message message = Message.obtain();
            message.what = ResultHandler.MSG_ON_FSC_EVENT_ERROR;

            TransactionState txState = new TransactionState();
            txState.state = ResultState.ERROR;
            txState.reference =
                    String.format(Locale.getDefault(), "id : %d, type : %s",
                            new Object[] { Integer.valueOf(errorId), errorType });
            message.obj = txState;

            owner.resultHandler
                    .postMessage(message);

            // The FSS result is fetched after an FSC error as well.
            owner.fetchFssResult();
        }

        /**
         * 操作要求には応答しない
         */
        @Override
        public final byte[] operationRequested(int operation, String name, byte[] data)
                throws Exception {
            // Returning null answers no operation request from FSC.
            return null;
        }

    }

}
