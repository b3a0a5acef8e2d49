/*
 * Shows the completed balance transfer. It reads a LongPayload from the Intent or from saved state
 * and sets the navigation to COMPLETE. It then shows the transferred number and the new number,
 * both spaced by AppUtils.formatWithSpaces, and the resulting balance. The button hands control to
 * ChargeNewCardCompleteListener, and back opens the top page and finishes this screen.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import app.cardtransfer.click.ChargeNewCardCompleteListener;

import app.crashlytics.aspect.CrashlyticsAspect;

import app.edy.dialogdata.LongPayloadHolder;

import app.format.NumberFormatter;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import lifecycle.CreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import toppage.TopPageParams;

import app.charge.AppUtils;

/** 新カードへのチャージが完了した場合の画面. */
public class CbtChargeNewCardComplete extends BaseActivity {
    /**
     * Filled by CbtChargeNewCard.completeCharge: code is the transferred number, text the new
     * number and timestamp the balance.
     */
    public LongPayloadHolder model;

    /** {@inheritDoc} */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreateAspect.beforeOnCreate(SignatureFactory.createInvocationWithArgument(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbt_charge_new_card_complete);

        // 引数の受取/復元
        if (savedInstanceState == null) {
            // A null bundle means first entry, so the payload comes from the Intent; otherwise the
            // saved model is reused.
            LongPayloadHolder.LongPayload payload = (LongPayloadHolder.LongPayload) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model = new LongPayloadHolder();
            model.payload = payload;
        }
        else {
            model = (LongPayloadHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        LongPayloadHolder.LongPayload payload = model.payload;

        CbtNavigation navigation = (CbtNavigation) findViewById(R.id.cbt_navigation);
        navigation.setStatus(CbtNavigation.Step.COMPLETE);

        // 引き継いだエディナンバー
        TextView movedEdyNo = (TextView) findViewById(R.id.movedEdyNo);
        movedEdyNo.setText(AppUtils.formatWithSpaces(payload.code));

        // 新しいエディナンバー
        TextView newEdyNo = (TextView) findViewById(R.id.newEdyNo);
        newEdyNo.setText(AppUtils.formatWithSpaces(payload.text));

        // 移行後の残高
        TextView movedAmount = (TextView) findViewById(R.id.movedAmount);
        // timestamp holds the balance; it is narrowed to int for NumberFormatter and inserted into
        // cbt_common_amount_format.
        movedAmount.setText(getString(R.string.cbt_common_amount_format, NumberFormatter.formatNumber((int) payload.timestamp)));

        Button button = (Button) findViewById(R.id.moveToNewCard);
        button.setOnClickListener(new ChargeNewCardCompleteListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // 状態を保存します
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate restores from.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    public static final Invocation.InvocationTarget onCreateSignature;
    public static final Invocation.InvocationTarget onBackPressedSignature;

    static {
        SignatureFactory factory = new SignatureFactory(CbtChargeNewCardComplete.class, "CbtChargeNewCardComplete.java");
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedSignature = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        // Back is logged through CrashlyticsAspect and does not call super. Instead it opens the
        // top page with a default transition and finishes, so this screen leaves the stack rather
        // than returning to the charge step.
        Invocation invocation = SignatureFactory.createInvocation(onBackPressedSignature, this, this);
        CrashlyticsAspect.getInstance().logOnBackPressed(invocation);

        TopPageParams.TopPageTransition payload = new TopPageParams.TopPageTransition();
        TopPage.startTopPage(this, payload, false);
        finish();
    }

}
