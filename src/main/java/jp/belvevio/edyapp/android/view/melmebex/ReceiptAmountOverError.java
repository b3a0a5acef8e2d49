/*
 * Shows the receipt amount over error screen. The model comes from the launching intent or from
 * saved state, the issuer, ID and branch fields are cleared, and both amount fields display a
 * formatted zero. The OK button goes to ReceiptAmountOverErrorBackListener. The back key reports
 * to BackNavigationAspect, then returns to the top page and finishes this screen.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import base.BaseActivity;
import aspect.ActivityAspect;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import app.melmebex.ReceiptAmountOverErrorBackListener;
import navigation.BackNavigationAspect;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.charge.state.ResultState;
import toppage.TopPageParams;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;

public class ReceiptAmountOverError extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateSignature;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Built once in the static initializer and reported before the superclass onCreate runs.
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.migration_receipt_amount_over_error);

        // A fresh start wraps the transition detail from the intent in a new ResultState. A
        // recreated activity reads back the whole model saved under the same key that
        // onSaveInstanceState uses.
        if (savedInstanceState == null) {
            ResultState.ResultDetail s = (ResultState.ResultDetail)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model = new ResultState();
            model.detail = s;
        } else {
            ResultState s = (ResultState)savedInstanceState.getSerializable("SAVE_INSTANCE_RECEIPT_AMOUNT_OVER_ERROR");
            model = s;
        }

        TextView balanceIssuerTV = (TextView)findViewById(R.id.balance_issuer);
        TextView balanceIdTV = (TextView)findViewById(R.id.balance_id);
        TextView branchCodeTV = (TextView)findViewById(R.id.branch_code);
        // Passing null to setText leaves these fields showing empty text.
        balanceIssuerTV.setText(null);
        balanceIdTV.setText(null);
        branchCodeTV.setText(null);

        TextView depositedAmountTV = (TextView)findViewById(R.id.deposited_amount);
        long depositedAmount = 0;
        // Formats with the default locale's grouping, e.g. 12345 becomes 12,345 in an English
        // locale. With the fixed value 0, both amount fields read 0.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        depositedAmountTV.setText(numberFormat.format(depositedAmount));

        TextView balanceAfterDepositTV = (TextView)findViewById(R.id.balance_after_deposit);
        long balanceAfterDeposit = 0;
        balanceAfterDepositTV.setText(numberFormat.format(balanceAfterDeposit));

        Button okBtn = (Button) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new ReceiptAmountOverErrorBackListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or a recreated screen would get a null
        // model.
        outState.putSerializable("SAVE_INSTANCE_RECEIPT_AMOUNT_OVER_ERROR", model);
    }

    public ResultState model;

    public static final Invocation.InvocationTarget onBackPressedSignature;
    @Override
    public final void onBackPressed() {
        Invocation joinPoint = SignatureFactory.createInvocation(onBackPressedSignature, this, this);
        // The aspectOf result is discarded; only the static handleBackPressed call acts on the
        // join point.
        BackNavigationAspect.aspectOf();
        BackNavigationAspect.handleBackPressed(joinPoint);
        TopPage.startTopPage(this, (new TopPageParams.TopPageTransition()), false);
        // Finishing after the top page starts removes this screen, so back from the top page does
        // not return here.
        finish();
    }

    static {
        SignatureFactory signatureFactory = new SignatureFactory(ReceiptAmountOverError.class, "ReceiptAmountOverError.java");
        Invocation.InvocationTarget signature1 = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountOverError", "android.os.Bundle", "savedInstanceState", "void"));
        onCreateSignature = signature1;
        Invocation.InvocationTarget signature2 = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountOverError", "", "", "void"));
        onBackPressedSignature = signature2;
    }
}
