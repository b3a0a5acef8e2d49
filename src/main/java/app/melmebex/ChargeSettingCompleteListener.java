/*
 * Returns from the charge setting completion screen to the top page when the attached view is
 * tapped. The tap is recorded, then accepted only if ViewHelpers.canClick allows it given the
 * static DoubleTapAspect.lastClickTime shared with the other listeners here. An accepted tap
 * stamps that time before navigating. Throwables inside the gate go to ErrorReporter.
 */
package app.melmebex;

import android.view.View;

import androidx.annotation.NonNull;

import jp.belvevio.edyapp.android.view.melmebex.ChargeSettingComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.ClickTracker;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

/**
 * チャージ設定完了画面のリスナークラス
 */
public final class ChargeSettingCompleteListener implements View.OnClickListener {

    /**
     * onClick のジョインポイント静的情報
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeSettingCompleteListener.class,
                "ChargeSettingComplete.java");
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.melmebex.ChargeSettingComplete$1", "android.view.View", "v", "void"));
    }

    /**
     * チャージ設定完了画面
     */
    @NonNull
    public final ChargeSettingComplete owner;

    public ChargeSettingCompleteListener(@NonNull ChargeSettingComplete regiChargeComplete) {
        this.owner = regiChargeComplete;
    }

    // region public method

    @Override
    public void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, view));
        try {
            // 連続タップを防止する
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Invocation.InvocationTarget staticPart = ChargeSettingComplete.onCreateSignature;
                // A default TopPageTransition is used with no fields set, and this listener does
                // not finish owner.
                TopPage.startTopPage(owner, new TopPageParams.TopPageTransition(), false);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 端末時刻が戻された場合に備えて補正する
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Setting the stored time 500 ms behind a clock that went backwards keeps it
                    // from staying ahead of the clock; for example, stored 8000 and now 3000 gives
                    // 2500.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // endregion
}
