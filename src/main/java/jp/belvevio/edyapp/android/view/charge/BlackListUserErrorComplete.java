/*
 * Shows the completion screen that BlackListUserError opens after its API call succeeds. Its
 * PaymentHistory model is rebuilt from the intent's TRANSITION_PARAMETER on a fresh start, or from
 * the saved bundle on recreation, and onSaveInstanceState saves it again. The nav_to_top button is
 * handled by a BlackListErrorCompleteClickListener built with this activity.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.os.Bundle;
import android.widget.Button;

import base.BaseActivity;

import app.crashlytics.aspect.CrashlyticsAspect;
import app.charge.callback.BlackListErrorCompleteClickListener;

import app.model4.PaymentHistory;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation.InvocationTarget;

import jp.belvevio.edyapp.R;

public class BlackListUserErrorComplete extends BaseActivity {

    public PaymentHistory model;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The join point is logged before super.onCreate, so it is recorded even if later setup
        // throws.
        CrashlyticsAspect.logJoinPoint(SignatureFactory.makeJP(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_black_list_user_error_complete);

        // Only a fresh launch reads the intent. Recreation restores the model stored under
        // SAVE_INSTANCE_BLACK_LIST_USER_ERROR_COMPLETE.
        if (savedInstanceState == null) {
            PaymentHistory.PaymentEntry serializableExtra = (PaymentHistory.PaymentEntry)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model = new PaymentHistory();
            model.entry = serializableExtra;
        } else {
            model = (PaymentHistory)savedInstanceState.getSerializable(SAVE_INSTANCE_BLACK_LIST_USER_ERROR_COMPLETE);
        }

        Button completeButton = (Button)findViewById(R.id.nav_to_top);
        completeButton.setOnClickListener(new BlackListErrorCompleteClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate's restore branch reads.
        outState.putSerializable(SAVE_INSTANCE_BLACK_LIST_USER_ERROR_COMPLETE, model);
    }

    public static final InvocationTarget onCreateJoinPoint;

    private static final String SAVE_INSTANCE_BLACK_LIST_USER_ERROR_COMPLETE = "SAVE_INSTANCE_BLACK_LIST_USER_ERROR_COMPLETE";

    static {
        // The onCreate descriptor is built once, when the class loads, and reused by every
        // onCreate.
        SignatureFactory signatureFactory = new SignatureFactory(BlackListUserErrorComplete.class, "BlackListUserErrorComplete.java");
        onCreateJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.BlackListUserErrorComplete", "android.os.Bundle", "savedInstanceState", "void"));
    }
}
