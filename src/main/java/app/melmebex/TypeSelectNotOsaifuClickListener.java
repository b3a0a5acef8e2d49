/*
 * Tap handler on the type select screen that, once the shared double-tap guard lets the tap
 * through, logs an analytics event and opens a URL taken from a string resource through
 * UrlLauncher.openUrlWithDialog. Exceptions in the guarded block go to ErrorReporter.
 */
package app.melmebex;

import android.view.View;

import app.analytics.params.Analytics;
import app.autocharge3.SdkInitializer;
import util.ClickGuard;
import app.charge.UrlLauncher;
import app.aspect.DoubleTapAspect;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class TypeSelectNotOsaifuClickListener implements View.OnClickListener {
    /**
     * Built once at class load and passed to SdkInitializer with this listener and the view.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final MobileMigrationEdyTypeSelect screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(TypeSelectNotOsaifuClickListener.class, "MobileMigrationEdyTypeSelect.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect$2", "android.view.View", "v", "void"));
    }

    public TypeSelectNotOsaifuClickListener(MobileMigrationEdyTypeSelect mobileMigrationEdyTypeSelect) {
        this.screen = mobileMigrationEdyTypeSelect;
    }

    @Override
    public final void onClick(View view) {
        // Outside the try, so a failure here is not reported below.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // The guard time is shared with the other listeners, so a tap on the sibling choice
            // just before also blocks this one.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // Always logged under the page name TypeSelectOsaifuClickListener uses when
                // hasBalance is true, whatever hasBalance holds here.
                Analytics.logEvent("[Android_app]copysetting:status:zandakaari", "copysetting_not_osaifu");
                // The URL text comes from a string resource, and the null third argument is passed
                // on unchanged.
                UrlLauncher.openUrlWithDialog(this.screen, this.screen.getString(2131756521), null);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored 10000, clock 9000, stored time becomes 8500.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed, so a failed open leaves the type select screen showing.
            ErrorReporter.getInstance().report(th);
        }
    }
}
