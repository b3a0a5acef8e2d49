/*
 * Presents a two-button menu whose buttons hand off to listener classes from the terms package,
 * each given this activity. The screen keeps no state of its own. onCreate traces the call,
 * inflates the layout and wires both buttons.
 */
package jp.belvevio.edyapp.android.view.top;

import android.os.Bundle;
import android.widget.Button;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;

import terms.ActOfSettlementClickListener;
import terms.TermsOfServiceClickListener;

/**
 * おサイフサービス メニュー画面.
 */
public class OsaifuServiceTermes extends BaseActivity {

    public static Invocation.InvocationTarget onCreateJoinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(OsaifuServiceTermes.class, "OsaifuServiceTermes.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.top.OsaifuServiceTermes", "android.os.Bundle",
                "savedInstanceState", "void"), 24);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_dw_menu_osaifu_service_terms);

        Button actOfSettlementBtn = (Button) findViewById(R.id.hdmos_bt_act_of_settlement);
        // findViewById returns null for an id that is absent from the layout, and both results are
        // used without a check. Each id must therefore exist in home_dw_menu_osaifu_service_terms,
        // or setting the listener throws.
        Button termsOfServiceBtn = (Button) findViewById(R.id.hdmos_bt_terms_of_service);

        // 資金決済に関する法律ボタン押下時.
        actOfSettlementBtn.setOnClickListener(new ActOfSettlementClickListener(this));

        // サービス利用規約ボタン押下時.
        termsOfServiceBtn.setOnClickListener(new TermsOfServiceClickListener(this));
    }
}
