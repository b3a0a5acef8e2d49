/*
 * Shows the barcode explanation screen: it inflates the layout, checks that each required view is
 * present, then fills two messages with the same label string and wires the close text to a click
 * listener. If any check fails it throws a NullPointerException naming the resource id of the
 * first missing view, and the content view is never set.
 */
package jp.belvevio.edyapp.android.view.cooperation.barcode;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import com.google.protobuf.n0_2;

import app.charge.callback.ClickActionListener;
import common.CreateTracker;

import base.BaseActivity;

import jp.belvevio.edyapp.R;

/**
 * Barcode Explain
 */
public class BarcodeExplain extends BaseActivity {

    /**
     * Describes the onCreate signature so each call can be passed to the creation tracker.
     */
    public static final Invocation.InvocationTarget ON_CREATE_SITE;

    static {
        SignatureFactory factory = new SignatureFactory(BarcodeExplain.class, "BarcodeExplain.java");
        ON_CREATE_SITE = factory.staticSite(factory.methodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeExplain",
                "android.os.Bundle", "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreateTracker.record(SignatureFactory.invocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's own layout parameters are not applied until it
        // becomes the content view.
        View layout = getLayoutInflater().inflate(R.layout.barcode_explain, null, false);
        // verify every required view exists before using the layout
        int missingId = R.id.closeTextButton;
        // Each check only proceeds on a non-null result, and missingId always holds the id of the
        // view being checked, set before the check or in its else branch, so the first failure is
        // the one reported.
        if ((TextView) n0_2.b(layout, R.id.closeTextButton) != null) {
            if ((TextView) n0_2.b(layout, R.id.explainBarcodeMessage1) != null) {
                if ((TextView) n0_2.b(layout, R.id.explainBarcodeMessage2) != null) {
                    missingId = R.id.explainBarcodeMessage3;
                    if ((TextView) n0_2.b(layout, R.id.explainBarcodeMessage3) != null) {
                        missingId = R.id.explainBarcodeScroll;
                        if ((ScrollView) n0_2.b(layout, R.id.explainBarcodeScroll) != null) {
                            // The root of the layout must be a LinearLayout or this cast throws
                            // ClassCastException.
                            setContentView((LinearLayout) layout);

                            //画面の表示
                            TextView textExplain2 = (TextView) findViewById(R.id.explainBarcodeMessage2);
                            TextView textExplain1 = (TextView) findViewById(R.id.explainBarcodeMessage1);
                            // Both format strings take the same label string as their argument, so
                            // changing that label changes both messages.
                            textExplain2.setText(getString(R.string.cooperation_barcode_explain_2, getString(R.string.coop_no_link_label_2)));
                            textExplain1.setText(getString(R.string.cooperation_barcode_explain_1, getString(R.string.coop_no_link_label_2)));

                            TextView textClose = (TextView) findViewById(R.id.closeTextButton);
                            textClose.setOnClickListener(new ClickActionListener(this, 1));
                            return;
                        }
                    }
                } else {
                    missingId = R.id.explainBarcodeMessage2;
                }
            } else {
                missingId = R.id.explainBarcodeMessage1;
            }
        }
        // Reached only when a check fails. The message names the resource, for example
        // "jp.belvevio.edyapp:id/explainBarcodeScroll".
        String resourceName = layout.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
