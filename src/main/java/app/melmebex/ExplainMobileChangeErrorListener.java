/*
 * Opens a link from the device model change explanation screen when the attached view is tapped,
 * taking the URL from a string resource of the owner activity. onClick records the tap and applies
 * the double-tap gate on the static DoubleTapAspect.lastClickTime shared with the other listeners
 * here. When the tap is accepted, it stamps that time. It reports any Throwable from that path.
 */
package app.melmebex;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.ClickTracker;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.charge.UrlLauncher;
import app.crash.ErrorReporter;

/**
 * 機種変更説明画面のリンクタップのリスナークラス
 */
public final class ExplainMobileChangeErrorListener implements View.OnClickListener {

    /**
     * onClick のジョインポイント静的情報
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(ExplainMobileChangeErrorListener.class,
                "ExplainMobileChange.java");
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange$3", "android.view.View", "v", "void"));
    }

    /**
     * 機種変更説明画面
     */
    @NonNull
    public final ExplainMobileChange owner;

    public ExplainMobileChangeErrorListener(@NonNull ExplainMobileChange deviceInfo) {
        this.owner = deviceInfo;
    }

    // region public method

    @Override
    public void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, view));
        try {
            // 連続タップを防止する
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                openExclamationPage(owner);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 端末時刻が戻された場合に備えて補正する
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Keeps the stored time behind a clock that was set back; for example, stored
                    // 9500 and now 4000 gives 3500.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // endregion

    // region private method

    /**
     * 文字列リソースのURLを開く
     *
     * @param activity Activity
     */
    private static void openExclamationPage(@NonNull Activity activity) {
        // The URL comes from owner's resources and is passed on without any null or empty check.
        String urlExclamation = activity.getString(2131755203);
        // owner must be a FragmentActivity; any other activity makes the cast throw, which onClick
        // reports.
        UrlLauncher.openUrlWithDialog((androidx.fragment.app.FragmentActivity) activity, urlExclamation, null);
    }

    // endregion
}
