/*
 * Click handler for the receipt sign-in screen's send button. After a throttle check on the shared
 * ClickTimer timestamp, it copies the typed phone number and password into the activity's
 * ReceiptAuthModel. It then builds a ReceiptAuthRequestBean from those values and the transition
 * parameters and runs it as an ApiAsyncTask, whose start, success and failure go to
 * ServiceReceiptAuth.ReceiptAuthRequestCallback.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.AsyncTask;
import android.view.View;

import edy.net.request.ApiAsyncTask;

import click.ClickTimer;

import app.crash.ErrorReporter;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ReceiptAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ReceiptAuthResultBean;

import migration.ReceiptAuthModel;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

import util.ClickGuard;

/**
 * リクエストを送信
 */
public final class SendAuthClickListener implements View.OnClickListener {
    /**
     * Call descriptor for onClick, built once at class load and handed to ClickAdvice on each tap.
     */
    public static Invocation.InvocationTarget tracePoint;

    /**
     * Held strongly for as long as the listener lives, while the request callback created below
     * holds the activity only weakly.
     */
    public final ServiceReceiptAuth activity;
    
    //@formatter:off
    //CHECKSTYLE:OFF
    static {
        SignatureFactory factory = new SignatureFactory(SendAuthClickListener.class, "ServiceReceiptAuth.java");
        tracePoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.ServiceReceiptAuth$1", "android.view.View", "v", "void"), 196);
    }
    //CHECKSTYLE:ON
    //@formatter:on

    public SendAuthClickListener(ServiceReceiptAuth activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(tracePoint, this, this, v));
        try {
            if (ClickGuard.isAllowed(ClickTimer.lastClickTime)) {
                ClickTimer.lastClickTime = System.currentTimeMillis();
                sendAuthRequest(this);
            } else {
                // Same rejected-tap handling as the other guarded listeners: a stored time later
                // than now is moved to 500 ms before now.
                long now = System.currentTimeMillis();
                if (now < ClickTimer.lastClickTime) {
                    ClickTimer.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
    
    public static final void sendAuthRequest(SendAuthClickListener self) {
        // Must run first so that model.telNumber and model.password hold the current field text
        // rather than the values from the last save.
        self.activity.saveInputs();

        // instanceState復帰用のfieldのみを使用する
        ReceiptAuthModel.Params paramsForSend = self.activity.model.params;

        // The callback keeps only a weak reference, so results that arrive after the activity is
        // gone are dropped.
        ServiceReceiptAuth.ReceiptAuthRequestCallback callback = new ServiceReceiptAuth.ReceiptAuthRequestCallback(
                self.activity);

        ReceiptAuthRequestBean requestBean = new ReceiptAuthRequestBean(self.activity,
                paramsForSend.accountName, paramsForSend.accountId,
                self.activity.model.telNumber, self.activity.model.password,
                paramsForSend.balance);
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor; the empty Void array means the task takes no
        // arguments.
        new ApiAsyncTask<>(self.activity, requestBean, new ApiTransformer<>(),
                new ReceiptAuthResultBean(), callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }


}
