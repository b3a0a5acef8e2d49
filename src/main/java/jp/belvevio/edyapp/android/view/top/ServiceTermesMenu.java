/*
 * Presents the service-terms menu: two buttons, each wired to a listener class that receives this
 * activity, with no state kept here. onCreate traces the call, inflates
 * home_dw_menu_service_terms, looks up both buttons and assigns their listeners.
 */
package jp.belvevio.edyapp.android.view.top;

import android.os.Bundle;
import android.widget.Button;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;

import terms.CardTermsClickListener;
import terms.OsaifuServiceClickListener;

/**
 * サービス規約メニュー画面.
 */
public class ServiceTermesMenu extends BaseActivity {

    public static Invocation.InvocationTarget onCreateJoinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(ServiceTermesMenu.class, "ServiceTermesMenu.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.top.ServiceTermesMenu", "android.os.Bundle",
                "savedInstanceState", "void"), 24);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_dw_menu_service_terms);

        Button osaifuButton = (Button) findViewById(R.id.hdmst_bt_osaifu);
        // Both ids must exist in the layout; a missing one leaves a null Button, and the
        // setOnClickListener call below then throws.
        Button cardButton = (Button) findViewById(R.id.hdmst_bt_card);

        // おサイフサービスボタン押下時.
        osaifuButton.setOnClickListener(new OsaifuServiceClickListener(this));

        // カードに関してボタン押下時.
        cardButton.setOnClickListener(new CardTermsClickListener(this));
    }
}
