package chargeconf9;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.model2.EdyCardRef;
import app.transition.TransitionParameters;
import chargemethod.CardWithoutChargeMethod;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * J17 along the app's path: the change screen (ChargeConfigRakutenIdModifySelect, started as the details page's
 * charge-setting row starts it) → its delete button → the delete confirmation for the card → delete: the server
 * forgets the card's charge method and the delete-complete screen opens.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeSettingDeleteFromChangeScreenTest extends CardWithoutChargeMethod {

    @Test
    public void j17_deleteButtonOfTheChangeScreenDeletesTheChargeMethod() throws Exception {
        state.findCard(EDY_NO, IDM).chargeMethod = "2";
        Intent modifyIntent = new Intent(RuntimeEnvironment.getApplication(), ChargeConfigRakutenIdModifySelect.class)
                .putExtra("TRANSITION_PARAMETER", new TransitionParameters.TransitionParametersData(EDY_NO));
        ChargeConfigRakutenIdModifySelect modify =
                Robolectric.buildActivity(ChargeConfigRakutenIdModifySelect.class, modifyIntent).setup().get();
        tap(modify, R.id.deleteSettingButton);
        Intent confirmIntent = nextStarted(modify, 5000);
        assertEquals(ChargeConfigRakutenIdDeleteConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        assertEquals(EDY_NO, ((EdyCardRef) confirmIntent.getSerializableExtra("TRANSITION_PARAMETER")).edyNo);

        ChargeConfigRakutenIdDeleteConfirm confirm =
                Robolectric.buildActivity(ChargeConfigRakutenIdDeleteConfirm.class, confirmIntent).setup().get();
        tap(confirm, R.id.delete_charge_setting_button);
        Intent complete = nextStarted(confirm, 15000);
        assertEquals(ChargeConfigRakutenIdDeleteComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("-1", state.findCard(EDY_NO, IDM).chargeMethod);
    }
}
