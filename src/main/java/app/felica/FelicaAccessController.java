package app.felica;

import app.charge.FelicaError;

import app.charge.ResultState;

import app.edy.request.FssResultRequests;

import app.auth.AuthListener;

import app.session.Session;

import app.util.ExclusiveLock;

import app.util.MessageDispatcher;

import app.util.TaskQueue;

import app.util.TransactionState;

import felica.model.FelicaCommand;

import felica.reader.FelicaConnector;

import felica.reader.FelicaEdyReader;

import edy.net.request.ApiAsyncTask;

import edy.net.request.ApiRequest;

import edy.net.request.ApiResponse;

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

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.FssGetFssResultRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

/**
  * 端末と非接触、非接触とFelicaサービスの開始周りの処理を担うクラス
  */
public final class FelicaAccessController extends TaskQueue.QueuedTask implements Session {

    public HandlerThread accessThread = null;

    public String userId;
    public String fssServiceId;
    public String clientId;
    public String accessToken;

    public Felica felica;

    public FSC fsc;

    public final WeakReference<Context> contextRef;
    // 非接触処理用
    public FelicaConnector felicaConnector = null;
    public FscServiceConnection fscServiceConnection = null;
    // 完了通知用ハンドラのルーパー
    public final Looper looper;
    public CallbackHandler callbackHandler = null;
    public FelicaActivationHandler fscHandler = null;
    public boolean started = false;
    public AuthListener callback;
    // FSC と Felica の準備完了を数える
    public final AtomicInteger completionCount = new AtomicInteger();

    /**
     * コンストラクタ
     * @param context コンテキスト（Activity可）
     */
    public FelicaAccessController(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        }

