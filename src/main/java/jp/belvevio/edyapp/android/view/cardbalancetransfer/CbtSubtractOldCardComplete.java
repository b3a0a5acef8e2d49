/*
 * Shows a completion screen that marks STEP2 in the CbtNavigation bar and hands its top-page
 * button to a SubtractOldCardCompleteListener. The StringIntHolder model is built from the
 * intent's TRANSITION_PARAMETER on a fresh start and read from the saved bundle on recreation.
 * onSaveInstanceState writes it back under the same SAVED_KEY_MODEL, so both paths agree.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import app.cardtransfer.click.SubtractOldCardCompleteListener;

import android.os.Bundle;
import android.widget.Button;

import app.charge.callback.CreditCardCompleteDialogListener;

import base.BaseActivity;

import app.edy.dialogdata.StringIntHolder;

import analytics.AnalyticsTracker;

import jp.belvevio.edyapp.R;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation.InvocationTarget;

public class CbtSubtractOldCardComplete extends BaseActivity {

    public StringIntHolder model;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The join point is recorded before super.onCreate, so the call is logged even if later
        // setup throws.
        CreditCardCompleteDialogListener.recordJoinPoint(SignatureFactory.makeJP(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_cbt_subtract_old_card_complete);

        // A null bundle means a fresh launch. The payload is then wrapped in a new holder;
        // otherwise the whole holder saved in onSaveInstanceState is reused.
        if (savedInstanceState == null) {
            StringIntHolder.StringIntPayload serializableExtra = (StringIntHolder.StringIntPayload)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model = new StringIntHolder();
            model.payload = serializableExtra;
        } else {
            model = (StringIntHolder)savedInstanceState.getSerializable(SAVED_KEY_MODEL);
        }

        CbtNavigation navigation = findViewById(R.id.navigation);
        navigation.setStatus(CbtNavigation.Step.STEP2);

        Button topPageButton = (Button)findViewById(R.id.top_page_button);
        topPageButton.setOnClickListener(new SubtractOldCardCompleteListener(this));
    }

    @Override
    public final void onBackPressed() {
        // The back press is only tracked. super.onBackPressed is not called, so the back key
        // leaves this screen open.
        AnalyticsTracker.trackBackPressed(SignatureFactory.makeJP(onBackPressedJoinPoint, this, this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the key that onCreate's restore branch reads.
        outState.putSerializable(SAVED_KEY_MODEL, model);
    }

    public static final InvocationTarget onCreateJoinPoint;

    public static final InvocationTarget onBackPressedJoinPoint;

    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    static {
        // The join point descriptors are built once, when the class loads, and are reused by every
        // onCreate and onBackPressed call.
        SignatureFactory signatureFactory = new SignatureFactory(CbtSubtractOldCardComplete.class, "CbtSubtractOldCardComplete.java");
        onCreateJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete", "", "", "void"));
    }
}
