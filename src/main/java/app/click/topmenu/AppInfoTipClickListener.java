/*
 * Opens the R.string.common_url_how_to_utilize address through UrlLauncher.openUrlWithDialog when
 * the tip link on the application-information page is tapped. A tap counts only when
 * ViewHelpers.hasElapsed accepts the last stamp in the shared static
 * DoubleTapAspect.lastClickTime.
 */
package app.click.topmenu;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.ApplicationInformationPage;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class AppInfoTipClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final ApplicationInformationPage page;

    public AppInfoTipClickListener(ApplicationInformationPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        // The page is both the context passed to UrlLauncher and the source of the URL string.
        ApplicationInformationPage page = this.page;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                UrlLauncher.openUrlWithDialog(page, page.getString(R.string.common_url_how_to_utilize), null);
            } else {
                long currentTime = System.currentTimeMillis();
                // A stamp later than the current time, for example after the clock is set back,
                // becomes now minus 500 ms, so the next check measures from a past moment.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            // Errors from the launch are reported rather than thrown, so the click handler never
            // propagates them.
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(AppInfoTipClickListener.class, "ApplicationInformationPage.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.ApplicationInformationPage$3", "android.view.View", "v", "void"));
    }
}
