/*
 * Shows the point card help screen: once the create aspect has run and the layout is loaded, the
 * barcode and message buttons get their topmenu listeners, both constructed with this activity.
 */
package jp.belvevio.edyapp.android.view.top;

import app.click.topmenu.RPointCardBarcodeClick;
import app.click.topmenu.RPointCardMessageClick;

import android.os.Bundle;
import android.widget.Button;

import jp.belvevio.edyapp.R;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

public class RPointCardHelp extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(RPointCardHelp.class, "RPointCardHelp.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.RPointCardHelp", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The aspect is notified before super.onCreate, so it sees the create before the base
        // activity runs.
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_point_card_help);

        Button rPointCard = findViewById(R.id.btn_r_point_barcode);
        Button rPointMsg = findViewById(R.id.btn_r_point_message);

        // Both listeners receive this activity and act on it when tapped.
        rPointCard.setOnClickListener(new RPointCardBarcodeClick(this));
        rPointMsg.setOnClickListener(new RPointCardMessageClick(this));
    }
}
