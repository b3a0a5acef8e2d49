/*
 * Handles a tap on the top page's coupon menu item. It first applies a double-tap check, then logs
 * the menu event, fades in the tapped view and opens the Coupon screen for a result. The check
 * reads and writes the static DoubleTapAspect.lastClickTime, so taps here and in other listeners
 * that use that field are throttled together.
 */
package app.click.topmenu;

import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.balance.CardInfoFlow;
import app.charge.ViewHelpers;
import app.edy.errors.ApplicationShareInfo;
import app.autocharge3.SdkInitializer;
import app.crash.ErrorReporter;
import com.felicanetworks.mfc.Felica;
import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.CampaignAreaFragment;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import state.SessionState;

public final class CouponClickListener implements View.OnClickListener {
    public final TopPage page;

    public CouponClickListener(TopPage page) {
        this.page = page;
    }

    /**
     * Describes onClick as a method execution. It is built once in the static block below and
     * passed to SdkInitializer.initialize on each click.
     */
    public static final Invocation.InvocationTarget onClickSignature;

    static {
        SignatureFactory factory = new SignatureFactory(CouponClickListener.class, "TopPage.java");
        onClickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.TopPage$10", "android.view.View", "view", "void"));
    }

    /**
     * Builds a StateDetail from the campaign fragment's campaignShown flag and the second element
     * of CardInfoFlow.loadPair, then sends it to Coupon as TRANSITION_PARAMETER.
     */
    public static final void openCoupon(CouponClickListener listener, View view) {
        TopPage topPage = listener.page;
        TopPageViewModel.sendLogForCurrentUser(topPage, "top_menu_coupon");

        TopPage topPage2 = listener.page;
        ViewHelpers.startFadeIn(topPage2, view);
        // The fragment is cast without a null check. If no fragment has this id, reading
        // campaignShown below throws, and onClick catches and reports the error.
        CampaignAreaFragment fragment = (CampaignAreaFragment) topPage2.getSupportFragmentManager().findFragmentById(2131296431);
        SessionState.StateDetail detail = new SessionState.StateDetail();

        // Results are not used
        ApplicationShareInfo.getInstance().listActive().isEmpty();
        Felica.isFelicaSupported();

        detail.enabled = fragment.campaignShown;
        detail.label = (String) CardInfoFlow.loadPair(topPage2).getSecond();

        Intent intent = new Intent(topPage2, Coupon.class);
        intent.putExtra("TRANSITION_PARAMETER", detail);
        // Request code 2501 identifies this launch when TopPage receives the Coupon result.
        topPage2.startActivityForResult(intent, 2501);
    }

    @Override
    public final void onClick(View view) {
        // Called before the double-tap check, so taps that are then ignored also reach it.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickSignature, this, this, view));
        try {
            // Ignore repeated taps inside the guard interval
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is stamped before the screen opens, so a second tap while it starts is
                // rejected.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                openCoupon(this, view);
            } else {
                long now = System.currentTimeMillis();
                // Clock moved backwards: move the last tap time behind it
                if (now < DoubleTapAspect.lastClickTime) {
                    // For example, if the last tap was 10000 and now is 9000, the last tap time
                    // becomes 8500, so the stored time is no longer ahead of the clock.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable e) {
            // Any throwable, including one from openCoupon, is reported and not rethrown, so the
            // tap does not propagate an error to the view.
            ErrorReporter.getInstance().report(e);
        }
    }
}
