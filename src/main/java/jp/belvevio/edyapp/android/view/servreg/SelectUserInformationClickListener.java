/*
 * Handles a tap on the user-information selection screen by sending a member service condition
 * request for the card in the transition parameter, after the shared DoubleTapAspect click-stamp
 * check. The request goes through MemberServiceRequests.memberServiceCondition with the
 * application context, a ConditionCallback bound to the activity, and the parameter's accountId,
 * memberNo, timestamp and flag. The invocation for SdkInitializer is built from a static join
 * point that describes SelectUserInformation$1. Any Throwable raised inside the try is reported to
 * ErrorReporter.
 */
package jp.belvevio.edyapp.android.view.servreg;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.autocharge3.SdkInitializer;
import app.edy.request.MemberServiceRequests;
import model.UserInformationModel;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.view.View;

public final class SelectUserInformationClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget clickJoinPoint;
    public final SelectUserInformation activity;
    /**
     * The same transition parameter type that MemberInfoClickListener takes; each field read on
     * click is taken as it is at tap time.
     */
    public final UserInformationModel.UserInformationData transitionParameter;

    static {
        SignatureFactory factory = new SignatureFactory(SelectUserInformationClickListener.class, "SelectUserInformation.java");
        clickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.SelectUserInformation$1", "android.view.View", "v", "void"));
    }

    public SelectUserInformationClickListener(SelectUserInformation activity, UserInformationModel.UserInformationData transitionParameter) {
        this.activity = activity;
        this.transitionParameter = transitionParameter;
    }

    @Override
    public final void onClick(View v) {
        // Read before the SdkInitializer call and used for both the context and the callback
        // below.
        SelectUserInformation activity = this.activity;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickJoinPoint, this, this, v));
        try {
            // Ignore rapid repeated clicks; reset the stamp if the clock went backwards.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // Only the condition request is started here; what follows depends on
                // ConditionCallback.
                MemberServiceRequests.memberServiceCondition(activity.getApplicationContext(), new SelectUserInformation.ConditionCallback(activity), this.transitionParameter.accountId, this.transitionParameter.memberNo, this.transitionParameter.timestamp, this.transitionParameter.flag);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // For example, a stamp of 10,000 with a clock now reading 4,000 becomes 3,500,
                    // so the stamp no longer lies in the future.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable th) {
            // The exception is swallowed after reporting, so no request is sent.
            ErrorReporter.getInstance().report(th);
        }
    }
}
