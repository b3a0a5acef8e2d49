/*
 * Shows why a point charge was refused, picking one message from the error type passed in the
 * launching intent, and returns to the top page from the button or from Back. The
 * "TRANSITION_PARAMETER" extra must hold a LimitationErrorParameter. Without it, the case is
 * reported as an UnexpectedCaseException and the screen closes before any view is filled. The
 * parameter's card number is looked up in CardBalanceManager only to learn whether the card is a
 * mobile one, which changes just the beginner message.
 */
package jp.belvevio.edyapp.android.view.charge;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;
import cache.CardBalanceManager;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.top.TopPage;
import model.LimitationErrorParameter;
import app.crash.ErrorReporter;
import toppage.TopPageParams;
import click.ClickTimer;
import tracking.ScreenTracker;
import util.ClickGuard;

public class PointChargeLimitationError extends BaseActivity {
    public static Invocation.InvocationTarget ajc$tjp_0;
    public static Invocation.InvocationTarget ajc$tjp_1;

    static {
        SignatureFactory factory = new SignatureFactory(PointChargeLimitationError.class, "PointChargeLimitationError.java");
        ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.PointChargeLimitationError", "android.os.Bundle", "savedInstanceState", "void"), 37);
        ajc$tjp_1 = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.PointChargeLimitationError", "", "", "void"), 80);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.trace(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_point_charge_limitation_error);
        // getSerializableExtra returns null when the extra is absent, and the check below handles
        // that case.
        LimitationErrorParameter transitionParameter = (LimitationErrorParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        if (transitionParameter == null) {
            ErrorReporter.getInstance().report(new UnexpectedCaseException());
            finish();
            return;
        }
        // Only BEGINNER_CANNOT_EXCHANGE uses this flag; the two linkage error types show the same
        // text for any card.
        boolean mobile = CardBalanceManager.getInstance().get(transitionParameter.cardNumber).mobile;
        TextView messageTextView = (TextView) findViewById(R.id.pcle_message);
        // Keeps the value 0 only when the switch reaches its default branch, after the unexpected
        // type has been reported.
        int messageId = 0;
        switch (transitionParameter.errorType) {
            case BEGINNER_CANNOT_EXCHANGE:
                // For example, a mobile card gets pcle_charge_other and any other card gets
                // pcle_card_charge_other.
                messageId = mobile ? R.string.pcle_charge_other : R.string.pcle_card_charge_other;
                break;
            case LINKAGE_REPLACEMENT_LIMITATION:
                messageId = R.string.pcle_replacement_id;
                break;
            case LINKAGE_COUNT_LIMIT:
                messageId = R.string.pcle_multiple_id;
                break;
            default:
                ErrorReporter.getInstance().report(new UnexpectedCaseException());
                break;
        }
        messageTextView.setText(messageId);
        ((Button) findViewById(R.id.goto_top_btn)).setOnClickListener(new View.OnClickListener() {
            public static Invocation.InvocationTarget ajc$tjp_0;

            static {
                // the join point belongs to this anonymous listener class itself
                SignatureFactory factory = new SignatureFactory(new Object() {}.getClass().getEnclosingClass(), "PointChargeLimitationError.java");
                ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.PointChargeLimitationError$1", "android.view.View", "v", "void"), 73);
            }

            @Override
            public final void onClick(View v) {
                ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, v));
                try {
                    // An accepted tap opens the top page and finishes directly rather than through
                    // onBackPressed, so this route is not reported to ScreenTracker.
                    if (ClickGuard.isAllowed(ClickTimer.lastClickTime)) {
                        ClickTimer.lastClickTime = System.currentTimeMillis();
                        TopPage.open(PointChargeLimitationError.this, new TopPageParams.TopPageTransition(), false);
                        PointChargeLimitationError.this.finish();
                        return;
                    }
                    // A stamp lying in the future, as after the clock is set back, is pulled to
                    // 500 ms before now, so the next comparison starts from a past time.
                    long current = System.currentTimeMillis();
                    if (current < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = current - 500;
                    }
                } catch (Throwable th) {
                    ErrorReporter.getInstance().report(th);
                }
            }
        });
    }

    /**
     * Back does not call the superclass; it reports the invocation to ScreenTracker, then opens
     * the top page and finishes this screen.
     */
    @Override
    public final void onBackPressed() {
        Invocation ajc$tva = SignatureFactory.createInvocation(ajc$tjp_1, this, this);
        // fails if the aspect is not bound
        ScreenTracker.getInstance();
        ScreenTracker.track(ajc$tva);
        TopPage.open(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }
}
