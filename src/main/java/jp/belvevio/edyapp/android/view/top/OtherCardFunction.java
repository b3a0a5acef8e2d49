/*
 * Shows the functions for other cards. It logs an analytics event only on first creation, loads
 * the layout and wires the history and gift buttons to their topmenu listeners, each constructed
 * with this activity.
 */
package jp.belvevio.edyapp.android.view.top;

import app.analytics.params.Analytics;

import app.click.topmenu.OtherCardEdyHistoryClick;
import app.click.topmenu.OtherCardGiftClick;

import android.os.Bundle;
import android.widget.Button;

import jp.belvevio.edyapp.R;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

public class OtherCardFunction extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(OtherCardFunction.class, "OtherCardFunction.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.OtherCardFunction", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // savedInstanceState is null only on a fresh start, so rotation or recreation does not log
        // the event a second time.
        if (savedInstanceState == null) {
            Analytics.logEvent(null, "[Android_app]edycard_func:status", null);
        }

        // The event is logged before the layout is set, so it is sent even if inflation later
        // fails.
        setContentView(R.layout.other_card_function);

        final Button showOtherCardDealList = findViewById(R.id.btn_show_other_card_deal_list);
        final Button otherCardGift = findViewById(R.id.btn_other_card_gift);

        showOtherCardDealList.setOnClickListener(new OtherCardEdyHistoryClick(this));
        otherCardGift.setOnClickListener(new OtherCardGiftClick(this));
    }
}
