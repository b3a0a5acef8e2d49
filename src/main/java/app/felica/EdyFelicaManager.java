package app.felica;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.AutoChargeSettings;
import app.charge.ErrorInfoHandler;
import app.charge.FelicaError;
import app.charge.NotificationHelper;
import app.charge.ResultState;
import app.util.ExclusiveLock;
import app.util.MessageDispatcher;
import app.util.TaskQueue;
import app.util.TransactionState;
import app.autocharge.AutoChargeRunner;
import app.ltv.LtvTracker;
import felica.model.CardDetails;
import felica.model.FelicaCommand;
import felica.reader.FelicaConnector;
import felica.reader.FelicaEdyReader;
import session.ActionCallback;
import app.session.Session;
import duc.ErrorInfoApi;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GetErrorInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean;
import payment.ChargeType;
import payment.LtvType;
import payment.model.ChargeSetting;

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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Runs one auto-charge pass as a queued task. It binds FSC and Felica, activates Felica once both
 * are ready, starts FSC, and reports the outcome through chargeHandler. ExclusiveLock is held from
 * canRun until chargeHandler finishes, so only one pass uses the chip at a time.
 */
public final class EdyFelicaManager extends TaskQueue.QueuedTask implements Session
{
    public FscServiceConnection fscConnection;

    public boolean started;

    public HandlerThread workerThread = null;
    public ActivationHandler fscHandler = null;
  
    /**
     * Counts ready signals from the FSC and Felica callbacks. Activation runs on the second one.
     */
    public final AtomicInteger activationCount = new AtomicInteger();

    public final WeakReference<Context> contextRef;
    public final Looper looper;

    public ActionCallback chargeCallback;

    // FSC起動時に渡すID
    public String appId;
    
    public ChargeMessageHandler chargeHandler;

    public FelicaConnector felicaConnection;
    
    public FSC fsc;
    public Felica felica;
    
    /* constructor */
    public EdyFelicaManager(Context context)
    {
        // Binding through the application context keeps the service connections independent of the
        // calling screen's or service's lifetime.
        if ((context instanceof Activity) || (context instanceof Service))
        {
            context = context.getApplicationContext();
        }
        
        // Contextは弱参照で保持する
        this.contextRef = new WeakReference<>(context);
    
        // 初期化時はnullの場合がある
        Looper looper = Looper.myLooper();
        // chargeHandler is bound to this looper. A thread without one uses the main looper, since a
        // looper prepared here would never run and its messages would never be handled.
        if (looper == null)
        {
            looper = Looper.getMainLooper();
        }
        this.looper = looper;
    }
    
    /**
     * セットアップを行う
     *
     * @return 開始済みならtrue
     */
    @Override
    public final boolean canRun()
    {
        // A pass that has already started returns true without taking the lock again. If the lock
        // is held elsewhere, nothing is created and the task reports false.
        if (!this.started && ExclusiveLock.tryAcquire())
        {
            this.workerThread = new HandlerThread("EdyFSCAccessThread_CES");
            try {
                // HandlerThread notifies its own monitor once its looper exists, and the wait caps
                // the start-up at 2 seconds. An interrupt is ignored and the looper check below
                // decides.
                synchronized (this.workerThread)
                {
                    this.workerThread.start();
                    this.workerThread.wait(2000L);
                }
            }
            catch (InterruptedException e)
            {
            }
            Looper looper = this.workerThread.getLooper();
            // No looper means the worker cannot run. The lock is released so that a later task can
            // acquire it.
            if (looper == null)
            {
                this.workerThread.getName();
                ExclusiveLock.release();
            }
            else
            {
                // Activation and the bind callbacks run on the worker looper. Results go to
                // chargeHandler on the constructing thread's looper.
                this.fscHandler = new ActivationHandler(this, looper);
 
                looper = this.workerThread.getLooper();
                this.chargeHandler = new ChargeMessageHandler(this, this.chargeCallback, this.looper);
                this.fscConnection = new FscServiceConnection();
                this.fscConnection.owner = new FscCallbackHandler(this, looper);
                
                this.felicaConnection = new FelicaConnector();
                this.felicaConnection.callback = new FelicaCallbackHandler(this, looper);

                Context context = this.contextRef.get();
                // Without a context nothing is bound and onFinished will never run, so the lock
                // has to be released here.
                if (context != null)
                {
                    this.fscConnection.bindFsc(context);
                    this.felicaConnection.bindFelica(context);
                    // started is set only after both binds were requested. Their callbacks drive
                    // the rest of the pass.
                    this.started = true;
                }
                else
                {
                    ExclusiveLock.release();
                }
            }
        }
        return this.started;
    }
  
