package app.felica;

import app.charge.ResultState;

import app.edy.request.FssResultRequests;

import app.util.ExclusiveLock;
import app.util.MessageDispatcher;
import app.util.ClientFactory;
import app.util.TaskQueue;
import app.util.TransactionState;

import felica.reader.FelicaConnector;
import felica.reader.FelicaEdyReader;

import app.fss.FnAuthListener;
import app.util.CancellableTask;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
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

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.FssGetFssResultRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

/**
 * Runs one FeliCa/FSC exchange as a queued task. canRun binds the FSC and FeliCa services on a
 * dedicated thread, activates FeliCa once both are connected, then starts the FSC. Every outcome
 * reaches the listener through CommandHandler on the creating thread's looper.
 */
public final class FelicaSession extends TaskQueue.QueuedTask implements CancellableTask {

    /** コンテキストの弱参照 */
    public final WeakReference<Context> contextRef;
    /** FSCとの接続用のクラス */
    public FscServiceConnection fscConnector;
    /** Felicaモジュールとの接続用のクラス */
    public FelicaConnector felicaConnector;
    /** 処理結果の通知先 */
    public FnAuthListener callback;
    /** リスナーへの通知用ハンドラ */
    public CommandHandler commandHandler;
    /** ウォレットとの通信コネクションを保持するフィールド */
    public FSC fsc = null;
    /** FeliCaモジュールとの通信コネクションを保持するフィールド */
    public Felica felica = null;
    /** ウォレットとの通信実行時に使用するスレッド */
    public HandlerThread accessThread = null;

    /** Activation処理の結果を受けるハンドルクラス */
    public ActivateHandler activateHandler = null;
    /** Activation処理の実行回数を記録するフィールド */
    public final AtomicInteger activationCount = new AtomicInteger();

    /** 接続処理を開始したかどうかのフラグ */
    public boolean connected;
    /** ウォレットへのコマンドパラメータ */
    public String startParam;

    /** インスタンスの生成時点でのOSのスレッドLooper */
    public final Looper looper;


    /** 通信先の種別 */
    public ClientFactory.ServerType serverType;
    /** FSC結果の取得に使用するパラメータ */
    public String accountId;
    /**
     * Used with accountId and serverHost only to fetch the FSS result after an FSC failure against
     * EDYSERVER.
     */
    public String apiKey;
    public String serverHost;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public FelicaSession(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        }

        // An Activity or Service is swapped for its application context, so the session never
        // keeps a component alive through contextRef.
        final Context context_ = ((context instanceof Activity) || context instanceof Service)
                ? context.getApplicationContext()
                : context;
        this.contextRef = new WeakReference<>(context_);

