/*
 * Shows an error for a charge whose card number link cannot be used. The layout has a variant for
 * an ID mismatch, and three listener classes handle its top, setting and details taps. Its state
 * is a LinkedErrorModel. A fresh launch wraps the intent's "TRANSITION_PARAMETER" in a new model,
 * while a recreation takes the model back from the bundle written by onSaveInstanceState, so the
 * parameter survives recreation of the activity. Without a parameter, the case is reported and the
 * screen closes.
 */
package jp.belvevio.edyapp.android.view.charge;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.top.TopPage;
import listener.DetailsLinkClickListener;
import listener.GotoSettingClickListener;
import listener.GotoTopClickListener;
import model.LinkedErrorModel;
import app.crash.ErrorReporter;
import toppage.TopPageParams;
import tracking.ScreenTracker;

public class PointChargeLinkedEdyNoError extends BaseActivity {
    public static Invocation.InvocationTarget ajc$tjp_0;
    public static Invocation.InvocationTarget ajc$tjp_1;
    /**
     * The only state kept across recreation; onSaveInstanceState writes it under the same key that
     * onCreate reads back.
     */
    public LinkedErrorModel model;

    static {
        SignatureFactory factory = new SignatureFactory(PointChargeLinkedEdyNoError.class, "PointChargeLinkedEdyNoError.java");
        ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.PointChargeLinkedEdyNoError", "android.os.Bundle", "savedInstanceState", "void"), 47);
        ajc$tjp_1 = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.PointChargeLinkedEdyNoError", "", "", "void"), 70);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.trace(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_point_charge_linked_edyno_error);
        LinkedErrorModel.Parameter transitionParameter = null;
        if (savedInstanceState == null) {
            transitionParameter = (LinkedErrorModel.Parameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model = new LinkedErrorModel();
            this.model.parameter = transitionParameter;
        } else {
            this.model = (LinkedErrorModel) savedInstanceState.getSerializable("SAVED_INSTANCE_POINT_CHARGE_LINKED_ERROR");
            // In the restore branch the parameter comes from the saved model, and the intent is
            // not read again.
            transitionParameter = this.model.parameter;
        }
        // Covers both a missing intent extra and a restored model whose parameter was null.
        if (transitionParameter == null) {
            ErrorReporter.getInstance().report(new UnexpectedCaseException());
            finish();
            return;
        }
        // Visibility 0 shows a view and 8 hides it, so a mismatch swaps the changing explanation
        // for the mismatch one; otherwise the layout's own visibility stays as it is.
        if (transitionParameter.idMismatch) {
            ((ScrollView) findViewById(R.id.pclee_sv_id_mismatch)).setVisibility(0);
            ((ScrollView) findViewById(R.id.pclee_sv_changing)).setVisibility(8);
        }
        Button button = (Button) findViewById(R.id.goto_top_btn);
        Button settingButton = (Button) findViewById(R.id.pclene_goto_setting);
        TextView detailsTextV = (TextView) findViewById(R.id.pclee_link);
        button.setOnClickListener(new GotoTopClickListener(this));
        settingButton.setOnClickListener(new GotoSettingClickListener(this));
        detailsTextV.setOnClickListener(new DetailsLinkClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_INSTANCE_POINT_CHARGE_LINKED_ERROR", this.model);
    }

    /**
     * Back does not call the superclass; it reports the invocation to ScreenTracker, opens the top
     * page and finishes.
     */
    @Override
    public final void onBackPressed() {
        Invocation ajc$tva = SignatureFactory.createInvocation(ajc$tjp_1, this, this);
        // fails if the aspect is not bound
        ScreenTracker.getInstance();
        ScreenTracker.track(ajc$tva);
        TopPage.open(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }
}
