package clicklistener;

import android.content.Intent;
import android.view.View;

import app.dialog.ProgressDialogFragment;
import commonlogin.CommonLogin;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeLogin;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdInput;
import params.ConfirmDialogParams;

/**
 * A screen's button listener; kind picks the action: 2 is the login button of the point-card
 * barcode's member login (the common login), 4 the login button of the initial setting's member-ID
 * input (opens the sign-in screen, with the terms, through the screen's launcher).
 */
public final class ActivityClickListener implements View.OnClickListener {
    private final Object target;
    private final int kind;

    public ActivityClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 2) {
            CommonLogin.start((BarcodeLogin) target);
        } else if (kind == 4) {
            InitialSettingRakutenIdInput input = (InitialSettingRakutenIdInput) target;
            ConfirmDialogParams params = new ConfirmDialogParams();
            params.message = input.getString(R.string.app_in_communication);
            params.cancelable = false;
            ProgressDialogFragment.show(input, params);
            Intent intent = new Intent(input, PreLoginScreen.class);
            intent.putExtra("NEED_TO_CHECK_TERMS_AND_CONDITIONS", true);
            input.issueLauncher.launch(intent);
        }
    }
}
