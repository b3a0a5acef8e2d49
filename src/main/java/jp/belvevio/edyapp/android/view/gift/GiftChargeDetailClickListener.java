/*
 * Handles a click on the gift charge detail screen. Repeat taps are filtered through the shared
 * last-click time, and any throwable is reported rather than thrown. An accepted tap logs an
 * analytics event and replaces the container with a collective-charge fragment. That fragment is
 * given the card number from the transition callback and the gift list held by the charge
 * fragment's adapter. The tapped view is then hidden.
 */
package jp.belvevio.edyapp.android.view.gift;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;
import transition.GiftDetailArgs;
import trace.ClickTracer;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;

public final class GiftChargeDetailClickListener implements View.OnClickListener {
    /**
     * Built once per class: describes this onClick signature for the click tracer.
     */
    public static final Invocation.InvocationTarget staticPart;
    public final GiftChargeListDetail detail;
    public final GiftDetailArgs.GiftDetailTransition callback;
    public final View view;

    static {
        SignatureFactory factory = new SignatureFactory(GiftChargeDetailClickListener.class, "GiftChargeListDetail.java");
        staticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail$1", "android.view.View", "v", "void"));
    }

    public GiftChargeDetailClickListener(GiftChargeListDetail detail, GiftDetailArgs.GiftDetailTransition callback, View view) {
        
        this.detail = detail;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        
        ClickTracer.trace(SignatureFactory.makeJoinPoint(staticPart, this, this, v));
        try {
            // Ignore taps that follow the previous one too closely
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                openCollectiveDetail();
            } else {
                // A rejected tap normally leaves the stored time alone. If the clock now reads
                // earlier than the stored time, it is pulled back to 500 ms before now so it does
                // not stay in the future.
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    private void openCollectiveDetail() {
        
        AnalyticsParams appdata = new AnalyticsParams();

        String edyNo = this.detail.parameters.transition.edyNo;

        appdata.putCallerApp(ApplicationShareInfo.getInstance().getTaskInfo(this.detail).app);
        appdata.putEdyNo(edyNo);
        Analytics.logEventWithParams("[Android_app]gift:detail", null, appdata, "gift_redemption_all_confirm");

        // The charge fragment must be registered under this tag, because its list adapter supplies
        // the gifts passed on below.
        GiftChargeFragment chargeFragment = (GiftChargeFragment) this.detail.getSupportFragmentManager().findFragmentByTag("GIFT_CHARGE_FRAGMENT_TAG");

        GiftDetailArgs.GiftDetailTransition source = this.callback;
        String targetEdyNo = source.edyNo;

        GiftChargeFragment.GiftListAdapter adapter = (GiftChargeFragment.GiftListAdapter) chargeFragment.giftListView.getAdapter();
        ArrayList<GiftShowResultBean.GiftInfo> sourceGifts = adapter.gifts;

        FragmentManager mgr = this.detail.getSupportFragmentManager();
        Fragment collectiveFragment = new GiftCollectiveChargeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("GIFT_COLLECTIVE_LIST_EDY_NO", targetEdyNo);
        // The collective fragment reads this under the same key and falls back to an empty list
        // when the value is not an ArrayList.
        bundle.putSerializable("GIFT_COLLECTIVE_LIST_GIFT", sourceGifts);
        collectiveFragment.setArguments(bundle);

        androidx.fragment.app.FragmentTransaction txn = mgr.beginTransaction();
        // commitAllowingStateLoss lets the swap run even after the activity state was saved, but
        // the change may then be lost if the activity is restored.
        txn.replace(2131296800, collectiveFragment, "GIFT_COLLECTIVE_LIST_DETAIL_FRAGMENT_TAG");
        txn.commitAllowingStateLoss();

        // The view is hidden because the collective fragment now owns the container.
        this.view.setVisibility(View.GONE);
    }
}
