/*
 * Opens the auth type selection for the point charge, seeded with the charge model's current auth
 * type, and starts it under request code 101.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.content.Intent;
import android.view.View;

import model.AutoChargeConfig;

/** The point charge's auth setting button: the member picks how charges are confirmed (result 101). */
public final class AuthSettingClickListener implements View.OnClickListener {
    private final PointCharge charge;

    public AuthSettingClickListener(PointCharge charge) {
        this.charge = charge;
    }

    @Override
    public void onClick(View v) {
        AutoChargeConfig config = new AutoChargeConfig();
        config.authType = charge.model.authType;
        config.category = "[Android_app]pointcharge:auth";
        config.screenLabel = "[Android_app]pointcharge:auth:device";
        config.deviceActionLabel = "pointcharge_auth_device";
        config.passwordActionLabel = "pointcharge_auth_pw";
        config.okActionLabel = "pointcharge_auth_ok";
        config.cancelActionLabel = "pointcharge_auth_cancel";
        config.defaultActionLabel = "pointcharge_auth_default";
        Intent intent = new Intent(charge, ChargeAuthTypeSelectActivity.class);
        // The selection screen is given the config under the extra key "model", so its labels and
        // current type must be set before this line.
        intent.putExtra("model", config);
        charge.startActivityForResult(intent, 101);
    }
}