   @Override
   public final void onSkipped()
   {
       // chargeHandler is still null when canRun stopped at the lock or the looper check.
       if (this.chargeHandler == null)
       {
           this.chargeHandler = new ChargeMessageHandler(this, this.chargeCallback, this.looper);
       }
       
       // Code 1 takes the generic-message path in handleResult, which also releases the lock when
       // this pass holds it and completes the task.
       this.chargeHandler.postEmptyMessage(1);
   }      

    // *********** 内部クラス ***************

    public static final class ChargeMessageHandler extends MessageDispatcher
    {
        public final EdyFelicaManager owner;
        /**
         * Must be an AutoChargeRunner.ChargeCallback, because every handled code except 8 casts
         * it.
         */
        public final ActionCallback callback;

        public ChargeMessageHandler(EdyFelicaManager manager, ActionCallback callback, Looper looper)
        {
            super(looper);
            this.owner = manager;
            this.callback = callback;
        }

        /**
         * Called for every code except 8, before the outcome is shown to the user.
         */
        @Override
        public final void onPostFailed()
        {
            if (this.owner.started)
            {
                ExclusiveLock.release();
            }
            if (this.owner.workerThread != null)
            {
                this.owner.workerThread.quit();
            }
            this.owner.finish();
        }

        /**
         * Message codes: 1 to 3 show a generic message and finish. 4 and 5 are FSC errors, and
         * only 5 carries the FSC status in arg1. 7 is a completed charge. 8 means FSC has started
         * and the pass continues.
         */
        @Override
        public final void onMessage(Message message)
        {
            int what = message.what;
            Object payload = message.obj;
            TransactionState state;
            if (payload != null && payload instanceof TransactionState)
            {
                state = (TransactionState) payload;
            }
            else
            {
                state = new TransactionState();
            }
            // Code 8 must not finish. The lock stays held and the task stays open until FSC
            // reports 4, 5 or 7.
            if (what != 8)
            {
                onPostFailed();
            }
            ActionCallback callback = this.callback;
            switch (what)
            {
                case 1:
                case 2:
                case 3:
                {
                    AutoChargeRunner runner = ((AutoChargeRunner.RetryListener) callback).getRunner();
                    Context context = runner.getContextRef().get();
                    if (context != null)
                    {
                        AutoChargeRunner.Companion.showErrorDialog(context, 2131755152);
                    }
                    runner.releaseLatch();
                    break;
                }
                case 4:
                case 5:
                {
                    // Code 4 never sets arg1, so it reads 0 and always takes the generic-message
                    // branch.
                    int errorNo = message.arg1;
                    AutoChargeRunner runner = ((AutoChargeRunner.RetryListener) callback).getRunner();
                    Context context = runner.getContextRef().get();
                    if (context == null)
                    {
                        runner.releaseLatch();
                        break;
                    }
                    AppPrefs prefs = AppPrefs.getInstance(context);
                    // Statuses of -100 or lower are stored and looked up through the error-info
                    // API. The request completes on this handler's thread before runner.finish.
                    // For example, status -105 is saved and looked up, while status -3 shows the
                    // generic message.
                    if (errorNo <= -100)
                    {
                        AppPrefs.PrefKey.AC_ERROR_NO.getManipulator().put(errorNo, prefs);
                        ErrorInfoHandler.TriggerType mode = ErrorInfoHandler.TriggerType.DEFAULT;
                        GetErrorInfoRequestBean bean = new GetErrorInfoRequestBean(context, errorNo);
                        ErrorInfoApi errorInfoApi = new ErrorInfoApi<>();
                        ErrorInfoHandler.handleErrorInfo(context,
                                (GetErrorInfoResultBean) new ApiRequestExecutor<>()
                                .execute(context, bean, errorInfoApi, new GetErrorInfoResultBean()), mode);
                    }
                    else
                    {
                        AutoChargeRunner.Companion.showErrorDialog(context, 2131755152);
                    }
                    runner.releaseLatch();
                    break;
                }
                case 7:
                {
                    // Completed charge: it is reported to LtvTracker, then the notification text
                    // is fetched from the server and posted.
                    AutoChargeRunner.RetryListener runnerCallback = (AutoChargeRunner.RetryListener) callback;
                    AutoChargeRunner runner = runnerCallback.getRunner();
                    Context context = runner.getContextRef().get();
                    if (context != null)
                    {
                        CardDetails cardDetails = runnerCallback.getFeliCaBean();
                        String edyId = cardDetails.edyNo;
                        AppPrefs prefs = AppPrefs.getInstance(context);
                        LtvTracker.send(context, LtvType.CHARGE, edyId, ChargeType.AUTO_CHARGE,
                                ChargeSetting.getEnum((String) AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().get(prefs)), AutoChargeSettings.INSTANCE.getAutoChargeAmount(context));
                        ApiRequestExecutor executor = new ApiRequestExecutor<>();
                        ApiRequest request = new ApiRequest();
                        request.setUrl(context.getString(2131756515));
                        // A usable response has exactly four lines: title, text, ticker and link
                        // URL. Any other shape falls back to the resource strings.
                        ApiRequestExecutor.ByteResponse result = (ApiRequestExecutor.ByteResponse) executor.execute(context, request, new ApiRequestExecutor.DefaultRequestSpec(), new ApiRequestExecutor.ByteResponse());
                        String title;
                        String text;
                        String ticker;
                        String url;
                        parse:
                        {
                            if (result.isSuccess())
                            {
                                byte[] body = result.body;
                                if (body != null)
                                {
                                    String[] lines;
                                    if (body.length != 0)
                                    {
                                        // 改行で区切り、最大4行まで取り出す
                                        ArrayList<String> list = new ArrayList<>();
                                        byte[] oneByte = new byte[1];
                                        byte[] twoBytes = new byte[2];
                                        byte[] threeBytes = new byte[3];
                                        byte[] fourBytes = new byte[4];
                                        StringBuilder builder = new StringBuilder(16);
                                        String character = "";
                                        int pos = 0;
                                        int lineCount = 0;
                                        int separatorSeen = 0;
                                        while (pos < body.length)
                                        {
                                            byte value = body[pos];
                                            if (127 >= value)
                                            {
                                                oneByte[0] = value;
                                                character = new String(oneByte);
                                                pos++;
                                            }
                                            else if (223 >= value && 192 <= value)
                                            {
                                                twoBytes[0] = value;
                                                twoBytes[1] = body[pos + 1];
                                                character = new String(twoBytes);
                                                pos += 2;
                                            }
                                            else if (239 >= value && 224 <= value)
                                            {
                                                threeBytes[0] = value;
                                                threeBytes[1] = body[pos + 1];
                                                threeBytes[2] = body[pos + 2];
                                                character = new String(threeBytes);
                                                pos += 3;
                                            }
                                            else if (255 >= value && 240 <= value)
                                            {
                                                fourBytes[0] = value;
                                                fourBytes[1] = body[pos + 1];
                                                fourBytes[2] = body[pos + 2];
                                                fourBytes[3] = body[pos + 3];
                                                character = new String(fourBytes);
                                                pos += 4;
                                            }
                                            // CR and LF both end a line. Example:
                                            // "A\r\nB\n\nC\nD\nE" gives A, B, C and D. E is
                                            // dropped because parsing stops after the fourth
                                            // break.
                                            if (!"\r".equals(character) && !"\n".equals(character))
                                            {
                                                builder.append(character);
                                                separatorSeen = 0;
                                                continue;
                                            }
                                            // 連続する改行は一つとして扱う
                                            if (separatorSeen != 0)
                                            {
                                                continue;
                                            }
                                            // A break at the very start still adds a line, so a
                                            // body that begins with a newline gets an empty title.
                                            list.add(builder.toString());
                                            builder.setLength(0);
                                            lineCount++;
                                            if (lineCount >= 4)
                                            {
                                                break;
                                            }
                                            separatorSeen = 1;
                                        }
                                        // Text after the last break becomes the final line. After
                                        // a fourth break the builder is empty, so the list never
                                        // holds more than four lines.
                                        if (builder.length() > 0)
                                        {
                                            list.add(builder.toString());
                                        }
                                        lines = list.toArray(new String[0]);
                                    }
                                    else
                                    {
                                        lines = new String[0];
                                    }
                                    // Fewer than four lines leaves all four fields null.
                                    if (lines.length >= 4)
                                    {
                                        int index = 0;
                                        while (true)
                                        {
                                            if (index < lines.length)
                                            {
                                                // Only the first non-empty line is tested, because a
                                                // line that is not HTML starts decoding without
                                                // advancing index. Upper-casing makes the match
                                                // case-insensitive, so "<!doctype html>" matches
                                                // too.
                                                String line = lines[index];
                                                if (AppUtils.isEmpty(line))
                                                {
                                                    index++;
                                                    continue;
                                                }
                                                // HTMLが返された場合は使わない
                                                if (Pattern.compile("DOCTYPE\\s*HTML")
                                                        .matcher(line.toUpperCase(Locale.JAPANESE)).find())
                                                {
                                                    // Leaving the loop skips every enclosing block and
                                                    // reaches the null assignments below.
                                                    break;
                                                }
                                            }
                                            title = null;
                                            decode:
                                            {
                                                decodeText:
                                                {
                                                    // Title, text and ticker are URL-decoded as UTF-8,
                                                    // so "+" becomes a space. For example,
                                                    // "Charge%20done+OK" becomes "Charge done OK". The
                                                    // URL line is not decoded.
                                                    try
                                                    {
                                                        title = URLDecoder.decode(lines[0], "UTF-8");
                                                        text = URLDecoder.decode(lines[1], "UTF-8");
                                                    }
                                                    catch (UnsupportedEncodingException e)
                                                    {
                                                        text = null;
                                                        break decodeText;
                                                    }
                                                    try
                                                    {
                                                        ticker = URLDecoder.decode(lines[2], "UTF-8");
                                                        break decode;
                                                    }
                                                    catch (UnsupportedEncodingException e) {}
                                                }
                                                ticker = null;
                                            }
                                            // "$<EDYID>$" in the link is replaced with the card's
                                            // edyId.
                                            url = lines[3].replace("$<EDYID>$", cardDetails.edyNo);
                                            break parse;
                                        }
                                    }
                                }
                            }
                            url = null;
                            title = null;
                            ticker = null;
                            text = null;
                        }
                        // A completed charge resets the auto-charge settings and clears
                        // AC_PREPARE_ERROR before notifying.
                        AutoChargeSettings.INSTANCE.clearAutoChargeError(context);
                        AppPrefs.PrefKey prepareError = AppPrefs.PrefKey.AC_PREPARE_ERROR;
                        String linkUrl = null;
                        prepareError.setValue(context, null);
                        // The resource strings, and no link, are used only when all four fields
                        // are empty. A single non-empty field keeps the server values, even if the
                        // others are null.
                        if (AppUtils.isEmpty(title) && AppUtils.isEmpty(text) && AppUtils.isEmpty(ticker) && AppUtils.isEmpty(url))
                        {
                            text = context.getString(2131755189);
                            title = context.getString(2131755258);
                            ticker = title;
                        }
                        else
                        {
                            linkUrl = url;
                        }
                        NotificationHelper.NotificationRequest params = new NotificationHelper.NotificationRequest();
                        params.context = context;
                        params.title = title;
                        params.message = text;
                        params.tickerText = ticker;
                        params.iconResId = 2131231121;
                        params.type = 1;
                        params.url = linkUrl;
                        NotificationHelper.showNotification(params);
                    }
                    runner.releaseLatch();
                    break;
                }
                case 8:
                {
                    // FSC起動済みのため終了処理は行わない
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Turns FelicaConnector callbacks into messages, so they are handled on the worker looper in
     * order with the FSC callbacks.
     */
    public static final class FelicaCallbackHandler extends Handler implements FelicaConnector.ConnectorCallback
    {
        public final EdyFelicaManager owner;

        public FelicaCallbackHandler(EdyFelicaManager manager, Looper looper)
        {
            super(looper);
            this.owner = manager;
        }
        
        @Override
        public final void onConnectFailed()
        {
            sendEmptyMessage(3);
        }
        
        @Override
        public final void onConnected()
        {
            sendEmptyMessage(1);
        }
        
        @Override
        public final void onFelicaReady(Felica felica)
        {
            Message message = Message.obtain();
            message.obj = felica;
            message.what = 2;
            sendMessage(message);
        }
        
        @Override
        public final void handleMessage(Message message)
        {
            int what = message.what;
            EdyFelicaManager manager = this.owner;
            switch (what)
            {
                default:
                    break;
                    
                case 3:
                case 1:
                    if (manager != null)
                    {
                        manager.chargeHandler.postEmptyMessage(1);
                        break;
                    }
                    ExclusiveLock.release();
                    break;
                case 2:
                    if (manager != null)
                    {
                        // The Felica is stored before the signal, so ActivationHandler sees it
                        // once the count reaches 2.
                        manager.felica = ((Felica)message.obj);
                        manager.fscHandler.sendEmptyMessage(1);
                        break;
                    }
                    
                // Reached only when owner is null. No pass can continue, so the lock is released.
                ExclusiveLock.release();
            }
        }
    }   
        

    /**
     * Does the same for the FSC binding. Both callback handlers share the worker looper, so fsc
     * and felica are set on one thread.
     */
    public static final class FscCallbackHandler extends Handler implements FscServiceConnection.BindCallback
    {
        public final EdyFelicaManager owner;

        public FscCallbackHandler(EdyFelicaManager manager, Looper looper)
        {
            super(looper);
            this.owner = manager;
        }

        @Override
        public final void onBindFailed()
        {
            sendEmptyMessage(3);            
        }

        @Override
        public final void onStarted()
        {
            sendEmptyMessage(1);
        }

        @Override
        public final void onFscReady(FSC fsc)
        {
            Message message = Message.obtain();
            message.obj = fsc;
            message.what = 2;
            sendMessage(message);
        }

        @Override
        public final void handleMessage(Message message)
        {
            int what = message.what;
            EdyFelicaManager manager = this.owner;
            switch (what)
            {
            default:
                break;
            case 3:
            case 1:
                if (manager != null)
                {
                    manager.chargeHandler.postEmptyMessage(1);
                }
                else
                {
                    ExclusiveLock.release();
                }
                break;
            case 2:    /* objのFSCを保持して、fscHandlerの処理へ */
                if (manager != null)
                {
                    // As with Felica, fsc is stored before the activation signal.
                    manager.fsc = ((FSC)message.obj);
                    manager.fscHandler.sendEmptyMessage(1);
                }
                else
                {
                    ExclusiveLock.release();
                }
                break;
            }
        }
    }


    /**
     * Activates Felica once both fsc and felica are set. Failures are posted as code 2, which ends
     * the pass.
     */
    public static final class ActivationHandler extends Handler
    {
        public final EdyFelicaManager owner;

        public ActivationHandler(EdyFelicaManager manager, Looper looper)
        {
            super(looper);
            this.owner = manager;
        }

        @Override
        public final void handleMessage(Message message)
        {
            Context context = this.owner.contextRef.get();
            // When the context has been collected, the signal is dropped without being counted.
            if (context == null) return;

            // FSCとFelicaの両方が揃ってからactivateする
            if (message.what == 1 && this.owner.activationCount.incrementAndGet() >= 2)
            {
                // The activation result arrives at FelicaActivationListener. Exceptions thrown here
                // become code 2 on chargeHandler.
                try
                {
                    this.owner.felica.activateFelica(FelicaEdyReader.STRING_TABLE, new FelicaActivationListener(this.owner));
                }
                catch (FelicaException felicaException)
                {
                    felicaException.getID();
                    felicaException.getType();
                    Message errorMessage = Message.obtain();
                    errorMessage.what = 2;
                    TransactionState.StateHolder builder = new TransactionState.StateHolder();
                    FelicaEdyReader.mapFelicaError(builder, FelicaCommand.START_FSC, felicaException);
                    errorMessage.obj = FelicaEdyReader.normalizeResult(context, builder.value);
                    this.owner.chargeHandler.postMessage(errorMessage);
                }
                catch (Exception exception)
                {
                    Message errorMessage = Message.obtain();
                    errorMessage.what = 2;
                    TransactionState errorState = new TransactionState();
                    errorState.state = ResultState.ERROR;
                    errorState.additionalInfo = FelicaError.UNKNOWN_ERROR;
                    errorState.position = FelicaCommand.START_FSC;
                    errorState.reference = exception.getMessage();
                    errorMessage.obj = FelicaEdyReader.normalizeResult(context, errorState);
                    this.owner.chargeHandler.postMessage(errorMessage);
                }        
            }           
        }
    }
    
    /**
     * Receives the result of the FSC session. Felica is closed first on every outcome.
     */
    public static final class FscEventListener implements FSCEventListener
    {
        public final EdyFelicaManager owner;

        public FscEventListener(EdyFelicaManager manager)
        {
            this.owner =  manager;
        }

        @Override
        public final void errorOccurred(int errorId, String errorType)
        {
            closeFelica(this.owner);
            Message message = Message.obtain();
            // No status is put into arg1 here, so code 4 always shows the generic message.
            message.what = 4;
            TransactionState errorState = new TransactionState();
            errorState.state = ResultState.ERROR;
            // Example: errorId 12 with type "T" gives "id : 12, type : T".
            errorState.reference = String.format(Locale.getDefault(), "id : %d, type : %s", new Object[]{Integer.valueOf(errorId), errorType});
            message.obj = errorState;
            this.owner.chargeHandler.postMessage(message);
        }

        @Override
        public final void finished(int status)
        {
            closeFelica(this.owner);
            // Status 0 is success and goes out as code 7. Any other status goes out as code 5 with
            // the status in arg1.
            if (status == 0)
            {
                Message doneMessage = Message.obtain();
                doneMessage.what = 7;
                this.owner.chargeHandler.postMessage(doneMessage);
                return;
            }
            Message errorMessage = Message.obtain();
            errorMessage.what = 5;
            TransactionState errorState = new TransactionState();
            errorState.state = ResultState.ERROR;
            errorState.reference = String.format(Locale.getDefault(), "Status : %d", new Object[]{Integer.valueOf(status)});
            errorMessage.obj = errorState;
            errorMessage.arg1 = status;
            this.owner.chargeHandler.postMessage(errorMessage);
        }

        @Override
        public final byte[] operationRequested(int operation, String tableName, byte[] data)
                throws Exception
        {
            return null;
        }
    }    
    
    /**
     * Receives the result of activateFelica. On success it opens Felica and starts FSC with it.
     */
    public static final class FelicaActivationListener implements FelicaEventListener
    {    
        public final EdyFelicaManager owner;

        public FelicaActivationListener(EdyFelicaManager manager)
        {
            this.owner = manager;
        }

        @Override
        public final void errorOccurred(int errorId, String errorType,    AppInfo appInfo)
        {
            Message message = Message.obtain();
            message.what = 2;
            TransactionState transactionState = new TransactionState();
            transactionState.state = ResultState.ERROR;
            transactionState.reference = String.format(Locale.getDefault(), "id : %d, type : %s", new Object[] { Integer.valueOf(errorId), errorType });
            message.obj = transactionState;
            closeFelica(this.owner);
            this.owner.chargeHandler.postMessage(message);
        }

        @Override
        public final void finished()
        {
            Context context = this.owner.contextRef.get();
            // Without a context FSC is not started. Felica is closed and nothing is posted to
            // chargeHandler.
            if (context == null)
            {
                EdyFelicaManager.closeFelica(this.owner);
                return;
            }
            try
            {
                // fsc start
                DeviceList deviceList = new DeviceList();
                
                Felica felica = this.owner.felica;
                FSC fsc = this.owner.fsc;
                // Felica is opened and selected before FSC receives it.
                felica.open();
                felica.select(65024);
                fsc.setDeviceList(deviceList);
                fsc.setFelica(felica);
                fsc.setFSCEventListener(new FscEventListener(this.owner));
                
                // appId is passed unchanged, so it must be assigned before the pass reaches this
                // point.
                fsc.start(this.owner.appId);
                
                Message message = Message.obtain();
                // Code 8 keeps the lock held while FSC runs. FscEventListener posts the final
                // result.
                message.what = 8;
                this.owner.chargeHandler.postMessage(message);
                
            }
            catch (FelicaException felicaException)
            {
                felicaException.getID();
                felicaException.getType();
                Message errorMessage = Message.obtain();
                errorMessage.what = 3;
                TransactionState.StateHolder builder = new TransactionState.StateHolder();
                FelicaEdyReader.mapFelicaError(builder, FelicaCommand.START_FSC, felicaException);
                errorMessage.obj = FelicaEdyReader.normalizeResult(context, builder.value);
                closeFelica(this.owner);
                this.owner.chargeHandler.postMessage(errorMessage);
            }
            catch (Exception exception)
            {
                Message errorMessage = Message.obtain();
                errorMessage.what = 3;
                TransactionState errorState = new TransactionState();
                errorState.state = ResultState.ERROR;
                errorState.additionalInfo = FelicaError.UNKNOWN_ERROR;
                errorState.position = FelicaCommand.START_FSC;
                errorState.reference = exception.getMessage();
                errorMessage.obj = FelicaEdyReader.normalizeResult(context, errorState);
                closeFelica(this.owner);
                this.owner.chargeHandler.postMessage(errorMessage);
            }
        }
    }

    /* *********静的メソッド*******  */

    public static void closeFelica(EdyFelicaManager manager)
    {
        // Closes, then inactivates. Every exception is swallowed, so it can run on any error path,
        // even before felica was set, since a NullPointerException is caught too.
        try
        {
            Felica felica = manager.felica;
            felica.close();
            felica.inactivateFelica();
        }
        catch (FelicaException felicaException)
        {
            felicaException.getID();
            felicaException.getType();
        }
        catch (Exception exception) {}
    }
} // end of class
