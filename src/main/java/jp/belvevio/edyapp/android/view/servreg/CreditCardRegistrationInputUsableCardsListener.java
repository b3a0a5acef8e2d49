/*
 * Opens the usable-cards terms page, taken from the UrlTermsTargetCard string resource, through
 * UrlLauncher with a dialog and no callback. The tap throttle is shared with the other listeners,
 * and unlike them this one records no tracking action.
 */
package jp.belvevio.edyapp.android.view.servreg;

import androidx.fragment.app.FragmentActivity;
import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.aspect.ClickThrottleAspect;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogCallback;
import util.ClickGuard;
import app.charge.UrlLauncher;
import app.crashlytics.aspect.CrashlyticsAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 外部ＷＥＢボタンのイベント.
 */
class CreditCardRegistrationInputUsableCardsListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    /**
     * The activity passed in from its onCreate; it supplies both the string resource and the host
     * for the dialog.
     */
    final CreditCardRegistrationInput owner;

    static {
        Factory factory = new Factory("CreditCardRegistrationInput.java", CreditCardRegistrationInputUsableCardsListener.class);
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInputUsableCardsListener",
                        "android.view.View", "v", "", "void"), 541);
    }

    CreditCardRegistrationInputUsableCardsListener(final CreditCardRegistrationInput target) {
        owner = target;
    }

    @Override
    public void onClick(final View view) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, view);
        ClickThrottleAspect clickThrottleAspect = ClickThrottleAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 短時間の連続タップを抑止する
            if (ClickGuard.hasElapsed(clickThrottleAspect.getLastClickTime())) {
                // The tap time is stamped before the URL launch, so a second tap meanwhile is
                // throttled.
                clickThrottleAspect.setLastClickTime(System.currentTimeMillis());
                CrashlyticsAspect.aspectOf().logClick(proceedingJoinPoint);
                UrlLauncher.openUrlWithDialog((FragmentActivity) owner, owner.getString(R.string.UrlTermsTargetCard),
                        (DialogCallback) null);
            } else {
                // If the clock now reads earlier than the stored time, the stored time moves to
                // 500 ms before now, so it is no longer in the future.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < clickThrottleAspect.getLastClickTime()) {
                    clickThrottleAspect.setLastClickTime(currentTimeMillis - 500L);
                }
            }
        } catch (Throwable e) {
            // Any failure in the launch is reported instead of leaving the click handler.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
