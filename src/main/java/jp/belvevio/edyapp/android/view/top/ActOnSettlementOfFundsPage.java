/*
 * Shows a notice screen: onCreate records a trace using its signature descriptor and inflates the
 * redy_attention layout, with no listeners or state.
 */
package jp.belvevio.edyapp.android.view.top;

import android.os.Bundle;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;

public class ActOnSettlementOfFundsPage extends BaseActivity {

    public static Invocation.InvocationTarget onCreateJoinPoint;
    static {
        SignatureFactory factory = new SignatureFactory(ActOnSettlementOfFundsPage.class, "ActOnSettlementOfFundsPage.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.top.ActOnSettlementOfFundsPage", "android.os.Bundle",
                "savedInstanceState", "void"), 22);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The trace is taken before super.onCreate runs, using the descriptor the static block
        // built once when the class loaded.
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redy_attention);
    }
}
