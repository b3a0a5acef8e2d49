/*
 * Handles the member-card credit-card button. After the shared double-tap check it logs the click
 * and calls selectChargeMethod with this button's charge type and the bean and params taken when
 * the activity was created. dispatchChargeMethod then maps that type to its own navigator call. A
 * tracking action from the annotation on onClick is recorded in a finally block, so it is sent
 * even if selection throws. That exception then ends up at ErrorReporter. A rejected tap only
 * corrects a last-click time ahead of the clock.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.view.View;

import java.lang.annotation.Annotation;

import payment.model.ChargeSetting;
import jp.belvevio.edyapp.android.model.charge.conf.select.ChargeMethodSelection.ChargeMethodSelectionParams;
import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import util.ClickGuard;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystTracker;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectChargeMethod4UpdateUserMemberCardListener implements View.OnClickListener {
    /**
     * Filled by reflection on the first accepted click and reused by every instance afterwards.
     */
    private static Annotation onClickAnnotation;
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;

    final SelectChargeMethod4UpdateUser activity;
    /**
     * These are the bean and params captured when onCreate wired the buttons.
     */
    private final ChargeGetChargeMethodResultBean bean;
    private final ChargeMethodSelectionParams params;

    static {
        Factory factory = new Factory("SelectChargeMethod4UpdateUser.java", SelectChargeMethod4UpdateUserMemberCardListener.class);
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod4UpdateUserMemberCardListener",
                        "android.view.View", "v", "", "void"), 105);
    }

    SelectChargeMethod4UpdateUserMemberCardListener(SelectChargeMethod4UpdateUser activity, ChargeGetChargeMethodResultBean bean, ChargeMethodSelectionParams params) {
        this.activity = activity;
        this.bean = bean;
        this.params = params;
    }

    @Override
    @SiteCatalyst(pageName = "[Nok_app]charge:select_option", channel = "charge", action = "charge_select_tsunekure")
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 不正な連打防止
            if (ClickGuard.isAllowed(ClickTimeStore.getLastClickTime())) {
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.logClick(proceedingJoinPoint);
                try {
                    // With a changed charge type this shows the confirm dialog instead of
                    // navigating. The dialog's positive button later calls dispatch with this same
                    // type.
                    SelectChargeMethod4UpdateUser.selectChargeMethod(activity, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, bean, params);
                } finally {
                    SiteCatalystTracker.aspectOf();
                    // The annotation is looked up once and cached
                    Annotation annotation = onClickAnnotation;
                    if (annotation == null) {
                        // The reflective lookup depends on the exact onClick(View) signature. A
                        // mismatch throws NoSuchMethodException, the outer catch reports it, and
                        // tracking is skipped.
                        annotation = SelectChargeMethod4UpdateUserMemberCardListener.class.getDeclaredMethod("onClick", View.class)
                                .getAnnotation(SiteCatalyst.class);
                        onClickAnnotation = annotation;
                    }
                    // Uses the proceeding join point built at the start of this click.
                    SiteCatalystTracker.trackAction(proceedingJoinPoint, (SiteCatalyst) annotation);
                }
            } else {
                long currentTime = System.currentTimeMillis();
                // 時刻の巻き戻し対策:「現在時刻」より「前回クリック時刻」が後になっているかどうか
                if (currentTime < ClickTimeStore.getLastClickTime()) {
                    // Moves a stamp that is in the future back to half a second before now.
                    // Example: 10,000 stored and 9,000 now gives 8,500.
                    ClickTimeStore.setLastClickTime(currentTime - 1000 / 2);
                }
            }
        } catch (Throwable e) {
            // Reports anything thrown by the click, including errors raised after the finally
            // block runs, and does not rethrow it.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
