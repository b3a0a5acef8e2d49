/*
 * Opens a notice link from the deposit completion screen when the attached view is tapped. The URL
 * is not fixed in code: open reads the app-close notification JSON from remote config, parses it,
 * and takes its device migration link. Before that, onClick records the tap and applies the
 * double-tap gate on the static DoubleTapAspect.lastClickTime shared with the other listeners
 * here. Any Throwable is reported.
 */
package app.melmebex;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import jp.belvevio.edyapp.android.view.melmebex.DepositComplete;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.ClickTracker;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.charge.UrlLauncher;
import app.crash.ErrorReporter;
import app.config2.RemoteConfigAppCloseJson;
import app.config2.NoticeKey;

/**
 * 預け入れ完了画面のリスナークラス
 * （お知らせリンクのタップ）
 */
public final class DepositCompleteNoticeListener implements View.OnClickListener {

    /**
     * onClick のジョインポイント静的情報
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(DepositCompleteNoticeListener.class,
                "DepositComplete.java");
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.melmebex.DepositComplete$2", "android.view.View", "v", "void"));
    }

    /**
     * 預け入れ完了画面
     */
    @NonNull
    public final DepositComplete owner;

    public DepositCompleteNoticeListener(@NonNull DepositComplete depositComplete) {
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
                // The gate time is stamped before the link is resolved, so a tap that finds no
                // link still counts as the last click.
                open(owner);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 端末時刻が戻された場合に備えて補正する
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // endregion

    // region private methods

    /**
     * お知らせのURLを開く
     *
     * @param activity Activity
     */
    private static void open(@NonNull Activity activity) {
        String json = NoticeKey.APP_CLOSE_NOTIFICATION.getValueAsString();
        RemoteConfigAppCloseJson appCloseJson = RemoteConfigAppCloseJson.Companion.fromJson(json);
        String url = appCloseJson.getDeviceMigrationLink();
        // A missing or empty link ends the tap silently, with no dialog and no error.
        if (url == null || url.isEmpty()) {
            return;
        }

        // owner must be a FragmentActivity, otherwise the cast throws and onClick reports the
        // ClassCastException. Failures while reading or parsing the JSON above are reported the
        // same way.
        UrlLauncher.openUrlWithDialog((androidx.fragment.app.FragmentActivity) activity, url, null);
    }

    // endregion
}
