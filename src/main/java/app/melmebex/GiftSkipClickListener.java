/*
 * Skip tap on the gift confirm screen. After the shared double-tap guard passes, the static
 * onClick logs an analytics event, builds a MigrationParameter from the gift detail, and opens
 * MobileMigrationEdyTypeSelect for a result with that parameter under the TRANSITION_PARAMETER
 * extra. Failures inside the guarded block go to ErrorReporter instead of the caller.
 */
package app.melmebex;

import android.content.Intent;
import android.view.View;

import app.analytics.params.Analytics;
import app.autocharge3.SdkInitializer;
import util.ClickGuard;
import app.aspect.DoubleTapAspect;
import fe.MigrationModel;
import app.mapper.TypeSelectTransitionMapper;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.melmebex.GiftConfirm;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class GiftSkipClickListener implements View.OnClickListener {
    /**
     * Created once at class load and passed to SdkInitializer with this listener and the view on
     * each tap.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final GiftConfirm screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(GiftSkipClickListener.class, "GiftConfirm.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.GiftConfirm$2", "android.view.View", "v", "void"));
    }

    public GiftSkipClickListener(GiftConfirm giftConfirm) {
        this.screen = giftConfirm;
    }

    /**
     * Holds the tap's work so onClick(View) can call it only after the guard passes.
     */
    public static final void onClick(GiftSkipClickListener listener) {
        Analytics.logEvent("[Android_app]copysetting:gift", "copysetting_gift_skip");
        GiftConfirm giftConfirm = listener.screen;
        Invocation.InvocationTarget confirmJoinPoint = GiftConfirm.onCreateSignature;
        MigrationModel.MigrationParameter transition = new MigrationModel.MigrationParameter();
        // Runs first, so the hasBalance and requestCode values assigned after it replace anything
        // copyTo wrote to those fields.
        TypeSelectTransitionMapper.copyTo(giftConfirm.giftModel.detail, transition);
        // Only a priority above zero counts as a balance: priority 3 gives true, 0 or a negative
        // value gives false; the type select screen's TypeSelectOsaifuClickListener reads
        // model.parameter.hasBalance to pick its analytics page.
        transition.hasBalance = giftConfirm.giftModel.detail.priority > 0;
        // The same 0 is stored on the parameter and used as the request code below, so both always
        // match.
        transition.requestCode = 0;
        Invocation.InvocationTarget typeSelectJoinPoint = MobileMigrationEdyTypeSelect.joinPoint;
        Intent intent = new Intent(giftConfirm, MobileMigrationEdyTypeSelect.class);
        intent.putExtra("TRANSITION_PARAMETER", transition);
        giftConfirm.startActivityForResult(intent, transition.requestCode);
    }

    @Override
    public final void onClick(View view) {
        // Outside the try, so its exceptions reach the caller.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // lastClickTime is shared by all guarded listeners, so a recent tap anywhere blocks
            // this one.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                GiftSkipClickListener.onClick(this);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored 10000, clock now 9000, stored time becomes 8500.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed, so the screen stays where it is on failure.
            ErrorReporter.getInstance().report(th);
        }
    }
}
