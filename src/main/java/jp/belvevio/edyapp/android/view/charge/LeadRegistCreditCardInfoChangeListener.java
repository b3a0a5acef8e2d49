/*
 * Handles clicks on the activity's change button. When ClickGuard accepts the DoubleClickGuard's
 * last click time, the handler stamps the time, logs the click and starts
 * UserInformationPasswordInput with ids from the activity's transition parameters. It then sends
 * the click tag from onClick's SiteCatalyst annotation. A rejected click only corrects a last
 * click time that lies ahead of the clock.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.view.View;

import java.lang.annotation.Annotation;

import app.crash.ErrorReporter;

import jp.belvevio.edyapp.android.common.aspect.DoubleClickGuard;
import util.ClickGuard;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.model.charge.CreditCardRegistParams;
import model.PasswordInputModel;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystTracker;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.view.servreg.UserInformationPasswordInput;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class LeadRegistCreditCardInfoChangeListener implements View.OnClickListener {
    // onClickに付与されたSiteCatalystアノテーションのキャッシュ
    private static Annotation onClickAnnotation;
    private static final JoinPoint.StaticPart onClickStaticPart;
    /**
     * Set once at construction; registParams is read through it at click time, so it sees whatever
     * onCreate stored.
     */
    final LeadRegistCreditCardInfo activity;

    static {
        Factory factory = new Factory("LeadRegistCreditCardInfo.java", LeadRegistCreditCardInfoChangeListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.charge.LeadRegistCreditCardInfoChangeListener", "android.view.View", "v", "", "void"), 80);
    }

    LeadRegistCreditCardInfoChangeListener(LeadRegistCreditCardInfo this$0) {
        this.activity = this$0;
    }

    @Override
    @SiteCatalyst(pageName = "[Nok_app]charge:set:sabikure:userinfo_nocredit", channel = "charge", action = "charge_add_creditcard")
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        DoubleClickGuard.aspectOf();
        // These lines precede the try, so anything they throw is not passed to ErrorReporter.
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 処理の多重呼び出しを防ぐ
            if (ClickGuard.isClickable(DoubleClickGuard.getLastClickTime())) {
                // The time is stamped before the password screen starts, so this click counts for
                // the guard even if starting it throws.
                DoubleClickGuard.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.logClick(proceedingJoinPoint);
                try {
                    // 暗証番号入力
                    LeadRegistCreditCardInfo fromActivity = this.activity;
                    // The card of registParams.transitionParams is copied into the password input's
                    // parameters (the member information, with its credit card, follows it).
                    CreditCardRegistParams.RegistTransitionParams transitionParams = this.activity.registParams.transitionParams;
                    PasswordInputModel.PasswordInputData params = new PasswordInputModel.PasswordInputData();
                    // Only userId and serialNo are carried over, becoming accountId and memberNo;
                    // nothing else from transitionParams is copied.
                    params.accountId = transitionParams.userId;
                    params.memberNo = transitionParams.serialNo;
                    UserInformationPasswordInput.start(fromActivity, params);
                } finally {
                    // 計測タグ送信
                    SiteCatalystTracker.aspectOf();
                    // Runs in the finally, so the click tag is sent even when starting the
                    // password input throws; that exception then still reaches the outer catch.
                    Annotation annotation = LeadRegistCreditCardInfoChangeListener.onClickAnnotation;
                    if (annotation == null) {
                        annotation = LeadRegistCreditCardInfoChangeListener.class.getDeclaredMethod("onClick", View.class)
                                .getAnnotation(SiteCatalyst.class);
                        LeadRegistCreditCardInfoChangeListener.onClickAnnotation = annotation;
                    }
                    SiteCatalystTracker.trackClick(proceedingJoinPoint, (SiteCatalyst) annotation);
                }
            } else {
                long now = System.currentTimeMillis();
                // A last click time ahead of the clock is pulled back to 500 ms before now, e.g.
                // last 10000 and now 4000 gives 3500.
                if (now < DoubleClickGuard.getLastClickTime()) {
                    DoubleClickGuard.setLastClickTime(now - 500L);
                }
            }
        } catch (Throwable th) {
            // Any Throwable from the guarded block, such as a failed annotation lookup, is
            // reported here and not rethrown.
            ErrorReporter.getInstance().report(th);
        }
    }
}
