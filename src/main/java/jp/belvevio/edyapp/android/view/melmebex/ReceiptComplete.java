/*
 * Shows the receive completion screen. It sends a screen view to Analytics and keeps a ResultStore
 * model, which is new on a fresh start and restored from saved state on recreation. The OK button
 * is wired to ReceiptCompleteBackListener. Back reports to BackNavigationAspect, starts the top
 * page and finishes this screen.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import app.analytics.params.Analytics;
import base.BaseActivity;
import aspect.ActivityAspect;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import app.melmebex.ReceiptCompleteBackListener;
import navigation.BackNavigationAspect;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.charge.state.ResultStore;
import toppage.TopPageParams;

import android.os.Bundle;
import android.widget.Button;

/**
 * 受取完了画面
 */
public class ReceiptComplete extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateSignature;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Built once in the static initializer and reported before the superclass onCreate runs.
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // Sent before the saved-state check, so a recreated activity reports the screen view
        // again.
        Analytics.sendScreen(null, "[Android_app]copysetting:comp", null);

        setContentView(R.layout.receive_complete);
        // On a fresh start the model is a new ResultStore; on recreation it is the object
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            ResultStore.ResultEntry entry  = (ResultStore.ResultEntry)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model = new ResultStore();
        } else {
            ResultStore s = (ResultStore)savedInstanceState.getSerializable("SAVE_INSTANCE_RECEIPT_COMPLETE");
            model = s;
        }

        Button okBtn = (Button) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new ReceiptCompleteBackListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate; a missing key would leave a recreated
        // screen with a null model.
        outState.putSerializable("SAVE_INSTANCE_RECEIPT_COMPLETE", model);
    }

    public ResultStore model;

    public static final Invocation.InvocationTarget onBackPressedSignature;
    @Override
    public final void onBackPressed() {
        Invocation joinPoint = SignatureFactory.createInvocation(onBackPressedSignature, this, this);
        // The aspectOf result is discarded; only the static handleBackPressed call acts on the
        // join point.
        BackNavigationAspect.aspectOf();
        BackNavigationAspect.handleBackPressed(joinPoint);
        TopPage.startTopPage(this, (new TopPageParams.TopPageTransition()), false);
        finish();
    }

    static {
        SignatureFactory signatureFactory = new SignatureFactory(ReceiptComplete.class, "ReceiptComplete.java");
        Invocation.InvocationTarget signature1 = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onCreateSignature = signature1;
        Invocation.InvocationTarget signature2 = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete", "", "", "void"));
        onBackPressedSignature = signature2;
    }
}
