/*
 * Shows the NFC welcome screen of the tutorial. On creation it gives the call to
 * ActivityCreateAspect, records an analytics screen view and wires the top button to
 * WelcomeNfcClickListener. Back presses are handed entirely to BackPressAspect.
 */
package jp.belvevio.edyapp.android.view.tutorial;

import app.tutorial.WelcomeNfcClickListener;

import android.os.Bundle;
import android.widget.Button;

import lifecycle.ActivityCreateAspect;

import base.BaseActivity;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import backpress.BackPressAspect;

import app.analytics.params.Analytics;

import jp.belvevio.edyapp.R;

public class WelcomeNfc extends BaseActivity {

    /**
     * Both targets describe their methods for the aspects and are built once in the static block.
     */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(WelcomeNfc.class, "WelcomeNfc.java");
        ON_CREATE_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc", "", "", "void"));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The aspect sees the call before super.onCreate runs.
        ActivityCreateAspect.beforeCreate(
                SignatureFactory.makeInvocation(ON_CREATE_STATIC_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // The screen view is sent on every onCreate, including when the activity is recreated.
        Analytics.sendScreen(null, "[Android_app]initialset:welcome:nfc", null);
        setContentView(R.layout.welcome_nfc);

        Button gotoTopButton = (Button) findViewById(R.id.welcome_nfc_top_button);
        gotoTopButton.setOnClickListener(new WelcomeNfcClickListener(this));
    }

    /**
     * Because super is not called, the default back behaviour, closing the activity, only happens
     * if BackPressAspect does it.
     */
    @Override
    public final void onBackPressed() {
        // スーパークラスのメソッドは呼ばない
        BackPressAspect.handleBackPressed(
                SignatureFactory.makeInvocationWithoutArgs(ON_BACK_PRESSED_STATIC_PART, this, this));
    }

}
