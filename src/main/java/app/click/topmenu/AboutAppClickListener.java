/*
 * Opens AboutApplicationPage when the button on the application-information page is tapped. A
 * repeat-tap guard built on the static DoubleTapAspect.lastClickTime protects it, and every
 * listener in this package shares that field, so a recent tap on any of them holds this one back.
 */
package app.click.topmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import jp.belvevio.edyapp.android.view.top.AboutApplicationPage;
import jp.belvevio.edyapp.android.view.top.ApplicationInformationPage;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class AboutAppClickListener implements View.OnClickListener {
    /**
     * The static block builds this once when the class loads, so it is set before any onClick
     * passes it to SdkInitializer.
     */
    public static final Invocation.InvocationTarget joinPoint;
    public final ApplicationInformationPage page;

    public AboutAppClickListener(ApplicationInformationPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Activity activity = this.page;
                activity.startActivity(new Intent(activity, AboutApplicationPage.class));
            } else {
                long currentTime = System.currentTimeMillis();
                // A stamp ahead of the clock is pulled back to 500 ms before now: now 10,000 and
                // stamp 12,000 give 9,500.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            // Any failure, including one from starting the activity, is reported and swallowed, so
            // the tap just does nothing.
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(AboutAppClickListener.class, "ApplicationInformationPage.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.ApplicationInformationPage$1", "android.view.View", "v", "void"));
    }
}
