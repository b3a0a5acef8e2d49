package edy.app.lib.core.view.charge.config.card;

import android.content.Context;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import dialog.DialogHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredInput;
import params.DialogParams;

/**
 * The "use another ID" link of ChargeConfigRakutenIdRegisteredInput: asks whether to log in with another
 * member ID; yes (ReturnToIdInputListener) opens the member ID and password input for the same card.
 */
public final class OtherIdClickListener implements View.OnClickListener {
    private final ChargeConfigRakutenIdRegisteredInput input;
    private final Context context;

    public OtherIdClickListener(ChargeConfigRakutenIdRegisteredInput input, Context context) {
        this.input = input;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        DialogParams params = new DialogParams();
        params.message = context.getString(R.string.card_charge_setting_other_id_message);
        params.positiveLabel = context.getString(R.string.error_dialog_button_ok);
        params.positiveListener = new ChargeConfigRakutenIdRegisteredInput.ReturnToIdInputListener(input.chargeConfig);
        params.negativeLabel = context.getString(R.string.cancel);
        params.hasNegativeButton = true;
        DialogHelper.showAlert(input, params);
    }
}
