/*
 * Takes the user from the device change procedure completion screen to the top page when the
 * attached view is tapped. The tap is recorded first. Then ViewHelpers.canClick, using the shared
 * static DoubleTapAspect.lastClickTime, decides whether it is accepted. An accepted tap stamps the
 * time and launches the top page. Throwables in that path go to ErrorReporter.
 */
package app.melmebex;

import android.view.View;

import androidx.annotation.NonNull;

import jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.ClickTracker;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

/**
 * デバイス変更手続き完了画面のトップ画面遷移のリスナークラス
 */
public final class DeviceChangeTopPageListener implements View.OnClickListener {

    /**
     * onClick のジョインポイント静的情報
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(DeviceChangeTopPageListener.class,
                "DeviceChangeProcedureComplete.java");
        // The signature records the owner's onClick with a View parameter and a void return, and
        // it is built once when the class loads.
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete$2", "android.view.View", "v",
                "void"));
    }

    /**
     * デバイス変更手続き完了画面
     */
    public final DeviceChangeProcedureComplete owner;

    public DeviceChangeTopPageListener(@NonNull DeviceChangeProcedureComplete deviceChangeProcedureComplete) {
        this.owner = deviceChangeProcedureComplete;
    }

    // region public method

    @Override
    public void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, view));
        try {
            // 連続タップを防止する
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Invocation.InvocationTarget staticPart = DeviceChangeProcedureComplete.onCreateSignature;
                // A default TopPageTransition with no fields set is passed, and owner is not
                // finished here.
                TopPage.startTopPage(owner, new TopPageParams.TopPageTransition(), false);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 端末時刻が戻された場合に備えて補正する
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: the stored time is 5000 and the clock, set back, reads 1200, so the
                    // stored time becomes 700.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // endregion
}
