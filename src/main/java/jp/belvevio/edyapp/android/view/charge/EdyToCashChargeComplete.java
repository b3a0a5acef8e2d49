package jp.belvevio.edyapp.android.view.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.params.Analytics;

import base.BaseActivity;

import app.charge.callback.CashChargeCompleteClickListener;
import app.charge.callback.CashChargeCompleteAltClickListener;

import app.crashlytics.aspect.CrashlyticsAspect;

import app.model4.StatusHistory;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import reflect.signature.Invocation.InvocationTarget;

import toppage.TopPageParams;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * model.record.enabled selects the title, whether the action text is shown and which analytics
 * event is sent on close.
 */
public class EdyToCashChargeComplete extends BaseActivity {

    public StatusHistory model;

    // ------------------------------------------------------------------------
    // helper methods

    public final void finishWithResult() {
        // The event matches the outcome, so each close logs success or error before the top page
        // opens.
        if (model.record.enabled) {
            Analytics.sendEvent("[Edy_Android_app]edy2cash:charge_done","edy2cash_done_close");
        } else {
            Analytics.sendEvent("[Edy_Android_app]edy2cash:casherror","edy2cash_casherror_close");
        }
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    // ------------------------------------------------------------------------
    // override methods of super class

    @Override
    public final void onBackPressed() {
        Invocation invocation = SignatureFactory.makeJP(onBackPressedJoinPoint, this, this);
        CrashlyticsAspect.getInstance().getClass();
        CrashlyticsAspect.logOnBackPressed(invocation);

        // Back never returns to the previous screen. It always opens the top page and finishes.
        finishWithResult();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CrashlyticsAspect.logJoinPoint(SignatureFactory.makeJP(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // The model is rebuilt from the intent on every create and is never saved. After
        // recreation getIntent returns the same intent, so the extra is still there.
        StatusHistory.StatusRecord serializableExtra = (StatusHistory.StatusRecord) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        model = new StatusHistory();
        model.record = serializableExtra;

        setContentView(R.layout.view_edy_to_cash_charge_complete);
    }

    /**
     * Views are filled and listeners set on every resume, not only once.
     */
    @Override
    public final void onResume() {
        super.onResume();

        TextView title = (TextView)findViewById(R.id.message_label);

        if(model.record.enabled) {
            title.setText(getString(R.string.text_edy_to_cash_charge_success));
        } else {
            title.setText(getString(R.string.text_edy_to_cash_charge_error));
        }

        TextView info = (TextView)findViewById(R.id.message_info);
        int chargeAmount = model.record.code;
        // The amount is passed as an Integer format argument, e.g. 1000 fills the placeholder with
        // 1000.
        String txt= getString(R.string.txt_edy_to_cash_charge_info, new Object[]{chargeAmount});
        info.setText(txt);

        if(model.record.enabled) {
            findViewById(R.id.action_text_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.action_text_view).setVisibility(View.VISIBLE);
        }


        ImageView topPageButton = (ImageView) findViewById(R.id.top_page_button);
        topPageButton.setOnClickListener(new CashChargeCompleteClickListener(this));

        View toWebView = findViewById(R.id.btn_to_web);
        toWebView.setOnClickListener(new CashChargeCompleteAltClickListener(this));
    }

    /**
     * Saves nothing of its own, since onCreate always reads the model from the intent.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public static final InvocationTarget onCreateJoinPoint;

    public static final InvocationTarget onBackPressedJoinPoint;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(EdyToCashChargeComplete.class, "EdyToCashChargeComplete.java");
        onCreateJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.EdyToCashChargeComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.EdyToCashChargeComplete", "", "", "void"));
    }

}
