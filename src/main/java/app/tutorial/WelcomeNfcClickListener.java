/*
 * Opens the NFC tutorial from its first screen and finishes the welcome screen. The same debounce
 * as in the tutorial listener guards it, through the shared DoubleTapAspect.lastClickTime, so a
 * click on either screen holds back the other. Any Throwable is reported instead of thrown.
 */
package app.tutorial;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.state.TutorialState;

import android.view.View;

import jp.belvevio.edyapp.android.view.tutorial.Tutorial;
import jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class WelcomeNfcClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget clickSignature;

    public final WelcomeNfc welcomeNfc;

    static {
        SignatureFactory factory = new SignatureFactory(WelcomeNfcClickListener.class, "WelcomeNfc.java");
        clickSignature = factory.createMethodExecution(factory.createMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc$1", "android.view.View", "view", "void"));
    }

    public WelcomeNfcClickListener(WelcomeNfc welcomeNfc) {
        this.welcomeNfc = welcomeNfc;
    }

    @Override
    public final void onClick(View view) {
        // This runs before the try, so its failures escape the error report.
        SdkInitializer.initialize(SignatureFactory.createJoinPoint(clickSignature, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // TutorialParameter is built with only the NFC type; no index is set here.
                Tutorial.start(welcomeNfc, new TutorialState.TutorialParameter(TutorialState.TutorialType.NFC));
                welcomeNfc.finish();
            } else {
                // A stamp that lies ahead of the clock is pulled back to 500 ms before now, so it
                // never stays ahead of the current time.
                final long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
