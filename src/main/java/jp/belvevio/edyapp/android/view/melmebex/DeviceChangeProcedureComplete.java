/*
 * Completion screen for the device-change procedure. It builds an EkycStatusHolder from the
 * intent's TRANSITION_PARAMETER, or restores it from saved state under SAVED_KEY_MODEL. The eKYC
 * status in that model then decides the close button: UNAPPLIED, RECONFIRMATION_REQUIRED,
 * DEVICE_UNCONFIRMED and REJECTED relabel the button and route it to DeviceChangeIdVerifyListener,
 * and any other status routes it to DeviceChangeTopPageListener with the layout's label. Back
 * presses are only tracked.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import base.BaseActivity;
import app.melmebex.DeviceChangeIdVerifyListener;
import app.melmebex.DeviceChangeTopPageListener;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import aspect.ActivityAspect;
import app.charge.state.EkycStatusHolder;
import analytics.AnalyticsTracker;

import android.os.Bundle;
import android.widget.Button;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;

public class DeviceChangeProcedureComplete extends BaseActivity {

    /** Opens this screen with its transition parameter. */
    public static final screen.BaseScreen.Launcher launcher = new screen.BaseScreen.Launcher(DeviceChangeProcedureComplete.class);

    public static final Invocation.InvocationTarget onCreateSignature;
    public static final Invocation.InvocationTarget onBackPressedSignature;

    /**
     * Saved in onSaveInstanceState and restored in onCreate under the same key.
     */
    public EkycStatusHolder procedureModel;

    static {
        final SignatureFactory factory = new SignatureFactory(DeviceChangeProcedureComplete.class, "DeviceChangeProcedureComplete.java");
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedSignature = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        // Only tracks the press; super.onBackPressed is not called, so the default back handling
        // does not close the screen.
        AnalyticsTracker.track(SignatureFactory.createInvocation(onBackPressedSignature, this, this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", procedureModel);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            procedureModel = new EkycStatusHolder();
            // The holder is taken from the intent without a null check, and onCreate reads
            // holder.status right after setContentView.
            procedureModel.holder = (EkycStatusHolder.EkycStatusDetail) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        } else {
            procedureModel = (EkycStatusHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        setContentView(R.layout.activity_device_change_procedure_complete);
        final Button closeButton = findViewById(R.id.btn_top_page);
        final RcashEkycGetEkycAuthResultBean.EkycAuthStatus status = procedureModel.holder.status;
        // eKYCが未完了の状態ではボタンの文言と遷移先を切り替える
        if (status != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED
                && status != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED
                && status != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED
                && status != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED) {
            // Any status other than the four listed keeps the label from the layout and goes to
            // the top-page listener.
            closeButton.setOnClickListener(new DeviceChangeTopPageListener(this));
        } else {
            // The label is changed before the listener is set; both go with the ID-verification
            // route.
            closeButton.setText(getString(R.string.ekyc_input_id_top_button_label));
            closeButton.setOnClickListener(new DeviceChangeIdVerifyListener(this));
        }
    }

}
