/*
 * Click handler for an EdyDeleteNega screen that opens the support security URL and ignores rapid
 * repeat taps. Each click first builds an Invocation from a static method signature and passes it
 * to SdkInitializer, then checks the shared DoubleTapAspect.lastClickTime through
 * ViewHelpers.hasElapsed. Only an accepted click updates that time and opens the URL through
 * UrlLauncher. Any Throwable is sent to ErrorReporter instead of propagating.
 */
package ui.delete;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;

import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.delete.EdyDeleteNega;

import app.crash.ErrorReporter;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

public final class DeleteNegaClickListener implements View.OnClickListener {
    public DeleteNegaClickListener(EdyDeleteNega anonInstance) {
        nega = anonInstance;
    }

    @Override
    public final void onClick(View view) {
        final EdyDeleteNega target = nega;
        final Invocation invocation = SignatureFactory.createInvocationWithArg(INVOCATION_TARGET, this, this, view);

        SdkInitializer.initialize(invocation);
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The timestamp is a public static field, so a tap accepted here also affects any
                // other check that reads it.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                UrlLauncher.openUrlWithDialog(target, target.getString(R.string.hp_support_security_url), null);
            } else {
                final long now = System.currentTimeMillis();
                // The clock went back; reset the last click time
                if (now < DoubleTapAspect.lastClickTime) {
                    // If the stored time lies in the future, it is moved just before now so taps
                    // are not blocked until the clock catches up.
                    DoubleTapAspect.lastClickTime = (now - 500L);
                }
            }
        } catch (final Throwable throwable) {
            ErrorReporter.getInstance().report(throwable);
        }
    }

    public final EdyDeleteNega nega;
    public static final Invocation.InvocationTarget INVOCATION_TARGET;

    static {
        final SignatureFactory signatureFactory = new SignatureFactory(DeleteNegaClickListener.class, "EdyDeleteNega.java");
        // The signature is built once, when the class loads, and reused on every click.
        INVOCATION_TARGET = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.delete.EdyDeleteNega$1", "android.view.View", "v", "void"));
    }
}
