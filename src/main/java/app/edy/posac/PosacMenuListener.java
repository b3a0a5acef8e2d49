/*
 * Click handler on PosacSettingMenu. When the shared DoubleTapAspect time check passes, it logs
 * the posac menu event and opens PosacSettingApply with an explicit Intent. Throwables are
 * recorded with ErrorReporter rather than rethrown.
 */
package app.edy.posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingApply;
import jp.belvevio.edyapp.android.view.posac.PosacSettingMenu;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class PosacMenuListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final PosacSettingMenu activity;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacMenuListener.class, "PosacSettingMenu.java");
        // Describes PosacSettingMenu$1's onClick(View), used for the invocation record given to
        // SdkInitializer.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingMenu$1", "android.view.View", "v", "void"));
    }

    public PosacMenuListener(PosacSettingMenu posacSettingMenu) {
        this.activity = posacSettingMenu;
    }

    @Override
    public final void onClick(View view) {
        // Reached on every click, since the time check comes after it.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Recorded before the activity starts, so a second tap is timed from this moment.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.trackEvent("[Android_app]posac:menu", "posac_menu_set");
                Activity posacSettingMenu = this.activity;
                Invocation.InvocationTarget applyJoinPoint = PosacSettingApply.onCreateJoinPoint;
                // Starts PosacSettingApply by class with an explicit Intent, using the menu
                // activity as the context.
                posacSettingMenu.startActivity(new Intent(posacSettingMenu, PosacSettingApply.class));
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // Example: stored 6,500 ms and clock 6,000 ms gives a stored time of 5,500 ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
