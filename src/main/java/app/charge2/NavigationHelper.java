package app.charge2;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.android.view.charge.ChargeComplete;
import model.ChargeCompleteModel;

/**
 * Screen changes at the end of a charge.
 */
public final class NavigationHelper {

    /**
     * Opens the charge completion screen for the amount just charged to the card and closes the
     * charge screen behind it.
     */
    public static void startChargeCompleteTaA(FragmentActivity activity, int chargeAmount, String edyNo, String idm) {
        ChargeCompleteModel.ChargeCompleteParameter parameter = new ChargeCompleteModel.ChargeCompleteParameter();
        parameter.chargeAmount = chargeAmount;
        parameter.cardId = edyNo;
        Intent intent = new Intent(activity, ChargeComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", parameter);
        activity.startActivity(intent);
        activity.finish();
    }
}
