/*
 * Shows an error screen whose one button opens the member page URL through UrlLauncher, and sends
 * Back to the top page. onCreate records its own invocation through TraceHelper before inflating
 * the layout. The click listener records through ClickAdvice before doing anything else. Taps are
 * throttled through the static ClickTimer.lastClickTime stamp, which the listeners in these charge
 * screens read and write in common, so a quick second tap on any of them can be ignored.
 */
package jp.belvevio.edyapp.android.view.charge;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import app.crash.ErrorReporter;
import toppage.TopPageParams;
import click.ClickTimer;
import tracking.ScreenTracker;
import util.ClickGuard;
import app.charge.UrlLauncher;

public class HiddenEdyNoError extends BaseActivity {
    public static Invocation.InvocationTarget ajc$tjp_0;
    public static Invocation.InvocationTarget ajc$tjp_1;

    static {
        // Builds the InvocationTarget records once, when the class loads; onCreate and
        // onBackPressed pass them when creating the Invocation they hand to tracing.
        SignatureFactory factory = new SignatureFactory(HiddenEdyNoError.class, "HiddenEdyNoError.java");
        ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.HiddenEdyNoError", "android.os.Bundle", "savedInstanceState", "void"), 30);
        ajc$tjp_1 = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.HiddenEdyNoError", "", "", "void"), 44);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.trace(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_point_charge_hidden_edyno_error);
        ((Button) findViewById(R.id.goto_mypage_btn)).setOnClickListener(new View.OnClickListener() {
            // Filled by the static block below. There, getEnclosingClass on the throwaway
            // anonymous Object yields this listener class, which has no name that could be written
            // as a class literal.
            public static Invocation.InvocationTarget ajc$tjp_0;

            static {
                // the join point belongs to this anonymous listener class itself
                SignatureFactory factory = new SignatureFactory(new Object() {}.getClass().getEnclosingClass(), "HiddenEdyNoError.java");
                ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.HiddenEdyNoError$1", "android.view.View", "v", "void"), 37);
            }

            @Override
            public final void onClick(View v) {
                ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, v));
                try {
                    // Only a tap that ClickGuard accepts stamps the time and opens the page; a
                    // rejected tap falls through to the clock check below.
                    if (ClickGuard.isAllowed(ClickTimer.lastClickTime)) {
                        ClickTimer.lastClickTime = System.currentTimeMillis();
                        UrlLauncher.openUrlWithDialog(HiddenEdyNoError.this, HiddenEdyNoError.this.getString(R.string.mypage_url), null);
                        return;
                    }
                    long current = System.currentTimeMillis();
                    // If the stored stamp lies in the future, as after the system clock is set
                    // back, it is pulled to 500 ms before now; for example, now = 10000 stores
                    // 9500.
                    if (current < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = current - 500;
                    }
                } catch (Throwable th) {
                    ErrorReporter.getInstance().report(th);
                }
            }
        });
    }

    /**
     * Back does not call the superclass; it reports the invocation to ScreenTracker, opens the top
     * page and finishes this screen, so the screen is not left beneath the top page.
     */
    @Override
    public final void onBackPressed() {
        Invocation ajc$tva = SignatureFactory.createInvocation(ajc$tjp_1, this, this);
        // fails if the aspect is not bound
        ScreenTracker.getInstance();
        ScreenTracker.track(ajc$tva);
        TopPage.open(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }
}
