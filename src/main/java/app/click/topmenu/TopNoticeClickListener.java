/*
 * Logs top_icon_notice and calls startServiceRegistrationStatus on the top page when its notice
 * icon is tapped. This happens once ViewHelpers.hasElapsed accepts the stamp in the static
 * DoubleTapAspect.lastClickTime, which is shared with the other top-menu listeners.
 */
package app.click.topmenu;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import jp.belvevio.edyapp.android.view.top.TopPage;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class TopNoticeClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final TopPage page;

    public TopNoticeClickListener(TopPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        TopPage page = this.page;
        // This is sent for each tap, before the guard filters out repeats.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                TopPageViewModel.googleAnalyticsProcess(page, "top_icon_notice");
                // Analytics is logged before navigation, so if this call throws, the event has
                // already been recorded.
                page.startServiceRegistrationStatus();
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // A stamp ahead of the clock becomes 500 ms before now: now 5,000 and stamp
                    // 5,400 give 4,500.
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(TopNoticeClickListener.class, "TopPage.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.TopPage$3", "android.view.View", "view", "void"));
    }
}
