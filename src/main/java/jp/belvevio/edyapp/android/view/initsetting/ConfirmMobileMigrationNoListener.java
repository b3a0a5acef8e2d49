/*
 * Handles the "No" button on the device-migration confirmation screen. When the shared click guard
 * accepts the click, it stamps the click time and records the click for crash reporting. It then
 * builds InitialSettingParams from the activity's current TransitionState params and opens
 * InitialSettingCompleteWithoutRegistration for a result. Click tracking runs in a finally block,
 * so it is sent even when building the parameters or starting the screen throws. Any Throwable,
 * including from the annotation lookup, is logged rather than propagated, so a click never crashes
 * the screen.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import android.view.View;

import com.exceptionlog.core.ExceptionLogger;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import util.ClickGuard;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.model.initsetting.InitialSettingParams;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.PageTracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConfirmMobileMigrationNoListener implements View.OnClickListener {

    /** onClick に付与された SiteCatalyst アノテーションのキャッシュ. */
    private static Annotation onClickAnnotation;
    /**
     * Static description of onClick's execution, built once in the static block and combined with
     * this listener and the clicked view on each click to form the join point handed to the
     * reporters.
     */
    private static final JoinPoint.StaticPart onClickStaticPart;

    // onClick 実行時のジョインポイント定義
    static {
        Factory factory = new Factory("ConfirmMobileMigrationOrNot.java", ConfirmMobileMigrationNoListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.initsetting.ConfirmMobileMigrationNoListener",
                "android.view.View", "v", "", "void"), 98);
    }

    ConfirmMobileMigrationNoListener(ConfirmMobileMigrationOrNot activity) {
        this.activity = activity;
    }

    @SiteCatalyst(a = "[Nok_app]initial_setting:deny_mypage_migration"
            , b = "initial_setting"
            , c = "initialsetting_nonlinkage_new")
    @Override public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // ClickTimeStore keeps one last-click time through static accessors, shared with the
            // Yes listener, so a click here also counts against that button; only a click the
            // guard accepts updates it.
            if (ClickGuard.isClickable(ClickTimeStore.getLastClickTime())) {
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.recordClick(proceedingJoinPoint);
                try {
                    final InitialSettingParams.InitialSettingParamsBuilder initialSettingParamsBuilder
                            = new InitialSettingParams.InitialSettingParamsBuilder();
                    // Only the mode and the three info fields are carried over; requestCode keeps
                    // the builder's own default and is used as the request code below.
                    initialSettingParamsBuilder.setMode(activity.state.params.getMode());
                    initialSettingParamsBuilder.settingInfo = activity.state.params.settingInfo;
                    initialSettingParamsBuilder.migrationInfo = activity.state.params.migrationInfo;
                    initialSettingParamsBuilder.faqInfo = activity.state.params.faqInfo;
                    // 初回設定完了（新規）画面へ移動する
                    activity.startActivityForResult(new android.content.Intent(activity, InitialSettingCompleteWithoutRegistration.class)
                            .putExtra("TRANSITION_PARAMETER", initialSettingParamsBuilder), initialSettingParamsBuilder.requestCode);
                } finally {
                    PageTracker.aspectOf();
                    Annotation annotation = ConfirmMobileMigrationNoListener.onClickAnnotation;
                    // The annotation is looked up by reflection on the first click and cached in
                    // the static field; getDeclaredMethod can throw NoSuchMethodException, which
                    // the outer catch logs.
                    if (annotation == null) {
                        annotation = ConfirmMobileMigrationNoListener.class.getDeclaredMethod("onClick", View.class)
                                .getAnnotation(SiteCatalyst.class);
                        ConfirmMobileMigrationNoListener.onClickAnnotation = annotation;
                    }
                    PageTracker.trackClick(proceedingJoinPoint, (SiteCatalyst) annotation);
                }
            } else {
                // 端末時刻が巻き戻った場合は記録時刻を補正する
                long currentTimeMillis = System.currentTimeMillis();
                // Rejected click: if the clock now reads earlier than the stored time, for example
                // stored 10,000 and now 9,000, the stored time becomes 8,500 so it is no longer in
                // the future.
                if (currentTimeMillis < ClickTimeStore.getLastClickTime()) {
                    ClickTimeStore.setLastClickTime(currentTimeMillis - 500L);
                }
            }
        } catch (Throwable e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Owning screen; its state field must be set by onCreate, because each click reads the
     * parameters from it.
     */
    final ConfirmMobileMigrationOrNot activity;
}
