/*
 * Click handler for the button that continues with user information only. After the shared tap
 * throttle it calls CreditCardRegistrationInput.startUserInformationConfirm, which opens the
 * user-information confirm screen with registration false and no card data. A tracking action is
 * then recorded in finally, whether or not the call throws.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.view.View;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.android.common.aspect.ClickThrottleAspect;
import util.ClickGuard;
import app.crashlytics.aspect.CrashlyticsAspect;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 利用者情報だけを登録して続けるボタンタップ時のイベント.
 */
class CreditCardRegistrationInputUserInfoOnlyListener implements View.OnClickListener {
    private static Annotation onClickAnnotation;
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    /**
     * The activity passed in from its onCreate. Its registrationState.parameter supplies the
     * values for the confirm screen.
     */
    final CreditCardRegistrationInput owner;

    static {
        Factory factory = new Factory("CreditCardRegistrationInput.java", CreditCardRegistrationInputUserInfoOnlyListener.class);
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInputUserInfoOnlyListener",
                        "android.view.View", "v", "", "void"), 497);
    }

    CreditCardRegistrationInputUserInfoOnlyListener(final CreditCardRegistrationInput target) {
        owner = target;
    }

    @SiteCatalyst(pageName = "[Nok_app]user_registration:input_creditinfo",
            channel = "user_registration", linkName = "userragistration_only_userinfo")
    @Override
    public void onClick(final View view) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, view);
        ClickThrottleAspect clickThrottleAspect = ClickThrottleAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 短時間の連続タップを抑止する
            if (ClickGuard.hasElapsed(clickThrottleAspect.getLastClickTime())) {
                // The tap time is stamped before the screen change, so a second tap while the next
                // screen starts is throttled.
                clickThrottleAspect.setLastClickTime(System.currentTimeMillis());
                CrashlyticsAspect.aspectOf().logClick(proceedingJoinPoint);
                try {
                    CreditCardRegistrationInput.startUserInformationConfirm(owner);
                } finally {
                    SiteCatalystAspect siteCatalystAspect = SiteCatalystAspect.aspectOf();
                    Annotation annotation = onClickAnnotation;
                    if (annotation == null) {
                        annotation = CreditCardRegistrationInputUserInfoOnlyListener.class.getDeclaredMethod("onClick", View.class)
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
            // Failures in starting the next screen or in the reflective lookup are reported
            // instead of leaving the click handler.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
