/*
 * Click handler for the delete-card button. After the shared tap throttle it sends a card update
 * through CreditCardRegistrar with an empty CreditInfo and the start parameter's ids and token.
 * Progress, errors and the completion screen are left to
 * CreditCardRegistrationInput.ModifyCreditCallback. A tracking action is recorded in finally
 * whether or not the send throws, and any Throwable is reported instead of propagating.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.view.View;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.android.common.api.member.CreditCardRegistrar;
import jp.belvevio.edyapp.android.common.aspect.ClickThrottleAspect;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceRegistRequestBean;
import util.ClickGuard;
import app.crashlytics.aspect.CrashlyticsAspect;
import jp.belvevio.edyapp.android.model.servreg.CreditCardRegistrationState;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * クレジットカード情報削除ボタンタップ時のイベント.
 */
class CreditCardRegistrationInputDeleteCardListener implements View.OnClickListener {
    private static Annotation onClickAnnotation;
    /**
     * Built once in the static block and wrapped into a JoinPoint on each click for the logging,
     * throttle and tracking aspects.
     */
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    /**
     * The activity passed in from its onCreate, held strongly for the listener's lifetime.
     */
    final CreditCardRegistrationInput owner;

    static {
        Factory factory = new Factory("CreditCardRegistrationInput.java", CreditCardRegistrationInputDeleteCardListener.class);
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInputDeleteCardListener",
                        "android.view.View", "v", "", "void"), 523);
    }

    CreditCardRegistrationInputDeleteCardListener(final CreditCardRegistrationInput target) {
        owner = target;
    }

    @SiteCatalyst(pageName = "[Nok_app]user_registration:input_creditinfo",
            channel = "user_registration", linkName = "userragistration_delete_credit")
    @Override
    public void onClick(final View view) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, view);
        ClickThrottleAspect clickThrottleAspect = ClickThrottleAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 短時間の連続タップを抑止する
            if (ClickGuard.hasElapsed(clickThrottleAspect.getLastClickTime())) {
                // The tap time is stamped before the request is sent, so a second tap while this
                // one is handled falls into the throttled branch.
                clickThrottleAspect.setLastClickTime(System.currentTimeMillis());
                CrashlyticsAspect.aspectOf().logClick(proceedingJoinPoint);
                try {
                    CreditCardRegistrationInput target = owner;
                    // Reads the start parameter; a missing state throws here, and the outer catch
                    // reports it.
                    CreditCardRegistrationState.RegistrationParameter parameter = owner.registrationState.parameter;
                    // All four card fields are empty in the CreditInfo that is sent.
                    MemberServiceRegistRequestBean.CreditInfo defaultCrinfo =
                            new MemberServiceRegistRequestBean.CreditInfo("", "", "", "");

                    // The request uses the application context, while the callback reaches the
                    // activity only through its weak reference.
                    CreditCardRegistrar.send(target.getApplicationContext(),
                            new CreditCardRegistrationInput.ModifyCreditCallback(target), parameter.getUserId(),
                            parameter.memberId, false, null, true, defaultCrinfo,
                            parameter.creditAuthToken);
                } finally {
                    SiteCatalystAspect siteCatalystAspect = SiteCatalystAspect.aspectOf();
                    Annotation annotation = onClickAnnotation;
                    if (annotation == null) {
                        annotation = CreditCardRegistrationInputDeleteCardListener.class.getDeclaredMethod("onClick", View.class)
                                .getAnnotation(SiteCatalyst.class);
                        onClickAnnotation = annotation;
                    }
                    siteCatalystAspect.trackAction(proceedingJoinPoint, (SiteCatalyst) annotation);
                }
            } else {
                // If the clock now reads earlier than the stored time, the stored time moves to
                // 500 ms before now, so it is no longer in the future.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < clickThrottleAspect.getLastClickTime()) {
                    clickThrottleAspect.setLastClickTime(currentTimeMillis - 500L);
                }
            }
        } catch (Throwable e) {
            // Failures in the send or in the reflective annotation lookup end up here instead of
            // leaving the click handler.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
