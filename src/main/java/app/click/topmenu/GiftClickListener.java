/*
 * Starts the gift charge list on the top page from its gift icon, logging the top_icon_gift event
 * first. This happens only once the shared repeat-tap guard on DoubleTapAspect.lastClickTime
 * accepts the tap.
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

public final class GiftClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final TopPage page;

    public GiftClickListener(TopPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        TopPage page = this.page;
        // SdkInitializer gets the invocation for every tap, including the ones the guard then
        // drops.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Stamping first means the window for the next tap, on any listener sharing this
                // field, starts now.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                TopPageViewModel.googleAnalyticsProcess(page, "top_icon_gift");
                page.startGiftChargeList();
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // A stamp that lies ahead of the clock is reset to 500 ms before now (now
                    // 1,000 and stamp 4,000 give 500).
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(GiftClickListener.class, "TopPage.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.TopPage$5", "android.view.View", "view", "void"));
    }
}
