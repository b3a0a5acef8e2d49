package posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingDelete;
import jp.belvevio.edyapp.android.view.posac.PosacSettingMenu;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

/**
 * Second menu entry of PosacSettingMenu (the first is app.edy.posac.PosacMenuListener): after a
 * throttled click, logs the event and opens PosacSettingDelete.
 */
public final class PosacMenuSecondaryListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final PosacSettingMenu activity;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacMenuSecondaryListener.class, "PosacSettingMenu.java");
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("2", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingMenu$2", "android.view.View", "v", "void"));
    }

    public PosacMenuSecondaryListener(PosacSettingMenu posacSettingMenu) {
        this.activity = posacSettingMenu;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // Shares the click stamp with the other menu listeners, so one tap opens one screen.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.trackEvent("[Android_app]posac:menu", "posac_menu_delete");
                Activity posacSettingMenu = this.activity;
                posacSettingMenu.startActivity(new Intent(posacSettingMenu, PosacSettingDelete.class));
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
