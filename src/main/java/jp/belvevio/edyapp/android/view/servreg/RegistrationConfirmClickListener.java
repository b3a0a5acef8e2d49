/*
 * Handles the confirm tap on the user-information registration confirm screen by sending an
 * asynchronous member modify request built from the screen's model. requestModify reads the two
 * codes, the registration form and the new value from the model, then hands the request bean, an
 * ApiTransformer, an empty result bean and a ModifyCallback bound to the screen to an ApiAsyncTask
 * on the thread pool. onClick calls it only when the shared DoubleTapAspect stamp allows, and
 * reports any Throwable to ErrorReporter.
 */
package jp.belvevio.edyapp.android.view.servreg;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.autocharge3.SdkInitializer;
import model.RegistrationConfirmModel;
import registration2.RegistrationForm;
import edy.net.request.ApiAsyncTask;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceModifyRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceModifyResultBean;

public final class RegistrationConfirmClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget clickJoinPoint;
    public final UserInformationRegistrationConfirm screen;

    static {
        SignatureFactory factory = new SignatureFactory(RegistrationConfirmClickListener.class, "UserInformationRegistrationConfirm.java");
        clickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationConfirm$1", "android.view.View", "v", "void"));
    }

    public RegistrationConfirmClickListener(UserInformationRegistrationConfirm screen) {
        this.screen = screen;
    }

    /**
     * The model's data, credit and modify parts are all read from the screen before any check
     * runs.
     */
    public static final void requestModify(RegistrationConfirmClickListener listener) {
        UserInformationRegistrationConfirm activity = listener.screen;
        RegistrationConfirmModel model = activity.model;
        RegistrationConfirmModel.RegistrationConfirmData data = model.data;
        RegistrationConfirmModel.CreditParams pending = model.credit;
        RegistrationConfirmModel.ModifyParams info = model.modify;
        // primaryCode is used as the Edy number and secondaryCode as the member number; the
        // constructor below takes the member number first.
        String edyNo = data.primaryCode;
        String memberNo = data.secondaryCode;
        RegistrationForm form = data.form;
        boolean flag = data.readOnly;
        // The exception thrown here reaches the catch in onClick, which reports it, so no request
        // is sent when readOnly is true.
        if (flag) {
            // This path always fails with a NullPointerException.
            throw null;
        }
        Context appContext = activity.getApplicationContext();
        UserInformationRegistrationConfirm.ModifyCallback callback = new UserInformationRegistrationConfirm.ModifyCallback(activity);
        String valueAfter = info.value;
        // flag is always false here because the true case threw above; the new value from the
        // modify parameters is passed after a null argument, and an empty string comes last.
        MemberServiceModifyRequestBeanNew tmpObj = new MemberServiceModifyRequestBeanNew(appContext, memberNo, edyNo, true, form, flag, null, valueAfter, "");
        MemberServiceModifyResultBean resultObj = new MemberServiceModifyResultBean();
        // The call returns at once; ModifyCallback receives the result once the task finishes.
        new ApiAsyncTask(appContext, tmpObj, new ApiTransformer(), resultObj, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickJoinPoint, this, this, v));
        try {
            // Ignore rapid repeated clicks; reset the stamp if the clock went backwards.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                requestModify(this);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // For example, a stamp of 10,000 with a clock now reading 4,000 becomes 3,500.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
