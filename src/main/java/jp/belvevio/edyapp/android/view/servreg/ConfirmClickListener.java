/*
 * Handles the register button tap on the credit card confirmation screen. It refuses rapid repeat
 * taps using the last-click time held in ClickTimeStore, which is read before each tap and written
 * when a tap is accepted. An accepted tap is reported to the Crashlytics and SiteCatalyst aspect
 * hooks, and it sends the card registration request whose response goes to
 * CreditCardRegistrationConfirm.ServiceModifyCallback. Any Throwable raised in the handler is
 * passed to ErrorReporter instead of propagating to the view.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.view.View;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.android.common.api.member.CreditCardRegistrar;
import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceRegistRequestBean;
import util.ClickGuard;
import app.crashlytics.aspect.CrashlyticsAspect;
import jp.belvevio.edyapp.android.logic.creditcard.model.CreditCardInfo;
import jp.belvevio.edyapp.android.model.servreg.CreditCardConfirmModel.CreditCardConfirmParameter;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConfirmClickListener implements View.OnClickListener {

    /**
     * Activity whose model supplies every request parameter and to which the response callback is
     * bound.
     */
    final CreditCardRegistrationConfirm confirm;

    ConfirmClickListener(CreditCardRegistrationConfirm activity) {
        this.confirm = activity;
    }

    @SiteCatalyst(pageName = "[Nok_app]user_registration:confirm_creditinfo", channel = "user_registration", action = "userragistration_confirm_credit")
    @Override
    public void onClick(View v) {
        // Join point for this onClick execution, shared by the Crashlytics hook before the request
        // and the SiteCatalyst hook after it.
        JoinPoint joinPoint = Factory.makeJP(methodSignature, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // クリック連打防止
            if ( ClickGuard.isClickable(ClickTimeStore.getLastClickTime()) ) {
                // The time is stored before the request is built, so a second tap that arrives
                // while this one is still running is judged against it.
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashlyticsAspect.aspectOf();
                CrashlyticsAspect.beforeOnClick(proceedingJoinPoint);
                // サービス開始・変更(会員)→オートチャージ設定・変更(会員)
                try {
                    CreditCardRegistrationConfirm activity = confirm;
                    // サービス登録
                    CreditCardConfirmParameter param = activity.model.creditCardConfirmParameter;
                    CreditCardInfo cardInfo = param.cardInfo;
                    // Only a digit string with no leading zero is sent as the card number. For
                    // example, "4111111111111111" passes unchanged, while "0411..." or a value
                    // containing spaces or hyphens is replaced by an empty string.
                    String cardNo = cardInfo.cardNo.matches("^[1-9][0-9]*$") ? cardInfo.cardNo : "";
                    MemberServiceRegistRequestBean.CreditInfo creditInfo = new MemberServiceRegistRequestBean.CreditInfo(
                            cardNo, cardInfo.month, cardInfo.year, param.securityCode);
                    // The callback keeps only a weak reference to the activity. The values after
                    // the account key are fixed for this registration path.
                    CreditCardRegistrar.send(activity.getApplicationContext(), new CreditCardRegistrationConfirm.ServiceModifyCallback(
                            activity), param.accountId, param.getAccountKey(), false, null, true, creditInfo, param.ucode);
                } finally {
                    // Tracking runs in finally, so the tap is recorded even when reading the model
                    // or sending the request throws.
                    SiteCatalystAspect.aspectOf();
                    Annotation annotation = siteCatalystAnnotation;
                    if (annotation == null) {
                        // The annotation is looked up by reflection only while the static cache is
                        // empty, and later taps reuse the cached value.
                        annotation = ConfirmClickListener.class.getDeclaredMethod("onClick", View.class)
                                .getAnnotation(SiteCatalyst.class);
                        siteCatalystAnnotation = annotation;
                    }
                    SiteCatalystAspect.trackOnClick(proceedingJoinPoint, (SiteCatalyst) annotation);
                }
            } else {
                // Rejected tap: no request is sent and nothing is tracked.
                long current = System.currentTimeMillis();
                // 最終クリック時刻が現在時刻より未来になっている場合は再設定する
                if ( current < ClickTimeStore.getLastClickTime() ) {
                    // A stored time later than the clock is pulled back so it is no longer in the
                    // future. For example, if the stored time is 10,000 and current is 4,000, it
                    // becomes 3,500.
                    ClickTimeStore.setLastClickTime(current - 500L);
                }
            }
        } catch (Throwable e) {
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Lazily filled cache shared by all listener instances.
     */
    private static Annotation siteCatalystAnnotation;

    /**
     * Static description of this onClick, built once in the static initializer below.
     */
    private static final JoinPoint.StaticPart methodSignature;

    static {
        Factory factory = new Factory(
                "CreditCardRegistrationConfirm.java",
                ConfirmClickListener.class);
        methodSignature =
                factory.makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "onClick",
                                "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationConfirm$1",
                                "android.view.View", "v",
                                "", "void"), 145);
    }

}
