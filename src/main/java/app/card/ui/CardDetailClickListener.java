/*
 * Handles taps on a card detail row's action icon. Each tap is first passed to SdkInitializer as
 * an invocation record, then copies the row item's value only when ViewHelpers.hasElapsed accepts
 * the last stored click time shared in DoubleTapAspect. Any Throwable from that body goes to
 * ErrorReporter instead of reaching the view.
 */
package app.card.ui;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.details.menu.DetailsMenuItem;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.view.View;

public final class CardDetailClickListener implements View.OnClickListener {
    /**
     * Signature of this onClick, built once in the static block and wrapped with the listener and
     * view on every click.
     */
    public static final Invocation.InvocationTarget onClickJoinPoint;
    public final DetailsMenuItem cardItem;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(CardDetailClickListener.class, "EdyCardDetailAdapter.java");
        onClickJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.details.adapter.EdyCardDetailAdapter$2", "android.view.View", "v", "void"));
    }

    public CardDetailClickListener(DetailsMenuItem detailsMenuItem) {
        this.cardItem = detailsMenuItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, view));
        try {
            // The stored time is updated only when a tap is accepted, so rejected taps do not push
            // the next allowed tap further away.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                this.cardItem.copyValue();
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // If the clock went backwards past the stored time, the stored time is pulled back
                // to now minus 500 ms so it does not stay in the future; for example, stored 10000
                // and now 9000 leaves 8500.
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
