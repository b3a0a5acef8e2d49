/*
 * Handles a tap on the member-info control of the user-information selection screen by starting an
 * asynchronous get-member-info API call for the card held in the transition parameter. onClick
 * first hands an invocation built from the static join point to SdkInitializer, then checks and
 * updates the static click stamp in DoubleTapAspect, which the other click listeners in this
 * package also read and write. Only a tap that passes that check calls requestMemberInfo, which
 * returns at once while MemberInfoCallback receives the parsed result. Any Throwable inside the
 * try is reported to ErrorReporter and goes no further.
 */
package jp.belvevio.edyapp.android.view.servreg;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.autocharge3.SdkInitializer;
import model.UserInformationModel;
import edy.net.request.ApiAsyncTask;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceGetMemberInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceGetMemberInfoResultBean;

public final class MemberInfoClickListener implements View.OnClickListener {
    /**
     * Built once in the static initializer and passed to SdkInitializer on every click together
     * with this listener and the tapped view.
     */
    public static final Invocation.InvocationTarget clickJoinPoint;
    public final SelectUserInformation activity;
    public final UserInformationModel.UserInformationData transitionParameter;

    static {
        SignatureFactory factory = new SignatureFactory(MemberInfoClickListener.class, "SelectUserInformation.java");
        // The parsed strings describe the onClick method of SelectUserInformation$2: its
        // modifiers, name, declaring type, parameter type, parameter name and return type.
        clickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.SelectUserInformation$2", "android.view.View", "v", "void"));
    }

    public MemberInfoClickListener(SelectUserInformation activity, UserInformationModel.UserInformationData transitionParameter) {
        this.activity = activity;
        this.transitionParameter = transitionParameter;
    }

    /**
     * Builds the get-member-info request from the card's IDm and number and the auth token. MemberInfoCallback,
     * bound to the activity, receives the result.
     */
    public static final void requestMemberInfo(MemberInfoClickListener listener) {
        // The request bean and the task get the application context; only the callback holds the
        // activity.
        Context applicationContext = listener.activity.getApplicationContext();
        SelectUserInformation.MemberInfoCallback memberInfoCallback = new SelectUserInformation.MemberInfoCallback(listener.activity);
        String password = listener.transitionParameter.memberNo;
        MemberServiceGetMemberInfoRequestBean mSGMIReq = new MemberServiceGetMemberInfoRequestBean(applicationContext, listener.transitionParameter.accountId, password, listener.transitionParameter.authKey);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them on the serial default executor.
        new ApiAsyncTask(applicationContext, mSGMIReq, new ApiTransformer(), new MemberServiceGetMemberInfoResultBean(), memberInfoCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public final void onClick(View v) {
        // This call sits outside the try, so a failure here is not caught and reported by the
        // handler below.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickJoinPoint, this, this, v));
        try {
            // Ignore rapid repeated clicks; reset the stamp if the clock went backwards.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The stamp is written before the request starts, so a second tap arriving while
                // the request is in flight is checked against this time.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                requestMemberInfo(this);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // The stamp is moved to 500 ms before now so it no longer lies in the future;
                    // for example, a stamp of 10,000 with a clock now reading 4,000 becomes 3,500.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable th) {
            // The Throwable is swallowed after reporting, so a failed tap leaves the screen as it
            // was.
            ErrorReporter.getInstance().report(th);
        }
    }
}
