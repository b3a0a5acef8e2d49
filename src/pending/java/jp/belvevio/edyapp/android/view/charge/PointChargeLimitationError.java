package jp.belvevio.edyapp.android.view.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;
import card.CardBalanceManager;
import common.TraceHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.top.TopPage;
import model.LimitationErrorParameter;
import reporting.ErrorReporter;
import toppage.TopPageParams;
import timing.ClickTimer;
import tracking.ScreenTracker;
import util.ClickGuard;

/**
 * Explains why a point charge was refused, with the message picked from the error type passed in
 * the intent. Both the button and Back open the top page and close this screen.
 */
public class PointChargeLimitationError extends BaseActivity {
    public static ki.c_2.a_2 ajc$tjp_0;
    public static ki.c_2.a_2 ajc$tjp_1;

    static {
        ki.b_2 factory = new ki.b_2(PointChargeLimitationError.class, "PointChargeLimitationError.java");
        ajc$tjp_0 = factory.e(factory.d("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.PointChargeLimitationError", "android.os.Bundle", "savedInstanceState", "void"), 37);
        ajc$tjp_1 = factory.e(factory.d("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.PointChargeLimitationError", "", "", "void"), 80);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.trace(ki.b_2.c(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_point_charge_limitation_error);
        LimitationErrorParameter transitionParameter = (LimitationErrorParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        // Without the parameter there is nothing to show. The case is reported, and the screen
        // closes before any view is wired.
        if (transitionParameter == null) {
            ErrorReporter.getInstance().report(new UnexpectedCaseException());
            finish();
            return;
        }
        // Only the beginner case reads this flag, where it chooses between the mobile wording and
        // the card wording.
        boolean mobile = CardBalanceManager.getInstance().get(transitionParameter.cardNumber).mobile;
        TextView messageTextView = (TextView) findViewById(R.id.pcle_message);
        int messageId = 0;
        switch (transitionParameter.errorType) {
            case BEGINNER_CANNOT_EXCHANGE:
                messageId = mobile ? R.string.pcle_charge_other : R.string.pcle_card_charge_other;
                break;
            case LINKAGE_REPLACEMENT_LIMITATION:
                messageId = R.string.pcle_replacement_id;
                break;
            case LINKAGE_COUNT_LIMIT:
                messageId = R.string.pcle_multiple_id;
                break;
            // Any other error type is reported as unexpected.
            default:
                ErrorReporter.getInstance().report(new UnexpectedCaseException());
                break;
        }
        messageTextView.setText(messageId);
        ((Button) findViewById(R.id.goto_top_btn)).setOnClickListener(new View.OnClickListener() {
            public static ki.c_2.a_2 ajc$tjp_0;

            static {
                // the join point belongs to this anonymous listener class itself
                ki.b_2 factory = new ki.b_2(new Object() {}.getClass().getEnclosingClass(), "PointChargeLimitationError.java");
                ajc$tjp_0 = factory.e(factory.d("1", "onClick", "jp.belvevio.edyapp.android.view.charge.PointChargeLimitationError$1", "android.view.View", "v", "void"), 73);
            }

            @Override
            public final void onClick(View v) {
                android.support.v4.media.d_2.i(ki.b_2.c(ajc$tjp_0, this, this, v));
                try {
                    // An allowed click is stamped, then opens the top page and finishes. The
                    // return skips the clock correction below.
                    if (ClickGuard.isAllowed(ClickTimer.lastClickTime)) {
                        ClickTimer.lastClickTime = System.currentTimeMillis();
                        TopPage.open(PointChargeLimitationError.this, new TopPageParams.TopPageTransition(), false);
                        PointChargeLimitationError.this.finish();
                        return;
                    }
                    long current = System.currentTimeMillis();
                    // If the clock went back past the last stamp, the stamp becomes 500 ms before
                    // now. For example, 9000 with now at 2000 gives 1500.
                    if (current < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = current - 500;
                    }
                } catch (Throwable th) {
                    ErrorReporter.getInstance().report(th);
                }
            }
        });
    }

    @Override
    public final void onBackPressed() {
        ki.c_2 ajc$tva = ki.b_2.b(ajc$tjp_1, this, this);
        // fails if the aspect is not bound
        ScreenTracker.getInstance();
        ScreenTracker.track(ajc$tva);
        TopPage.open(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }
}
