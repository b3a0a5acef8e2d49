/*
 * A tap opens PointChargeExplain for the card held by the PointCharge popup, passing a
 * PointChargeModel.Params under "TRANSITION_PARAMETER" with the login button hidden.
 */
package chargebase;

import android.content.Intent;
import android.view.View;

import exchangemodel.PointChargeModel;
import jp.belvevio.edyapp.android.view.charge.PointCharge;
import jp.belvevio.edyapp.android.view.rspexchange.PointChargeExplain;

/** The point charge's explanation button: the point charge's explanation, without its login button. */
public final class ExplanationClickListener implements View.OnClickListener {
    private final PointCharge charge;

    public ExplanationClickListener(PointCharge charge) {
        this.charge = charge;
    }

    @Override
    public void onClick(View v) {
        PointChargeModel.Params params = new PointChargeModel.Params();
        params.hideLoginButton = true;
        // Precondition: the popup's model must already hold params.cardInfo when tapped. cardId
        // takes the card's edyNo, and idm takes its areaCode.
        params.cardId = charge.model.params.cardInfo.edyNo;
        params.idm = charge.model.params.cardInfo.areaCode;
        Intent intent = new Intent(charge, PointChargeExplain.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        charge.startActivity(intent);
    }
}
