/*
 * Handles the confirm button of the point switching confirm screen: a click that passes the
 * double-tap check starts an asynchronous point change request built from the screen's model.
 * onClick records the invocation, then reads and updates DoubleTapAspect.lastClickTime before
 * calling requestPointChange. That static field is also read and written by other click listeners,
 * so quick clicks across screens affect each other. The request reports to a
 * PointSwitchingConfirm.PointChangeCallback, which shows progress and opens the completion screen
 * on success.
 */
package jp.belvevio.edyapp.android.view.point;

import app.charge.ViewHelpers;

import point.model.PointConfirmHolder;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import app.autocharge3.SdkInitializer;

import app.aspect.DoubleTapAspect;

import app.crash.ErrorReporter;

import edy.net.request.ApiAsyncTask;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointChangeIndirectPointRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointChangeIndirectPointResultBean;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ConfirmClickListener implements View.OnClickListener {
    
    /**
     * Activity whose model supplies the request fields and whose lifecycle the callbacks check.
     */
    public final PointSwitchingConfirm confirm;
    
    public ConfirmClickListener(PointSwitchingConfirm confirmActivity) {
        confirm = confirmActivity;
    }
    
    /**
     * Built once when the class loads and passed with every click to SdkInitializer.initialize.
     */
    public static final Invocation.InvocationTarget onClickJoinPoint;
    static {
        SignatureFactory factory = new SignatureFactory(ConfirmClickListener.class, "PointSwitchingConfirm.java");
        onClickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.point.PointSwitchingConfirm$1", "android.view.View", "v", "void"));
    }
    
    @Override
    public final void onClick(View v) {
        // Runs before the try, so a Throwable thrown here does not reach ErrorReporter.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, v));
        try {
            // Double Tap Detector
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                requestPointChange(this);
            }
            // Double Tapを疑われた場合
            else {
                // 時刻の巻き戻りを疑う
                long now = System.currentTimeMillis();
                // When the clock has gone back, the stored time is moved 500 ms behind now so
                // later clicks are not measured against the future; for example, stored 10000 and
                // now 9000 leave 8500 stored.
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable error) {
            // Reports any Throwable from the check or the request setup instead of letting it
            // escape the click handler.
            ErrorReporter.getInstance().report(error);
        }
    }
    
    public static final void requestPointChange(ConfirmClickListener listener) {
        PointSwitchingConfirm confirm = listener.confirm;
        // A null detail makes the field reads below throw NullPointerException, which onClick
        // reports.
        PointConfirmHolder.PointConfirmInfo information = confirm.model.detail;
        ApiAsyncTask.ApiAsyncTaskCallbacks callbacks = new PointSwitchingConfirm.PointChangeCallback(confirm);
        Context appContext = confirm.getApplicationContext();
        
        String serial = information.code;
        String body = information.label;
        String appVersion = information.first;
        
        // The constructor takes label, then code, then first, in that order, so swapping arguments
        // sends the wrong fields.
        PointChangeIndirectPointRequestBean pointChangeIndirectPointRequestBean = new PointChangeIndirectPointRequestBean(appContext, body, serial, appVersion);
        PointChangeIndirectPointResultBean pointChangeIndirectPointResultBean = new PointChangeIndirectPointResultBean();
        
        ApiAsyncTask asyncTask = new ApiAsyncTask<>(appContext, pointChangeIndirectPointRequestBean, new ApiTransformer(), pointChangeIndirectPointResultBean, callbacks);
        
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
