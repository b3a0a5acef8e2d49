/*
 * Shows the card function menu. It logs an analytics event only on first creation, loads the
 * layout and wires the transfer and Posac buttons to their topmenu listeners, each constructed
 * with this activity.
 */
package jp.belvevio.edyapp.android.view.top;

import app.analytics.params.Analytics;

import app.click.topmenu.RakutenCardTransferClick;
import app.click.topmenu.RakutenCardPosacClickListener;

import android.os.Bundle;
import android.widget.Button;

import jp.belvevio.edyapp.R;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

public class RakutenCardFunction extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(RakutenCardFunction.class, "RakutenCardFunction.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.RakutenCardFunction", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // A null saved state means a fresh start, so recreation after rotation does not log the
        // event again.
        if (savedInstanceState == null) {
            Analytics.logEvent(null, "[Android_app]rakutencard_func", null);
        }

        // The layout is set after logging, so the event is sent even if inflation fails.
        setContentView(R.layout.rakuten_card_function);

        Button rakutenCardTransfer = findViewById(R.id.btn_rakuten_card_transfer);
        Button posacFunction = findViewById(R.id.btn_posac_function);

        // Each listener is handed this activity and acts on it when its button is tapped.
        rakutenCardTransfer.setOnClickListener(new RakutenCardTransferClick(this));
        posacFunction.setOnClickListener(new RakutenCardPosacClickListener(this));
    }

}
