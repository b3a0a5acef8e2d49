/*
 * Shows the completion screen for a first-time charge, with part of its message drawn in a red
 * text style, and returns to the top page from Back or from its button. onCreate reads the text
 * the layout already holds and lays one span over it. The span's position comes from the lengths
 * of two string resources, so the layout text must begin with the first of them, followed by the
 * second. The button's listener holds the activity only weakly and calls onBackPressed, so both
 * routes trace, open the top page and finish in the same way.
 */
package jp.belvevio.edyapp.android.view.charge;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import java.lang.ref.WeakReference;
import app.crash.ErrorReporter;
import toppage.TopPageParams;
import click.ClickTimer;
import tracking.ScreenTracker;
import util.ClickGuard;

public class PointChargeCompleteForBeginner extends BaseActivity {
    public static Invocation.InvocationTarget ajc$tjp_0;
    public static Invocation.InvocationTarget ajc$tjp_1;

    static {
        SignatureFactory factory = new SignatureFactory(PointChargeCompleteForBeginner.class, "PointChargeCompleteForBeginner.java");
        ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.PointChargeCompleteForBeginner", "android.os.Bundle", "savedInstanceState", "void"), 33);
        ajc$tjp_1 = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.PointChargeCompleteForBeginner", "", "", "void"), 58);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.trace(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_charge_cmp_bgnr);
        TextView tv = (TextView) findViewById(R.id.pt_cmp_bgnr_tv);
        String orgText = (String) tv.getText();
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append((CharSequence) orgText);
        TextAppearanceSpan spanRed = new TextAppearanceSpan(this, R.style.TextAppearanceRed);
        // The red run starts right after the red_bef text and is as long as the red_sec text; with
        // lengths 10 and 4, the span covers characters 10 through 13, because the end index 14 is
        // exclusive.
        int redTextStartIndex = getString(R.string.pcrg_cmp_txt_02_red_bef).length();
        ss.setSpan(spanRed, redTextStartIndex, redTextStartIndex + getString(R.string.pcrg_cmp_txt_02_red_sec).length(), 33);
        tv.setText(ss);
        ((Button) findViewById(R.id.pt_cmp_bgnr_btn_top)).setOnClickListener(new OnClickAppTopListener(this));
    }

    /**
     * Back does not call the superclass; it reports the invocation to ScreenTracker, opens the top
     * page and finishes, and the button listener below reaches this same path.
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

    /**
     * Holds the activity in a WeakReference so the listener does not keep a finished screen
     * reachable; once the reference is cleared, an accepted tap only updates the shared stamp.
     */
    public static final class OnClickAppTopListener implements View.OnClickListener {
        public static Invocation.InvocationTarget ajc$tjp_0;

        public final WeakReference<PointChargeCompleteForBeginner> activityRef;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickAppTopListener.class, "PointChargeCompleteForBeginner.java");
            ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.PointChargeCompleteForBeginner$OnClickAppTopListener", "android.view.View", "v", "void"), 80);
        }

        public OnClickAppTopListener(PointChargeCompleteForBeginner bgnr) {
            this.activityRef = new WeakReference<>(bgnr);
        }

        @Override
        public final void onClick(View v) {
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, v));
            try {
                // An accepted tap stamps the shared time before acting, so a second tap arriving
                // right after it is rejected by ClickGuard.
                if (ClickGuard.isAllowed(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    PointChargeCompleteForBeginner bgnr = this.activityRef.get();
                    if (bgnr != null) {
                        // Going through onBackPressed means a button tap is reported to
                        // ScreenTracker exactly as Back is.
                        bgnr.onBackPressed();
                    }
                } else {
                    // A stamp lying in the future, as after the clock is set back, is pulled to
                    // 500 ms before now; for example, now = 10000 stores 9500.
                    long current = System.currentTimeMillis();
                    if (current < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = current - 500;
                    }
                }
            } catch (Throwable th) {
                ErrorReporter.getInstance().report(th);
            }
        }
    }
}