        // Activity and Service are swapped for their application context, so the controller never
        // holds the component itself; other contexts are kept as given.
        if (context instanceof Activity || context instanceof Service) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        } else {
            contextRef = new WeakReference<>(context);
        }

        // Completion messages run on the constructing thread's looper, or on the main looper when
        // that thread has none (a looper prepared here would never run).
        Looper callbackLooper = Looper.myLooper();
        if (callbackLooper == null) {
            callbackLooper = Looper.getMainLooper();
        }
        looper = callbackLooper;
    }

    // TaskQueue.QueuedTask
    @Override
    public final boolean canRun() {
        // The task becomes runnable only after the exclusive lock is taken. Every path that fails
        // after tryAcquire releases it and leaves started false; once started is true, later calls
        // return true without touching the lock.
        if (!started && ExclusiveLock.tryAcquire()) {
            AuthListener callback = this.callback;
            if (callback == null || callback.canStart()) {

                accessThread = new HandlerThread("EdyFSCAccessThread");

                try {
                    // HandlerThread notifies on itself once its looper exists, so this wait ends
                    // then or after WAIT_STARTING_THREAD_TIME. An interrupt is swallowed and the
                    // looper is checked anyway.
                    synchronized (accessThread) {
                        accessThread.start();
                        accessThread.wait(FelicaAccessController.WAIT_STARTING_THREAD_TIME);
                    }
                } catch (InterruptedException e) {
                    // no-op
                }
                // getLooper returns null if the thread is not alive.
                Looper subLooper = accessThread.getLooper();

                if (null != subLooper) {
                    // 起動用、完了通知用、FSC と Felica の接続用のハンドラを作る
                    fscHandler = new FelicaActivationHandler(this, subLooper);
                    // The callback handler runs on the constructing thread, while the activation
                    // and connector handlers run on the access thread.
                    this.callbackHandler = new CallbackHandler(this, this.callback, looper);
                    fscServiceConnection = new FscServiceConnection();
                    fscServiceConnection.owner = new FscEventHandler(this, subLooper);
                    felicaConnector = new FelicaConnector();
                    felicaConnector.callback = new FelicaDeviceHandler(this, subLooper);
                    // If the context has been collected, nothing is bound and the lock is given
                    // back.
                    Context context = contextRef.get();
                    if (context != null) {
                        fscServiceConnection.bindFsc(context);
                        felicaConnector.connect(context);
                        started = true;
                    } else {
                        accessThread.quit();
                        ExclusiveLock.release();
                    }
                } else {
                    // スレッド起動に失敗
                    accessThread.getName();
                    ExclusiveLock.release();
                }
            } else {
                ExclusiveLock.release();
            }
        }
        return started;
    }

    // TaskQueue.QueuedTask
    @Override
    public final void onSkipped() {
        // run2 can be reached without canRun having built a handler, so one is made here before
        // cancellation is reported.
        if (callbackHandler == null) {
            callbackHandler = new CallbackHandler(this, callback, looper);
        }
        callbackHandler.postEmptyMessage(MSG_CANCELED);
    }

    // Felica 接続のコールバックをアクセス用スレッドで受けるハンドラ
    public static final class FelicaDeviceHandler extends Handler implements FelicaConnector.ConnectorCallback {

        public final FelicaAccessController owner;

        public FelicaDeviceHandler(FelicaAccessController owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        /**
         * Connector callbacks become messages so the handling below runs on the access thread.
         */
        @Override
        public void onFelicaReady() {
            sendEmptyMessage(MSG_CONNECTOR_NOTIFY);
        }

        @Override
        public void onFelicaDeviceReady(Felica felica) {
            Message msg = Message.obtain();
            msg.obj = felica;
            msg.what = MSG_CONNECTOR_DEVICE;
            sendMessage(msg);
        }

        @Override
        public void onFelicaStopRequested() {
            sendEmptyMessage(MSG_CONNECTOR_STOPPED);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CONNECTOR_STOPPED:
                case MSG_CONNECTOR_NOTIFY:
                    if (owner != null) {
                        owner.callbackHandler.postEmptyMessage(MSG_CANCELED);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;
                case MSG_CONNECTOR_DEVICE:
                    if (owner != null) {
                        // Each connector sends MSG_ACTIVATE once its object is stored; activation
                        // waits for both the Felica and the FSC side.
                        owner.felica = (Felica)msg.obj;
                        owner.fscHandler.sendEmptyMessage(MSG_ACTIVATE);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;
            }
        }
    }

    // FSC 接続のコールバックをアクセス用スレッドで受けるハンドラ
    public static final class FscEventHandler extends Handler implements FscServiceConnection.BindCallback {

        public final FelicaAccessController owner;

        public FscEventHandler(FelicaAccessController owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void onBindFailed() {
            sendEmptyMessage(MSG_CONNECTOR_STOPPED);
        }

        @Override
        public void onStarted() {
            sendEmptyMessage(MSG_CONNECTOR_NOTIFY);
        }

        @Override
        public void onFscReady(FSC fsc) {
            Message msg = Message.obtain();
            msg.obj = fsc;
            msg.what = MSG_CONNECTOR_DEVICE;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTOR_STOPPED:
                case MSG_CONNECTOR_NOTIFY:
                    if (owner != null) {
                        owner.callbackHandler.postEmptyMessage(MSG_CANCELED);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;
                case MSG_CONNECTOR_DEVICE:
                    if (owner != null) {
                        owner.fsc = (FSC)msg.obj;
                        owner.fscHandler.sendEmptyMessage(MSG_ACTIVATE);
                    } else {
                        ExclusiveLock.release();
                    }
                    break;
            }
        }
    }

    // FSC と Felica の両方が揃ったところで Felica を有効化する
    public static final class FelicaActivationHandler extends Handler {

        public final FelicaAccessController owner;

        public FelicaActivationHandler(FelicaAccessController owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the context is collected are dropped without telling the
            // listener.
            Context context = owner.contextRef.get();
            if (context == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ACTIVATE:
                    // FSC and Felica each send one MSG_ACTIVATE: the first raises the count to 1
                    // and does nothing, the second reaches 2 and activates.
                    if (owner.completionCount.incrementAndGet() >= 2) {
                        try {
                            owner.felica.activateFelica(FelicaEdyReader.STRING_TABLE, new FelicaEventHandler(owner));
                        } catch (FelicaException e) {

                            e.getID();
                            e.getType();

                            // FelicaException is mapped through mapFelicaError under START_FSC;
                            // any other exception becomes UNKNOWN_ERROR with its message as the
                            // reference.
                            Message message = Message.obtain();
                            message.what = MSG_ACTIVATE_FAILED;
                            TransactionState.StateHolder wrapper = new TransactionState.StateHolder();
                            FelicaEdyReader.mapFelicaError(wrapper, FelicaCommand.START_FSC, e);
                            message.obj = FelicaEdyReader.normalizeResult(context, wrapper.value);
                            owner.callbackHandler.postMessage(message);
                        } catch (Exception e) {
                            Message message = Message.obtain();
                            message.what = MSG_ACTIVATE_FAILED;

                            TransactionState state = new TransactionState();
                            state.state = ResultState.ERROR;
                            state.additionalInfo = FelicaError.UNKNOWN_ERROR;
                            state.position = FelicaCommand.START_FSC;
                            state.reference = e.getMessage();
                            message.obj = FelicaEdyReader.normalizeResult(context, state);
                            owner.callbackHandler.postMessage(message);
                        }
                    }
                    break;
            }
        }
    }

    public static final class FelicaEventHandler implements FelicaEventListener {

        public final FelicaAccessController owner;

        public FelicaEventHandler(FelicaAccessController owner) {
            this.owner = owner;
        }

        @Override
        public void errorOccurred(int errorCode, String errorDetail, AppInfo appInfo) {
            // Felica is closed and the task finished before the listener hears of the error. For
            // example, code 5 with detail "x" gives the reference "id : 5, type : x".
            Message msg = Message.obtain();
            msg.what = MSG_ACTIVATE_FAILED;
            TransactionState state = new TransactionState();
            state.state = ResultState.ERROR;
            state.reference = String.format(Locale.getDefault(), "id : %d, type : %s", errorCode, errorDetail);
            msg.obj = state;
            FelicaAccessController.closeFelica(owner);
            owner.callbackHandler.postMessage(msg);
        }

        @Override
        public void finished() {
            FelicaAccessController owner = this.owner;
            // With the context gone, Felica is still closed so the task finishes, but nothing is
            // posted.
            Context context = owner.contextRef.get();
            if (context == null) {
                FelicaAccessController.closeFelica(owner);
                return;
            }

            try {

                // Felica を開いて FSC を開始する
                DeviceList deviceList = new DeviceList();
                Felica felica = owner.felica;
                FSC fsc = owner.fsc;

                // Felica is opened and selected before it is handed to FSC, and the listener is
                // set before start so FSC events reach FscEventListenerImpl.
                felica.open();
                felica.select(0xFE00);

                fsc.setDeviceList(deviceList);
                fsc.setFelica(felica);
                fsc.setFSCEventListener(new FscEventListenerImpl(owner));

                owner.fsc.start(owner.fssServiceId);

                // On success Felica stays open; it is closed when FSC later reports an error or
                // finishes.
                Message msg = Message.obtain();
                msg.what = MSG_FSC_STARTED;
                owner.callbackHandler.postMessage(msg);

            } catch (FelicaException e) {

                e.getID();
                e.getType();

                // Every failure closes Felica, which finishes the task, before MSG_START_FAILED is
                // posted.
                Message message = Message.obtain();
                message.what = MSG_START_FAILED;
                TransactionState.StateHolder wrapper = new TransactionState.StateHolder();
                FelicaEdyReader.mapFelicaError(wrapper, FelicaCommand.START_FSC, e);
                message.obj = FelicaEdyReader.normalizeResult(context, wrapper.value);
                FelicaAccessController.closeFelica(owner);
                owner.callbackHandler.postMessage(message);
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = MSG_START_FAILED;

                TransactionState state = new TransactionState();
                state.state = ResultState.ERROR;
                state.additionalInfo = FelicaError.UNKNOWN_ERROR;
                state.position = FelicaCommand.START_FSC;
                state.reference = e.getMessage();
                message.obj = FelicaEdyReader.normalizeResult(context, state);
                FelicaAccessController.closeFelica(owner);
                owner.callbackHandler.postMessage(message);
            }
        }

    }

    public static final class FscEventListenerImpl implements FSCEventListener {

        public final FelicaAccessController owner;

        public FscEventListenerImpl(FelicaAccessController owner) {
            this.owner = owner;
        }

        @Override
        public void errorOccurred(int errorCode, String errorDetail) {
            FelicaAccessController owner = this.owner;
            // Every FSC end closes Felica first and then requests the FSS result, which comes back
            // as a separate MSG_FSS_RESULT or MSG_FSS_RESULT_SUCCESS.
            FelicaAccessController.closeFelica(owner);

            Message msg = Message.obtain();
            msg.what = MSG_FSC_ERROR_OCCURED;
            TransactionState state = new TransactionState();
            state.state = ResultState.ERROR;
            state.reference = String.format(Locale.getDefault(), "id : %d, type : %s", errorCode, errorDetail);
            msg.obj = state;
            owner.callbackHandler.postMessage(msg);
            FelicaAccessController.requestFssResult(owner);
        }

        @Override
        public byte[] operationRequested(int cmd, String appId, byte[] payload) throws Exception {
            return null;
        }

        @Override
        public void finished(int status) {
            FelicaAccessController owner = this.owner;
            FelicaAccessController.closeFelica(owner);
            // Only status 0 is reported as MSG_FSC_FINISHED. Any other status becomes
            // MSG_FSC_CANCELED with the status in arg1 and in the reference, e.g. 3 gives "Status
            // : 3".
            if (status == 0) {
                Message msg = Message.obtain();
                msg.what = MSG_FSC_FINISHED;
                owner.callbackHandler.postMessage(msg);
                FelicaAccessController.requestFssResult(owner);
            } else {
                Message msg = Message.obtain();
                msg.arg1 = status;
                msg.what = MSG_FSC_CANCELED;
                TransactionState state = new TransactionState();
                state.state = ResultState.ERROR;
                state.reference = String.format(Locale.getDefault(), "Status : %d", status);
                msg.obj = state;
                owner.callbackHandler.postMessage(msg);
                FelicaAccessController.requestFssResult(owner);
            }
        }

    }

    /**
     * Felica を閉じてタスクを終了する。例外は無視する。
     */
    public static void closeFelica(FelicaAccessController owner) {

        // Felica is closed before it is inactivated. Any exception, including one from a null
        // felica, is swallowed so finish() is always reached.
        try {
            Felica felica = owner.felica;
            felica.close();
            felica.inactivateFelica();
        } catch (FelicaException e) {
            e.getID();
            e.getType();
        } catch (Exception e) {
            // 無視する
        }

        owner.finish();
    }

    /**
     * FSC結果通信要求
     * @param owner 結果通信要求を出して戻す元クラス
     */
    public static void requestFssResult(FelicaAccessController owner) {
        // Without a context no request is made, so the listener never gets an FSS result message.
        Context context = owner.contextRef.get();
        if (context == null) {
            return;
        }

        FssResultListener fssResultListener = new FssResultListener(owner);
        FssResultRequests.fetchFssResult(context, owner.clientId, owner.userId, owner.accessToken, fssResultListener);
    }

    /**
     * 結果通信リスナ
     */
    public static final class FssResultListener implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final FelicaAccessController owner;

        /**
         * コンストラクタ
         * @param owner （Felica関係）制御アクセサ
         */
        public FssResultListener(FelicaAccessController owner) {
            this.owner = owner;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            FssGetFssResultRequestBean requestBean = (FssGetFssResultRequestBean)request;
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            // onResult and onSuccess differ only in the message code; both pass the response bean
            // to the callback handler.
            FssGetFssResultResultBean resultBean = (FssGetFssResultResultBean)response;
            FssGetFssResultRequestBean requestBean = (FssGetFssResultRequestBean)request;
            Message msg = Message.obtain();
            msg.what = MSG_FSS_RESULT;
            msg.obj = resultBean;
            owner.callbackHandler.postMessage(msg);
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            FssGetFssResultResultBean resultBean = (FssGetFssResultResultBean)response;
            FssGetFssResultRequestBean requestBean = (FssGetFssResultRequestBean)request;
            Message msg = Message.obtain();
            msg.what = MSG_FSS_RESULT_SUCCESS;
            msg.obj = resultBean;
            owner.callbackHandler.postMessage(msg);
        }

    }

    // 接続ハンドラ内のメッセージ
    private static final int MSG_CONNECTOR_NOTIFY = 1;
    /**
     * Codes repeat across handlers; each handler reads only its own set, so a code needs to be
     * unique within one handler.
     */
    private static final int MSG_CONNECTOR_DEVICE = 2;
    private static final int MSG_CONNECTOR_STOPPED = 3;

    // 起動ハンドラのメッセージ
    private static final int MSG_ACTIVATE = 1;

    // 完了通知ハンドラのメッセージ
    private static final int MSG_CANCELED = 1;
    private static final int MSG_ACTIVATE_FAILED = 2;
    private static final int MSG_START_FAILED = 3;
    private static final int MSG_FSC_ERROR_OCCURED = 4;
    private static final int MSG_FSC_CANCELED = 5;
    private static final int MSG_FSC_FINISHED = 7;
    private static final int MSG_FSC_STARTED = 8;
    private static final int MSG_FSS_RESULT_SUCCESS = 9;
    private static final int MSG_FSS_RESULT = 10;

    /**
     * Upper bound in milliseconds for the wait on the access thread's looper in canRun.
     */
    private static final long WAIT_STARTING_THREAD_TIME = 2000L;

    /**
     * （Felica関係）アクセスの完了を伝えるハンドラ
     */
    public static final class CallbackHandler extends MessageDispatcher {

        public final FelicaAccessController owner;
        public final AuthListener callback;

        public boolean finished = false;

        @Override
        public final void onPostFailed() {
            if (owner.accessThread != null) {
                owner.accessThread.quit();
            }
            if (owner.started) {
                ExclusiveLock.release();
            }
            owner.finish();
        }

        public CallbackHandler(FelicaAccessController owner, AuthListener listener, Looper looper) {
            super(looper);
            this.owner = owner;
            callback = listener;
        }

        @Override
        public final void onMessage(Message msg) {

            // Callbacks always get a non-null state and bean; an obj of another type is replaced
            // by an empty one.
            TransactionState stickedState = (msg.obj != null && msg.obj instanceof TransactionState)
                    ? (TransactionState)msg.obj : new TransactionState();

            FssGetFssResultResultBean resultBean = (msg.obj != null && msg.obj instanceof FssGetFssResultResultBean)
                    ? (FssGetFssResultResultBean)msg.obj : new FssGetFssResultResultBean();

            // FSC 開始通知以外はここで終了扱いにする
            if (msg.what != MSG_FSC_STARTED && msg.what != MSG_FSS_RESULT_SUCCESS
                    && msg.what != MSG_FSS_RESULT) {
                // The lock is therefore released before the listener runs, while MSG_FSC_STARTED
                // leaves the task holding it until a later message.
                onPostFailed();
            }

            switch (msg.what) {
                case MSG_CANCELED:
                    callback.onCanceled();
                    break;
                case MSG_ACTIVATE_FAILED:
                    callback.onActivateFailed(stickedState);
                    break;
                case MSG_START_FAILED:
                    callback.onStartFailed(stickedState);
                    break;
                case MSG_FSC_FINISHED:
                    // Falls through, so a finished FSC also reports onFscFinished. The flag is
                    // kept for the FSS result, which is requested only after this message is
                    // posted.
                    finished = true;
                case MSG_FSC_ERROR_OCCURED:
                case MSG_FSC_CANCELED:
                    callback.onFscFinished();
                    break;
                case MSG_FSC_STARTED:
                    callback.onFscStarted();
                    break;
                case MSG_FSS_RESULT_SUCCESS:
                    callback.onFssResultSuccess(resultBean);
                    break;
                case MSG_FSS_RESULT:
                    // finished is true only if a status-0 finish reached this handler before the
                    // result.
                    callback.onFssResult(resultBean, finished);
                    break;
                default:
                    break;
            }
        }

    }

}
