/*
 * Explanation screen shown before the balance transfer. It keeps an empty transition holder across
 * recreation, connects the registration example text to ExplainClickListener, and connects the buy
 * button to ExplainCheckNewCardListener. Both listeners receive this activity.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.charge.callback.CreditCardCompleteDialogListener;
import base.BaseActivity;
import app.cardtransfer.click.ExplainCheckNewCardListener;
import app.cardtransfer.click.ExplainClickListener;
import app.edy.dialogdata.NoDataHolder;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import jp.belvevio.edyapp.R;

public class CbtExplain extends BaseActivity {

    /**
     * Static description of onCreate, passed to recordJoinPoint when the screen is created.
     */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;

    /**
     * Holder that is created fresh on a first launch and otherwise restored from SAVED_KEY_MODEL.
     */
    public NoDataHolder transitionModel;

    static {
        SignatureFactory factory = new SignatureFactory(CbtExplain.class, "CbtExplain.java");
        ON_CREATE_STATIC_PART = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain",
                "android.os.Bundle", "savedInstanceState", "void"));
    }


    //----------------------------------------
    // Life cycle
    //----------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Records the onCreate call before the superclass runs.
        CreditCardCompleteDialogListener.recordJoinPoint(
                SignatureFactory.createInvocationWithArg(ON_CREATE_STATIC_PART, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.cbt_explain);

        // A null bundle means a first launch; otherwise the holder saved in onSaveInstanceState is
        // read back.
        if (savedInstanceState == null) {
            // パラメータ受け取り
            Intent intent = getIntent();
            NoDataHolder.NoData payload = (NoDataHolder.NoData) intent.getSerializableExtra("TRANSITION_PARAMETER");

            this.transitionModel = new NoDataHolder();

        } else {
            this.transitionModel = (NoDataHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        // TextView検索
        TextView showCreditCardRegistrationExample = (TextView) findViewById(R.id.CbtExplainShowCreditCardRegistrationExample);
        // The example text is made clickable rather than the button style.
        showCreditCardRegistrationExample.setOnClickListener(new ExplainClickListener(this));

        // Button検索
        Button buyCreditCard = (Button) findViewById(R.id.CbtExplainBuyCreditCardButton);
        buyCreditCard.setOnClickListener(new ExplainCheckNewCardListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Activity 再生成時のことを考慮しすべてのデータを保存する
        outState.putSerializable("SAVED_KEY_MODEL", this.transitionModel);
    }


}