        // CommandHandler is built on this looper, so listener callbacks run on the thread that
        // created the session, or on the main thread when that thread has no looper (a looper
        // prepared here would never run).
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        this.looper = looper;
    }

    /**
     * 接続処理を開始する
     *
     * @return 接続処理を開始済みの場合はtrue
     */
    @Override
    public final boolean canRun() {
        // Only one session may hold ExclusiveLock at a time. If another holds it, or this session
        // already connected, nothing is started and the current connected flag is returned.
        if (!connected && ExclusiveLock.tryAcquire()) {

            // 専用スレッドの作成とスレッドの開始
            accessThread = new HandlerThread("EdyFSCAccessThread_CES");
            // HandlerThread notifies itself once its looper exists, so this wait usually returns
            // early. It waits at most 2 seconds, and an interrupt is ignored.
            try {
                synchronized (accessThread) {
                    accessThread.start();

                    // スレッドの起動待ち合わせ
                    accessThread.wait(1000 * 2 /* 2secs */);
                }
            } catch (InterruptedException ignore) {
            }
            final Looper looper = accessThread.getLooper();
            // A null looper means the thread is not alive. The lock is released and connected
            // stays false, so canRun returns false.
            if (looper == null) {
                // ロックを解除
                ExclusiveLock.release();

            } else {
                // Activation処理用のハンドラを作成
                this.activateHandler = new ActivateHandler(this, looper);

                // Command用のイベント処理ハンドラを生成
                final Looper accessLooper = accessThread.getLooper();
                // Results go to the creating thread's looper, while the FSC and FeliCa handlers
                // below run on the access thread.
                this.commandHandler = new CommandHandler(this, callback, this.looper);

                // FSC接続クラスの生成
                final FscHandler fscHandler = new FscHandler(this, accessLooper);
                this.fscConnector = new FscServiceConnection();
                this.fscConnector.owner = fscHandler;

                // FeliCaConnectorの生成
                this.felicaConnector = new FelicaConnector();
                this.felicaConnector.callback = new FelicaHandler(this, accessLooper);

                // ウォレットアプリ / FeliCaサービスとの接続
                final Context context = contextRef.get();
                // If the context has already been collected, nothing is bound, the lock is
                // released and the session stays unconnected.
                if (context != null) {
                    this.fscConnector.bindFsc(context);
                    this.felicaConnector.bindFelica(context);

                    // Set only after both binds were requested. Later canRun calls skip setup and
                    // just return true.
                    this.connected = true;
                } else {
                    ExclusiveLock.release();
                    accessThread.quit();
                }
            }
        }

        // すでに起動している場合は接続状態を判断して返却する
        return connected;
    }

    /**
     * 処理の中断を通知する
     */
    @Override
    public final void cancel() {
        // cancel can arrive before canRun ever created the handler, so one is built here on the
        // creating looper.
        if (this.commandHandler == null) {
            this.commandHandler = new CommandHandler(this, callback, looper);
        }

        commandHandler.postEmptyMessage(CommandHandler.PROCESS_CANCEL);
    }

    /** The queue skips this session: reported as a cancel, as the other queued sessions do. */
    @Override
    public final void onSkipped() {
        cancel();
    }

    /**
     * Receives the result of activateFelica. On success it opens FeliCa and starts the FSC, and on
     * failure it reports ACCESS_FELICA_FAILED.
     */
    public static final class FelicaEventHandler
            implements com.felicanetworks.mfc.FelicaEventListener {

        public final FelicaSession session;

        public FelicaEventHandler(FelicaSession session) {
            this.session = session;
        }

        /** {@inheritDoc} */
        @Override
        public final void finished() {

            FelicaException fe;
            final FelicaSession s = session;
            try {
                final DeviceList deviceList = new DeviceList();
                final Felica felica = s.felica;
                final FSC fsc = s.fsc;

                // Open and select must come before the FeliCa instance is handed to the FSC.
                felica.open();
                felica.select(0xFE00 /* default service code */);

                fsc.setDeviceList(deviceList);
                fsc.setFelica(felica);
                fsc.setFSCEventListener(new FscEventHandler(s));

                // startParam is passed to the FSC unchanged. The outcome arrives later through
                // FscEventHandler.
                fsc.start(s.startParam);

                // FSCの開始を通知する
                Message m = Message.obtain();
                m.what = CommandHandler.ACCESS_FSC;
                s.commandHandler.postMessage(m);

                // On success FeliCa stays open, because FscEventHandler closes it when the FSC
                // finishes or fails.
                return;

            } catch (FelicaException e) {
                fe = e;
                final int errorId = fe.getID();
                final int errorType = fe.getType();

                // エラー通知を依頼する
                Message m = Message.obtain();
                m.what = CommandHandler.ACCESS_FSC_FAILED;

                TransactionState state = new TransactionState();
                state.state = ResultState.ERROR;

                // TransactionState has no error fields, so recordIndex carries the FeliCa error ID
                // and amount carries the error type.
                state.recordIndex = errorId;
                state.amount = errorType;

                state.reference = fe.getMessage();
                m.obj = state;

                s.commandHandler.postMessage(m);

            } catch (Exception e) {
                // エラー通知を依頼する
                Message m = Message.obtain();
                m.what = CommandHandler.ACCESS_FSC_FAILED;

                TransactionState state = new TransactionState();
                state.state = ResultState.ERROR;

                state.reference = e.getMessage();
                m.obj = state;

                s.commandHandler.postMessage(m);
            }

            // Reached only when starting failed. FeliCa is closed and inactivated here, and errors
            // from that cleanup are ignored.
            final Felica felica = s.felica;
            try {
                felica.close();
                felica.inactivateFelica();
            } catch (FelicaException finalException) {
                // no operation
            }
        }

        /** {@inheritDoc} */
        @Override
        public final void errorOccurred(int errorId, String errorType, AppInfo appInfo) {

            // 成功以外の結果を通知する
            Message m = Message.obtain();
            m.what = CommandHandler.ACCESS_FELICA_FAILED;

            TransactionState state = new TransactionState();
            state.state = ResultState.ERROR;

            state.reference = String.format(Locale.getDefault(),
                    "id : %d, type : %s", errorId, errorType);

            m.obj = state;

            session.commandHandler.postMessage(m);
        }
    }

    /**
     * Receives the FSC result. In every case it closes FeliCa first, then reports success or
     * failure.
     */
    public static final class FscEventHandler
            implements com.felicanetworks.mfc.FSCEventListener {

        public final FelicaSession session;

        public FscEventHandler(FelicaSession session) {
            this.session = session;
        }

        /** {@inheritDoc} */
        @Override
        public final void finished(int status) {

            final FelicaSession s = session;
            {
                final Felica felica = s.felica;
                try {
                    felica.close();
                    felica.inactivateFelica();
                } catch (FelicaException finalException) {
                    // no operation
                }
            }

            final ClientFactory.ServerType serverType = s.serverType;
            // EDYSERVER accepts only status 0. FNSERVER also treats 9401 as success.
            if ((serverType == ClientFactory.ServerType.EDYSERVER && status == 0)
                    || (serverType == ClientFactory.ServerType.FNSERVER && (status == 0 || status == 9401))) {
                Message m = Message.obtain();
                m.what = CommandHandler.ACCESS_FSC_SUCCEEDED;
                s.commandHandler.postMessage(m);

            } else {
                // 成功以外の結果を通知する
                Message m = Message.obtain();
                m.what = CommandHandler.FSC_FINISHED_FAILED;

                TransactionState state = new TransactionState();
                state.state = ResultState.ERROR;

                state.reference = String.format(Locale.getDefault(), "Status : %d", status);
                m.obj = state;

                // 失敗時の場合にはエラーの状態をそのまま受け渡す
                m.arg1 = status;

                s.commandHandler.postMessage(m);

                // Edyサーバーの場合はFSC結果を取得する
                if (serverType == ClientFactory.ServerType.EDYSERVER) {
                    final Context context = s.contextRef.get();
                    if (context != null) {
                        final ServerCallback reply = new ServerCallback(s);
                        FssResultRequests.fetchFssResult(context, s.accountId,
                                s.serverHost, s.apiKey, reply);
                    }
                }
            }

        }

        @Override
        public final byte[] operationRequested(int operation, String name, byte[] data) throws Exception {
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public final void errorOccurred(int errorId, final String errorType) {

            final FelicaSession session = this.session;
            {
                final Felica felica = session.felica;
                try {
                    felica.close();
                    felica.inactivateFelica();
                } catch (FelicaException finallyException) {
                    //  no operation
                }
            }

            // 成功以外の結果を通知する
            Message m = Message.obtain();
            m.what = CommandHandler.FSC_ERROR_OCCURRED;

            TransactionState state = new TransactionState();
            state.state = ResultState.ERROR;

            state.reference = String.format(Locale.getDefault(), "id : %d, type : %s", errorId, errorType);
            m.obj = state;

            // Unlike finished, an FSC error always passes 1 to onFscFailed. The id and text appear
            // only in reference.
            m.arg1 = 1;

            session.commandHandler.postMessage(m);

            // Edyサーバーの場合はFSC結果を取得する
            if (session.serverType == ClientFactory.ServerType.EDYSERVER) {
                final Context context = session.contextRef.get();
                if (context != null) {
                    final ServerCallback reply = new ServerCallback(session);
                    FssResultRequests.fetchFssResult(context, session.accountId,
                            session.serverHost, session.apiKey, reply);
                }
            }

        }
    }

    /**
     * Forwards the FSS result request outcome to CommandHandler, with the response bean as
     * msg.obj.
     */
    public static final class ServerCallback
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final FelicaSession session;

        public ServerCallback(FelicaSession session) {
            this.session = session;
        }

        @Override
        public final void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask apiAsyncTask) {
            final FssGetFssResultRequestBean request = (FssGetFssResultRequestBean) apiRequest;
        }

        @Override
        public final void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            final FssGetFssResultResultBean response = (FssGetFssResultResultBean) apiResponse;
            final FssGetFssResultRequestBean request = (FssGetFssResultRequestBean) apiRequest;

            // FSC結果取得成功の通知依頼
            final Message m = Message.obtain();
            m.what = CommandHandler.SERVER_FSCRESULT_SUCCEEDED;
            m.obj = response;
            session.commandHandler.postMessage(m);

        }

        @Override
        public final void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            final FssGetFssResultResultBean response = (FssGetFssResultResultBean) apiResponse;
            final FssGetFssResultRequestBean request = (FssGetFssResultRequestBean) apiRequest;

            // FSC結果取得失敗の通知依頼
            final Message m = Message.obtain();
            m.what = CommandHandler.SERVER_FSCRESULT_FAILED;
            m.obj = response;
            session.commandHandler.postMessage(m);

        }
    }

    /**
     * Runs on the access thread and turns FelicaConnector callbacks into messages on that thread.
     */
    public static final class FelicaHandler
            extends android.os.Handler
            implements FelicaConnector.ConnectorCallback {

        private static final int READY = 0x01;
        private static final int CONNECTED = 0x02;
        private static final int CONNECT_FAILED = 0x03;
        public final FelicaSession session;

        public FelicaHandler(FelicaSession session, Looper looper) {
            super(looper);
            this.session = session;
        }

        @Override
        public final void handleMessage(Message msg) {

            final int what = msg.what;
            final FelicaSession s = session;
            switch (what) {
                // notifyReady ends the session as a cancellation.
                case READY:
                    if (s != null) {
                        s.commandHandler.postEmptyMessage(CommandHandler.PROCESS_CANCEL);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;

                // The FeliCa instance must be stored before the activation count is raised,
                // because activation uses session.felica.
                case CONNECTED:
                    if (s != null) {
                        s.felica = (Felica) msg.obj;
                        s.activateHandler.sendEmptyMessage(0x01);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;

                case CONNECT_FAILED:
                    if (s != null) {
                        Message m = Message.obtain();
                        m.what = CommandHandler.ACCESS_FELICA_FAILED;

                        TransactionState state = new TransactionState();
                        state.state = ResultState.ERROR;
                        m.obj = state;

                        s.commandHandler.postMessage(m);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public final void notifyFelicaReady(Felica felica) {

            // FELICAの初期設定結果を取得
            final Message m = Message.obtain();
            m.obj = felica;
            m.what = CONNECTED;

            sendMessage(m);
        }

        @Override
        public final void notifyReady() {
            sendEmptyMessage(READY);
        }

        @Override
        public final void notifyFailure() {
            sendEmptyMessage(CONNECT_FAILED);
        }
    }

    /**
     * Runs on the access thread and turns FscServiceConnection callbacks into messages on that
     * thread.
     */
    public static final class FscHandler
            extends android.os.Handler
            implements FscServiceConnection.BindCallback {

        private static final int FSC_BINDED = 0x01;
        private static final int FSC_CONNECTED = 0x02;
        private static final int BIND_FAILED = 0x03;
        public final FelicaSession session;

        public FscHandler(FelicaSession session, Looper looper) {
            super(looper);
            this.session = session;
        }

        @Override
        public final void handleMessage(Message msg) {

            final int what = msg.what;
            final FelicaSession s = session;
            switch (what) {
                // onStarted ends the session as a cancellation.
                case FSC_BINDED:
                    if (s != null) {
                        s.commandHandler.postEmptyMessage(CommandHandler.PROCESS_CANCEL);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;

                // The FSC must be stored before the activation count is raised, because
                // FelicaEventHandler reads session.fsc after activation.
                case FSC_CONNECTED:
                    if (s != null) {
                        s.fsc = (FSC) msg.obj;
                        s.activateHandler.sendEmptyMessage(0x01);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;

                case BIND_FAILED:
                    if (s != null) {
                        Message m = Message.obtain();
                        m.what = CommandHandler.ACCESS_FSC_FAILED;

                        TransactionState state = new TransactionState();
                        state.state = ResultState.ERROR;
                        m.obj = state;

                        s.commandHandler.postMessage(m);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;

                default:
                    break;
            }
        }

        /** {@inheritDoc} */
        @Override
        public final void onStarted() {
            sendEmptyMessage(FSC_BINDED);
        }

        /** {@inheritDoc} */
        @Override
        public final void onFscReady(FSC fsc) {

            // FSCの初期設定結果を取得
            final Message m = Message.obtain();
            m.obj = fsc;
            m.what = FSC_CONNECTED;

            sendMessage(m);
        }

        /** {@inheritDoc} */
        @Override
        public final void onBindFailed() {
            sendEmptyMessage(BIND_FAILED);
        }
    }

    /**
     * 各イベントハンドラからの通知をリスナーへ受け渡すクラス
     */
    public static final class CommandHandler extends MessageDispatcher {

        /** 処理の中断 */
        private static final int PROCESS_CANCEL = 0x01;
        /** FeliCaの有効化失敗 */
        private static final int ACCESS_FELICA_FAILED = 0x02;
        /** ウォレットへのアクセス開始失敗 */
        private static final int ACCESS_FSC_FAILED = 0x03;
        /** ウォレットでのエラー発生 */
        private static final int FSC_ERROR_OCCURRED = 0x04;
        /** ウォレット処理の失敗 */
        private static final int FSC_FINISHED_FAILED = 0x05;
        /** ウォレット処理の成功 */
        private static final int ACCESS_FSC_SUCCEEDED = 0x07;
        /** ウォレットへのアクセス開始 */
        private static final int ACCESS_FSC = 0x08;
        /** FSC結果取得の失敗 */
        private static final int SERVER_FSCRESULT_FAILED = 0x09;
        /** FSC結果取得の成功 */
        private static final int SERVER_FSCRESULT_SUCCEEDED = 0x0a;
        /** FelicaSessionのインスタンス */
        public final FelicaSession session;
        /**
         * 処理結果の通知先
         */
        public final FnAuthListener listener;

        /**
         * コンストラクタ
         *
         * @param session  FelicaSessionのインスタンス
         * @param listener FnAuthListenerのインスタンス
         * @param looper   OSのスレッドLooper
         */
        public CommandHandler(FelicaSession session, final FnAuthListener listener, final Looper looper) {
            super(looper);
            this.session = session;
            this.listener = listener;
        }

        /**
         * ロックを解除し、タスクを終了する
         */
        @Override
        public final void onPostFailed() {

            final FelicaSession s = this.session;
            // Only a session that acquired the lock in canRun releases it.
            if (s.connected) {
                ExclusiveLock.release();
            }
            if (s.accessThread != null) {
                s.accessThread.quit();
            }

            s.finish();
        }

        @Override
        public final void onMessage(Message msg) {

            // ハンドルするメッセージ情報を取得
            final int what = msg.what;
            final Object payload = msg.obj;
            // Messages without a TransactionState, such as cancel or success, get an empty one so
            // the listener never receives null state.
            final TransactionState state
                    = (payload != null && payload instanceof TransactionState)
                    ? (TransactionState) payload
                    : new TransactionState();

            // アクセス開始とFSC結果取得の通知以外では処理を終了する
            if (what != ACCESS_FSC && what != SERVER_FSCRESULT_SUCCEEDED
                    && what != SERVER_FSCRESULT_FAILED) {
                onPostFailed();
            }

            final FnAuthListener listener = this.listener;
            switch (what) {
                case PROCESS_CANCEL:
                    listener.onCanceled();
                    break;

                case ACCESS_FELICA_FAILED:
                    listener.onFelicaFailed(state);
                    break;

                case ACCESS_FSC_FAILED:
                    listener.onFscStartFailed(state);
                    break;

                case FSC_ERROR_OCCURRED:
                case FSC_FINISHED_FAILED:
                    // Both failure kinds reach the same callback and differ only in arg1.
                    listener.onFscFailed(msg.arg1);
                    break;

                case ACCESS_FSC_SUCCEEDED:
                    listener.onFscSucceeded();
                    break;

                case ACCESS_FSC:
                    listener.onFscStarted();
                    break;

                case SERVER_FSCRESULT_SUCCEEDED: {
                    // result is null when payload is not a FssGetFssResultResultBean.
                    final FssGetFssResultResultBean result
                            = (payload != null && payload instanceof FssGetFssResultResultBean)
                            ? (FssGetFssResultResultBean) payload
                            : null;

                    listener.onFssResultReceived(result);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Collects the FSC-connected and FeliCa-connected signals on the access thread and activates
     * FeliCa when both have arrived.
     */
    public static final class ActivateHandler extends Handler {

        public final FelicaSession session;

        public ActivateHandler(FelicaSession session, Looper looper) {
            super(looper);

            this.session = session;
        }

        @Override
        public final void handleMessage(Message msg) {

            if (msg.what == 0x01) {
                final FelicaSession session = this.session;
                // Each connection sends 0x01 once, so the count reaches 2 only after both FSC and
                // FeliCa are ready, in either order. The count is never reset, so any later 0x01
                // would activate again.
                // FSCとFeliCaの両方の接続を受けた場合に有効化する
                if (session.activationCount.incrementAndGet() >= 2) {
                    try {
                        session.felica.activateFelica(
                                FelicaEdyReader.STRING_TABLE,
                                new FelicaEventHandler(session)
                        );

                    } catch (FelicaException e) {
                        // Same mapping as FelicaEventHandler: recordIndex holds the error ID and
                        // amount holds the error type.
                        final int errorId = e.getID();
                        final int errorType = e.getType();

                        // エラー通知を依頼する
                        Message m = Message.obtain();
                        m.what = CommandHandler.ACCESS_FELICA_FAILED;

                        TransactionState state = new TransactionState();
                        state.state = ResultState.ERROR;

                        state.recordIndex = errorId;
                        state.amount = errorType;

                        state.reference = e.getMessage();
                        m.obj = state;

                        session.commandHandler.postMessage(m);

                    } catch (Exception e) {
                        // エラー通知を依頼する
                        Message m = Message.obtain();
                        m.what = CommandHandler.ACCESS_FELICA_FAILED;

                        TransactionState state = new TransactionState();
                        state.state = ResultState.ERROR;

                        state.reference = e.getMessage();
                        m.obj = state;

                        session.commandHandler.postMessage(m);
                    }
                }
            }
        }
    }
}
