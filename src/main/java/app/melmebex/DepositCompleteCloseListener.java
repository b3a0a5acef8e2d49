/*
 * Leaves the deposit completion screen for a fresh top page when the attached view is tapped. It
 * first records the tap and passes the double-tap gate kept in the static
 * DoubleTapAspect.lastClickTime, which is shared across this package's listeners. It then launches
 * the top page with clearTask set and finishes the owner activity. Throwables inside the gate are
 * reported, not rethrown.
 */
package app.melmebex;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import jp.belvevio.edyapp.android.view.melmebex.DepositComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.ClickTracker;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

/**
 * 預け入れ完了画面のトップ画面遷移のリスナークラス
 */
public final class DepositCompleteCloseListener implements View.OnClickListener {

    /**
     * onClick のジョインポイント静的情報
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(DepositCompleteCloseListener.class,
                "DepositComplete.java");
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.melmebex.DepositComplete$1", "android.view.View", "v", "void"));
    }

    /**
     * 預け入れ完了画面
     */
    @NonNull
    public final DepositComplete owner;

    public DepositCompleteCloseListener(@NonNull DepositComplete depositComplete) {
        this.owner = depositComplete;
    }

    // region public method

    @Override
    public void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, view));
        try {
            // 連続タップを防止する
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Activity activity = owner;
                Invocation.InvocationTarget staticPart = DepositComplete.onCreateSignature;
                TopPageParams.TopPageTransition params = new TopPageParams.TopPageTransition();
                // TopPage状態を新規にするフラグ指定
                params.clearTask = true;
                // The top page is started while owner is still running, and only then is owner
                // finished, so owner serves as the launching context; if the start throws, finish
                // is skipped and the screen stays.
                TopPage.startTopPage(activity, params, false);
                activity.finish();
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 端末時刻が戻された場合に備えて補正する
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: the stored time is 7000 and the clock is set back to 1000, so the
                    // stored time becomes 500 and is no longer ahead of now.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // endregion
}
