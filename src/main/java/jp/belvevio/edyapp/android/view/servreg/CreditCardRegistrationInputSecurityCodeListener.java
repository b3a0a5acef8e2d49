/*
 * Opens a non-cancelable security-code help popup over the card registration input screen when its
 * button is tapped, unless the shared click throttle finds the last tap too recent. The last-click
 * time lives in the single ClickThrottleAspect instance, so a tap on any other button that uses
 * that aspect also holds this one back. A throwable raised here goes to the error reporter and
 * does not reach the view.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.aspect.ClickThrottleAspect;
import jp.belvevio.edyapp.android.common.dialog.PopupDialogParams;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import util.ClickGuard;
import app.crashlytics.aspect.CrashlyticsAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * セキュリティーコードポップアップボタン押下.
 */
class CreditCardRegistrationInputSecurityCodeListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    final CreditCardRegistrationInput owner;

    static {
        Factory factory = new Factory("CreditCardRegistrationInput.java", CreditCardRegistrationInputSecurityCodeListener.class);
        // Built once when the class loads and reused by every tap, so each click log names this
        // onClick.
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInputSecurityCodeListener",
                        "android.view.View", "view", "", "void"), 282);
    }

    CreditCardRegistrationInputSecurityCodeListener(final CreditCardRegistrationInput target) {
        owner = target;
    }

    @Override
    public void onClick(final View view) {
        // Builds the join point used for click logging.
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, view);
        ClickThrottleAspect clickThrottleAspect = ClickThrottleAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 短時間の連続タップを抑止する
            if (ClickGuard.hasElapsed(clickThrottleAspect.getLastClickTime())) {
                // The tap time is stored before the popup opens, so a second tap within the
                // interval does not open a second popup.
                clickThrottleAspect.setLastClickTime(System.currentTimeMillis());
                CrashlyticsAspect.aspectOf().logClick(proceedingJoinPoint);
                PopupDialogParams params = new PopupDialogParams();
                // The popup's layout and its close button's id go to the dialog launcher.
                params.layoutId = R.layout.charge_setting_securitycode_popup;
                params.viewId = R.id.cs_sec_btn_close;
                // The popup can only be closed with its close button.
                params.cancelable = false;
                // The owning screen is the host the dialog is shown on.
                DialogLauncher.show(owner, params);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // The stored time is ahead of the clock, as when the clock was set back. It is
                // pulled to 500 ms before now: stored 10,000 with now at 9,000 becomes 8,500.
                if (currentTimeMillis < clickThrottleAspect.getLastClickTime()) {
                    clickThrottleAspect.setLastClickTime(currentTimeMillis - 500L);
                }
            }
        } catch (Throwable e) {
            // Any throwable ends here instead of reaching the view.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
