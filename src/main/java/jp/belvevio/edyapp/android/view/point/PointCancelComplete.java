/*
 * Shows the completion screen after a point setting is reset, and sends the user to the top page
 * from either the system back key or the on-screen button. The static block builds the invocation
 * targets once, and onCreate and onBackPressed each wrap their own call in a join point for the
 * aspect helpers before doing their work. TopPageListener holds the activity only weakly. It also
 * reads and writes the static last-click time in DoubleTapAspect, which every click listener in
 * this package shares, so taps on different screens throttle each other.
 */
package jp.belvevio.edyapp.android.view.point;

import app.analytics.params.Analytics;

import aspect.ClickAspect;

import backpress.BackPressAspect;

import base.BaseActivity;

import aspect.ActivityAspect;

import app.aspect.DoubleTapAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import toppage.TopPageParams;

import util.TimeUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class PointCancelComplete extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateJoinPoint;

    public static final Invocation.InvocationTarget onBackPressedJoinPoint;

    static {
        // Both targets come from one factory bound to this class and file name, so each join point
        // built later names this class as its source.
        SignatureFactory factory = new SignatureFactory(PointCancelComplete.class,
                "PointCancelComplete.java");
        onCreateJoinPoint = factory
                .createMethodExecution(
                        factory.parseMethod("4",
                                "onCreate",
                                "jp.belvevio.edyapp.android.view.point.PointCancelComplete",
                                "android.os.Bundle",
                                "savedInstanceState",
                                "void")
                );
        onBackPressedJoinPoint = factory
                .createMethodExecution(
                        factory.parseMethod("1",
                                "onBackPressed",
                                "jp.belvevio.edyapp.android.view.point.PointCancelComplete",
                                "",
                                "",
                                "void")
                );
    }

    @Override
    public final void onBackPressed() {
        // The join point goes to the back-press aspect before navigating, so the aspect sees the
        // press even though this method always leaves the screen.
        final Invocation joinPoint = SignatureFactory.makeJoinPoint(onBackPressedJoinPoint, this, this);
        BackPressAspect.aspectOf().handleBackPressed(joinPoint);
        // Opens the top page with a fresh transition, then finish() removes this screen so going
        // back from the top page does not return here.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the aspect sees the call before the base activity's
        // setup runs.
        ActivityAspect.recordJoinPoint(
                SignatureFactory.makeJoinPointWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        // The page tag is sent only on first creation; when the activity is recreated the bundle
        // is non-null and no second tag is sent.
        if (null == savedInstanceState) {
            // 画面遷移タグを送信
            Analytics.sendPageTag(null, "[Android_app]pointset:comp:reset", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_cancel_complete);

        Button appTopButton = (Button) findViewById(R.id.btn_point_cancel_complete_apptop);
        appTopButton.setOnClickListener(new TopPageListener(this));
    }

    public static final class TopPageListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget onClickJoinPoint;

        static {
            SignatureFactory factory = new SignatureFactory(TopPageListener.class,
                    "PointCancelComplete.java");
            onClickJoinPoint = factory
                    .createMethodExecution(
                            factory.parseMethod("1",
                                    "onClick",
                                    "jp.belvevio.edyapp.android.view.point.PointCancelComplete$TopPageListener",
                                    "android.view.View",
                                    "v",
                                    "void")
                    )
            ;
        }

        /**
         * A weak reference, so a pending click does not keep a destroyed screen alive; get()
         * returns null once the activity has been collected.
         */
        public final WeakReference<PointCancelComplete> activityRef;

        public TopPageListener(final PointCancelComplete activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(final View v) {
            // beforeClick runs outside the try, so anything it throws is not caught by the handler
            // below.
            ClickAspect.beforeClick(SignatureFactory.makeJoinPointWithArg(onClickJoinPoint, this, this, v));
            try {
                // 連打防止: 前回のクリックから一定時間経過している場合のみ処理する
                if (TimeUtils.isIntervalPassed(DoubleTapAspect.lastClickTime)) {
                    // The shared time is stamped before navigating, so a second tap inside the
                    // interval takes the else branch and does nothing.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    final PointCancelComplete activity = activityRef.get();
                    // Skips navigation when the activity is gone or already finishing, so a late
                    // tap does not open the top page twice.
                    if (null != activity && !activity.isFinishing()) {
                        TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
                        activity.finish();
                    }
                } else {
                    // 端末時刻が巻き戻った場合は基準時刻を補正
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // If the clock has gone back past the stamp, the stamp is moved to 500 ms
                        // before now so it is in the past again. For example, a stamp of 10,000
                        // and a current time of 4,000 give a new stamp of 3,500.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any throwable from the click path, including one from navigation, is reported
                // and swallowed, so a click never crashes the screen.
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }
}
