/*
 * Shows the screen confirming that a link has been removed, and logs a completion event only when
 * the activity is first created. Both the back key and the close button lead to the top page and
 * finish this activity. The close button does this by calling onBackPressed, so the two exits
 * share one path. Taps on the button are filtered through a static last-click time that other
 * screens also use.
 */
package jp.belvevio.edyapp.android.view.rpp;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import aspect.ActivityAspect;
import app.crashlytics.aspect.CrashlyticsAspect;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;

import java.lang.invoke.MethodHandles;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

/**
 * 連携解除完了画面
 */
public class RppEdyLinkCancelComplete extends BaseActivity {
    /**
     * Join points are built once in the static block. Each method passes its join point, along
     * with this instance, to a logging aspect before doing its own work.
     */
    public static final InvocationTarget onBackPressedJoinPoint;
    public static final InvocationTarget onCreateJoinPoint;
    static {
        final SignatureFactory factory = new SignatureFactory(RppEdyLinkCancelComplete.class, "RppEdyLinkCancelComplete.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.createMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createMethodExecution(factory.createMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelComplete", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        CrashlyticsAspect.aspectOf().logOnBackPressed(SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this));
        // The top page is started first and this activity is then finished, so the completion
        // screen is removed from the back stack and back cannot return to it.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this,
                savedInstanceState));
        // A null bundle means a fresh start rather than a recreation, so the event is logged once
        // per visit and not again when the activity is recreated.
        if (null == savedInstanceState) {
            Analytics.logEvent(null, "[Android_app]reo:comp:unlink", null);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpp_edy_link_cancel_complete);

        final Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public static final InvocationTarget onClickJoinPoint;
            static {
                // 匿名クラス自身のクラスを取得
                final SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(), "RppEdyLinkCancelComplete.java");
                onClickJoinPoint = factory.createMethodExecution(factory.createMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelComplete$1", "android.view.View", "v", "void"));
            }

            @Override
            public final void onClick(final View v) {
                SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, v));
                try {
                    // The stamp is refreshed and the exit is run only when the shared check
                    // passes. A rejected tap leaves the stamp untouched.
                    if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                        onBackPressed();
                    } else {
                        final long currentTimeMillis = System.currentTimeMillis();
                        // If the clock now reads earlier than the stored stamp, the stamp is
                        // pulled back to now minus 500. For example, now 1000 with a stamp of 5000
                        // gives 500, so the stamp is never left ahead of the clock.
                        if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                            DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                        }
                    }
                } catch (final Throwable th) {
                    ErrorReporter.getInstance().report(th);
                }
            }
        });
    }
}
