/*
 * Click handler for the register-later button. After the shared tap throttle it shows a progress
 * dialog with a NetworkProgressListener and asks ChargeInfoLoader for all charge information for
 * the start parameter. The loader's request is handed back to the activity through
 * CreditCardRegistrationInput.ChargeInfoCallback. Tracking runs in finally, and any Throwable is
 * reported instead of propagating.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.view.View;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.android.common.aspect.ClickThrottleAspect;
import jp.belvevio.edyapp.android.common.network.task.NetworkProgressListener;
import util.ClickGuard;
import app.crashlytics.aspect.CrashlyticsAspect;
import jp.belvevio.edyapp.android.logic.autocharge.AutoChargeUtils;
import payment.model.ChargeSetting;
import jp.belvevio.edyapp.android.logic.chargeinfo.ChargeInfoLoader;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * あとで登録するボタンタップ時のイベント.
 */
class CreditCardRegistrationInputLaterListener implements View.OnClickListener {
    private static Annotation onClickAnnotation;
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    /**
     * The activity passed in from its onCreate, held strongly.
     */
    final CreditCardRegistrationInput owner;

    static {
        Factory factory = new Factory("CreditCardRegistrationInput.java", CreditCardRegistrationInputLaterListener.class);
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInputLaterListener",
                        "android.view.View", "v", "", "void"), 507);
    }

    CreditCardRegistrationInputLaterListener(final CreditCardRegistrationInput target) {
        owner = target;
    }

    @SiteCatalyst(pageName = "[Nok_app]user_registration:input_creditinfo",
            channel = "user_registration", linkName = "userragistration_later")
    @Override
    public void onClick(final View view) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, view);
        ClickThrottleAspect clickThrottleAspect = ClickThrottleAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 短時間の連続タップを抑止する
            if (ClickGuard.hasElapsed(clickThrottleAspect.getLastClickTime())) {
                // The tap time is stamped before the progress dialog and the load start, so
                // repeated taps in that window are throttled.
                clickThrottleAspect.setLastClickTime(System.currentTimeMillis());
                CrashlyticsAspect.aspectOf().logClick(proceedingJoinPoint);
                try {
                    CreditCardRegistrationInput target = owner;
                    // The progress dialog is shown before the load starts, so it is already up
                    // when the loader's request begins.
                    AutoChargeUtils.showProgress(target, new NetworkProgressListener());
                    // ChargeSetting.ALL_CHARGE_INFO asks for the full charge information. The
                    // callback records the resulting request on the activity through
                    // setNetworkRequest.
                    ChargeInfoLoader.load(target, owner.registrationState.parameter,
                            ChargeSetting.ALL_CHARGE_INFO, new CreditCardRegistrationInput.ChargeInfoCallback(target), true);
                } finally {
                    SiteCatalystAspect siteCatalystAspect = SiteCatalystAspect.aspectOf();
                    Annotation annotation = onClickAnnotation;
                    if (annotation == null) {
                        annotation = CreditCardRegistrationInputLaterListener.class.getDeclaredMethod("onClick", View.class)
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
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
