package chargejoin8;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import chargeconfig.ChargeConfigModel;
import chargemethod.CardWithoutChargeMethod;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import app.transition.TransitionParameters;

/**
 * J16/J17's change screen (ChargeConfigRakutenIdModifySelect) on the first commit's view model
 * (RakutenIdModifySelectViewModel): its change button signs the member in through it, reads the card's charge
 * information and the member's cards, and opens the card confirmation for the card.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeSettingChangeJoinTest extends CardWithoutChargeMethod {

    @Test
    public void j17_changeButtonOpensTheCardConfirmationOfTheCard() throws Exception {
        state.findCard(EDY_NO, IDM).chargeMethod = "3";
        signIn();
        Intent modifyIntent = new Intent(RuntimeEnvironment.getApplication(), ChargeConfigRakutenIdModifySelect.class)
                .putExtra("TRANSITION_PARAMETER", new TransitionParameters.TransitionParametersData(EDY_NO));
        ChargeConfigRakutenIdModifySelect modify =
                Robolectric.buildActivity(ChargeConfigRakutenIdModifySelect.class, modifyIntent).setup().get();
        tap(modify, R.id.changeSettingButton);
        Intent confirm = nextStarted(modify, 15000);

        assertEquals(ChargeConfigInfoConfirm.class.getName(), confirm.getComponent().getClassName());
        ChargeConfigModel.ChargeConfigParam param =
                (ChargeConfigModel.ChargeConfigParam) confirm.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, param.edyNo);
        assertEquals(state.findCard(EDY_NO, IDM).memberCards.size(), param.cardInfoList.size());
    }
}
