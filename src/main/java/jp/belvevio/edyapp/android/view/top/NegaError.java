/*
 * Shows the error screen, with a retry button wired to NegaErrorRetryClick. Back is overridden: it
 * reports the press to the Crashlytics aspect and restarts through Start.restart without calling
 * super, so the default back handling does not run.
 */
package jp.belvevio.edyapp.android.view.top;

import app.click.topmenu.NegaErrorRetryClick;

import android.os.Bundle;
import android.widget.Button;

import app.crashlytics.aspect.CrashlyticsAspect;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.start.Start;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

public class NegaError extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(NegaError.class, "NegaError.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.NegaError", "android.os.Bundle",
                "savedInstanceState", "void"));
        // The parameter type and name strings are empty because onBackPressed takes no arguments.
        ON_BACK_PRESSED_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.top.NegaError", "", "", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nega_error);

        /* 再試行ボタン：クリック動作を追加  */
        Button retry_btn = findViewById(R.id.retry_btn);
        retry_btn.setOnClickListener(new NegaErrorRetryClick(this));
    }

    @Override
    public final void onBackPressed() {
        // No argument follows the two activity references, which matches the empty parameter list
        // in the signature.
        Invocation joinPoint = SignatureFactory.createInvocation(ON_BACK_PRESSED_PART, this, this);
        CrashlyticsAspect.getInstance().onBackPressed(joinPoint);
        // The press is reported before the restart, so it is logged even if the restart fails.
        Start.restart(this);
    }
}
