/*
 * Shows the device authentication on/off switch in the charge settings and keeps it in step with
 * the stored auth type. Turning the switch on shows an error dialog when AppUtils.isDeviceAuthSet
 * is false; otherwise it shows AuthAlertFragment, whose forward path launches
 * ChargeConfigDeviceAuthLogin. A RESULT_OK from that login stores the type "device", and any other
 * result turns the switch back off. Turning the switch off clears the stored type at once. The
 * change listener is detached around every programmatic setChecked, so only user taps run
 * onCheckedChanged.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;

import jp.belvevio.edyapp.R;
import params.DialogParams;
import dialog.DialogHelper;
import app.charge.AppUtils;
import jp.belvevio.edyapp.android.view.authentication.AuthAlertFragment;

public class ChargeConfigDeviceAuthentication extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, AuthAlertFragment.Callback {
    @BindView(R.id.charge_config_device_auth_terms_link)
    public TextView edyDeviceAuthTermsLink;
    public boolean isTopDetail;
    @BindView(R.id.config_device_auth_swith)
    public CompoundButton toggleDeviceAuthSwitch;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.device_authentication_laytout);
        // The Boolean extra must be present; it selects the tracking event names used throughout
        // this screen.
        this.isTopDetail = ((Boolean) getIntent().getSerializableExtra("TRANSITION_PARAMETER")).booleanValue();
        if (this.isTopDetail) {
            AppUtils.sendTrackEvent("[Android_app]top_detail:setting:auth", null, null);
        } else {
            AppUtils.sendTrackEvent("[Android_app]top_card_detail:setting:auth", null, null);
        }
        ButterKnife.bind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here means the setChecked in onResume runs with no listener, so restoring the
        // stored state does not count as a user change.
        this.toggleDeviceAuthSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch is reloaded from AppUtils.isDeviceAuthEnabled on every resume, including
        // after returning from the login screen.
        this.toggleDeviceAuthSwitch.setChecked(AppUtils.isDeviceAuthEnabled(this));
        this.edyDeviceAuthTermsLink.setOnClickListener(new TermsLinkListener(this));
        this.toggleDeviceAuthSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode is not checked, so any RESULT_OK (-1), such as the login screen finishing
        // after success, stores "device" and shows the confirmation. Any other result code resets
        // the switch.
        if (resultCode == -1) {
            AppUtils.setDeviceAuthType(this, "device");
            DialogParams alertDialogParams = new DialogParams();
            alertDialogParams.message = getString(R.string.config_device_auth_set_msg);
            alertDialogParams.positiveLabel = getString(R.string.config_device_auth_unset_btn_close);
            alertDialogParams.cancelable = true;
            if (this.isTopDetail) {
                AppUtils.sendTrackEvent("[Android_app]top_detail:comp:auth:on", null, null);
            } else {
                AppUtils.sendTrackEvent("[Android_app]top_card_detail:comp:auth:on", null, null);
            }
            DialogHelper.showAlert(this, alertDialogParams);
            return;
        }
        resetToggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (this.isTopDetail) {
            AppUtils.sendScreenEvent("[Android_app]top_detail:setting:auth", "top_detail_chargesetting_auth_check");
        } else {
            AppUtils.sendScreenEvent("[Android_app]top_card_detail:setting:auth", "top_card_detail_chargesetting_auth_check");
        }
        // There are three outcomes. Checked without device auth set shows an error dialog and
        // returns; checked with it set shows AuthAlertFragment; unchecked clears the type.
        if (isChecked) {
            // The stored type is not changed on this path, and the switch stays checked while the
            // dialog is shown.
            if (!AppUtils.isDeviceAuthSet(this)) {
                DialogParams alertDialogParams = new DialogParams();
                alertDialogParams.title = getString(R.string.err_title);
                alertDialogParams.message = getString(R.string.device_auth_not_set_choose_setting_msg);
                alertDialogParams.positiveLabel = getString(R.string.setting_button_pt);
                alertDialogParams.negativeLabel = getString(R.string.btn_not_setting);
                alertDialogParams.cancelable = true;
                alertDialogParams.cancelListener = new GoToSettingsListener(this);
                alertDialogParams.negativeListener = new CloseDeviceAuthListener(this);
                if (this.isTopDetail) {
                    AppUtils.sendTrackEvent("[Android_app]top_detail:status:nonsetting", null, null);
                } else {
                    AppUtils.sendTrackEvent("[Android_app]top_card_detail:status:nonsetting", null, null);
                }
                alertDialogParams.positiveListener = new DismissDeviceAuthListener(this);
                DialogHelper.showAlert(this, alertDialogParams);
                return;
            }
            if (this.isTopDetail) {
                AppUtils.sendTrackEvent("[Android_app]top_detail:setting:auth:alert", null, null);
            } else {
                AppUtils.sendTrackEvent("[Android_app]top_card_detail:setting:auth:alert", null, null);
            }
            // This activity implements AuthAlertFragment.Callback; the onAlert methods below
            // continue this flow.
            new AuthAlertFragment().show(getSupportFragmentManager(), "");
            return;
        }
        // Turning the switch off takes effect immediately with an empty type and needs no login
        // step.
        AppUtils.setDeviceAuthType(this, "");
        DialogParams unsetDialogParams = new DialogParams();
        unsetDialogParams.message = getString(R.string.config_device_auth_unset_msg);
        unsetDialogParams.positiveLabel = getString(R.string.config_device_auth_unset_btn_close);
        unsetDialogParams.cancelable = true;
        if (this.isTopDetail) {
            AppUtils.sendTrackEvent("[Android_app]top_detail:comp:auth:off", null, null);
        } else {
            AppUtils.sendTrackEvent("[Android_app]top_card_detail:comp:auth:off", null, null);
        }
        DialogHelper.showAlert(this, unsetDialogParams);
    }

    @Override
    public void onAlertBack() {
        if (this.isTopDetail) {
            AppUtils.sendScreenEvent("[Android_app]top_detail:setting:auth:alert", "top_detail_chargesetting_auth_alert_back");
        } else {
            AppUtils.sendScreenEvent("[Android_app]top_card_detail:setting:auth:alert", "top_card_detail_chargesetting_auth_alert_back");
        }
        resetToggle();
    }

    @Override
    public void onAlertDismiss() {
        if (this.isTopDetail) {
            AppUtils.sendScreenEvent("[Android_app]top_detail:setting:auth:alert", "top_detail_chargesetting_auth_alert_back");
        } else {
            AppUtils.sendScreenEvent("[Android_app]top_card_detail:setting:auth:alert", "top_card_detail_chargesetting_auth_alert_back");
        }
        resetToggle();
    }

    @Override
    public void onAlertForward() {
        if (this.isTopDetail) {
            AppUtils.sendScreenEvent("[Android_app]top_detail:setting:auth:alert", "top_detail_chargesetting_auth_alert_forward");
        } else {
            AppUtils.sendScreenEvent("[Android_app]top_card_detail:setting:auth:alert", "top_card_detail_chargesetting_auth_alert_forward");
        }
        boolean isTopDetail = this.isTopDetail;
        // reads a static of ChargeConfigDeviceAuthLogin, which initializes that class
        int failureCount = ChargeConfigDeviceAuthLogin.loginFailureCount;
        Intent intent = new Intent(this, ChargeConfigDeviceAuthLogin.class);
        intent.putExtra("TRANSITION_PARAMETER", isTopDetail);
        // 5432 is never compared later; onActivityResult acts on resultCode alone.
        startActivityForResult(intent, 5432);
    }

    /**
     * Detach, set, reattach. Without this, setChecked(false) would call onCheckedChanged, which
     * clears the type again, sends the off event and shows the unset dialog.
     */
    public final void resetToggle() {
        this.toggleDeviceAuthSwitch.setOnCheckedChangeListener(null);
        this.toggleDeviceAuthSwitch.setChecked(false);
        this.toggleDeviceAuthSwitch.setOnCheckedChangeListener(this);
    }
}
