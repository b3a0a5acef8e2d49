/*
 * Handles the "Yes" button on the device-migration confirmation screen, under the same shared
 * click guard as the No button. An accepted click stamps the click time and records the click for
 * crash reporting. It then clears the stored auto-receive gift target flag and opens
 * ReceiptMethodSelect with a ReceiptSettingsBuilder filled from the activity's
 * MobileMigrationParams. Click tracking runs in a finally block after the navigation attempt, and
 * any Throwable is logged instead of propagated. The activity's state must be set by onCreate
 * before a click.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import android.view.View;

import com.exceptionlog.core.ExceptionLogger;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import util.ClickGuard;
import app.charge.PreferenceStore;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.model.initsetting.TransitionState;
import jp.belvevio.edyapp.android.model.melmebex.ReceiptSettings;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.PageTracker;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptMethodSelect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConfirmMobileMigrationYesListener implements View.OnClickListener {

    /** onClick に付与された SiteCatalyst アノテーションのキャッシュ. */
    private static Annotation onClickAnnotation;
    /**
     * Static description of onClick's execution, combined on each click with this listener and the
     * view to form the join point handed to the reporters.
     */
    private static final JoinPoint.StaticPart onClickStaticPart;

    // onClick 実行時のジョインポイント定義
    static {
        Factory factory = new Factory("ConfirmMobileMigrationOrNot.java", ConfirmMobileMigrationYesListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.initsetting.ConfirmMobileMigrationYesListener",
                "android.view.View", "v", "", "void"), 83);
    }

    ConfirmMobileMigrationYesListener(ConfirmMobileMigrationOrNot activity) {
        this.activity = activity;
    }

    @SiteCatalyst(a = "[Nok_app]initial_setting:deny_mypage_migration"
            , b = "initial_setting"
            , c = "initialsetting_nonlinkage_migration")
    @Override public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // An accepted click records the current time before any work, so a second tap during
            // navigation is judged against it; a rejected one at most corrects the stored time.
            if (ClickGuard.isClickable(ClickTimeStore.getLastClickTime())) {
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.recordClick(proceedingJoinPoint);
                try {
                    // 自動受取ギフト対象フラグをクリアする
                    PreferenceStore preferenceStore = PreferenceStore.getInstance(activity.getApplicationContext());
                    // The flag is written false before navigation, so it stays cleared even if
                    // copying the settings or starting the next screen later throws.
                    PreferenceStore.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator()
                            .set(Boolean.valueOf(false), preferenceStore);

                    TransitionState.MobileMigrationParams params = activity.state.params;
                    // 受取方法選択画面へ移動する
                    ReceiptSettings.ReceiptSettingsBuilder bd = new ReceiptSettings.ReceiptSettingsBuilder();
                    // ArgsMapper copies values from params into the builder; requestCode is then
                    // forced to 0, so whatever the copy set there is overridden.
                    ArgsMapper.copy(params, bd);
                    bd.requestCode = 0;

                    // Navigation goes through ReceiptMethodSelect.start with the builder, not
                    // through an intent built here.
                    ReceiptMethodSelect.start(activity, bd);
                } finally {
                    PageTracker.aspectOf();
                    Annotation annotation = ConfirmMobileMigrationYesListener.onClickAnnotation;
                    // The first click looks up and caches the annotation; a NoSuchMethodException
                    // here reaches the outer catch and is logged.
                    if (annotation == null) {
                        annotation = ConfirmMobileMigrationYesListener.class.getDeclaredMethod("onClick", View.class)
                                .getAnnotation(SiteCatalyst.class);
                        ConfirmMobileMigrationYesListener.onClickAnnotation = annotation;
                    }
                    PageTracker.trackClick(proceedingJoinPoint, (SiteCatalyst) annotation);
                }
            } else {
                // 端末時刻が巻き戻った場合は記録時刻を補正する
                long currentTimeMillis = System.currentTimeMillis();
                // Clock moved back: with a stored time of 10,000 and now 9,000, the stored time
                // becomes 8,500, so it is no longer ahead of the clock.
                if (currentTimeMillis < ClickTimeStore.getLastClickTime()) {
                    ClickTimeStore.setLastClickTime(currentTimeMillis - 500L);
                }
            }
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Owning screen, used for its application context, for its state and as the starting point for
     * navigation.
     */
    final ConfirmMobileMigrationOrNot activity;
}
