package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.model2.EdyCardRef;
import app.transition.TransitionParameters;
import chargemethod.CardWithoutChargeMethod;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The details page's charge-setting row by the card's state at the server, after the member signed in on the top
 * page: a card with a charge method opens the change screen, from there the delete confirmation, whose delete has
 * the server forget the card's charge method (and its auto-charge) and opens the delete-complete screen; a card
 * that credit cards cannot charge gets the server's notice and no screen, the phone's own card opens the charge
 * configuration.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeSettingRowTest extends DetailsRow {

    @Test
    public void cardWithAChargeMethodOpensTheChangeScreenAndItsDeleteForgetsIt() throws Exception {
        DucState state = startServer();
        DucState.Card card = state.cardByEdyNo(CARD_NO);
        card.autoChargeEnabled = true;
        Intent next = tapChargeSettingRow(CARD_NO);
        assertEquals(ChargeConfigRakutenIdModifySelect.class.getName(), next.getComponent().getClassName());
        assertEquals(CARD_NO, ((TransitionParameters.TransitionParametersData)
                next.getSerializableExtra("TRANSITION_PARAMETER")).cardInfo.edyNo);

        ChargeConfigRakutenIdModifySelect modify =
                Robolectric.buildActivity(ChargeConfigRakutenIdModifySelect.class, next).setup().get();
        CardWithoutChargeMethod.tap(modify, R.id.deleteSettingButton);
        Intent confirm = AppHost.nextStarted(modify);
        assertEquals(ChargeConfigRakutenIdDeleteConfirm.class.getName(), confirm.getComponent().getClassName());
        assertEquals(CARD_NO, ((EdyCardRef) confirm.getSerializableExtra("TRANSITION_PARAMETER")).edyNo);

        ChargeConfigRakutenIdDeleteConfirm delete =
                Robolectric.buildActivity(ChargeConfigRakutenIdDeleteConfirm.class, confirm).setup().get();
        CardWithoutChargeMethod.tap(delete, R.id.delete_charge_setting_button);
        Intent complete = CardWithoutChargeMethod.nextStarted(delete, 15000);
        assertEquals(ChargeConfigRakutenIdDeleteComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("-1", card.chargeMethod);
        assertFalse(card.autoChargeEnabled);
    }

    @Test
    public void cardThatCreditCardsCannotChargeIsRefused() throws Exception {
        System.setProperty("duc.stub.chargeMethod", "-1");
        DucState state = startServer();
        state.cardByEdyNo(CARD_NO).creditCard = null;
        DetailsPage details = openDetails(CARD_NO);
        TopPageRun.waitFor(() -> AppHost.describe(details).contains("dialog:"));
        assertTrue(AppHost.describe(details), AppHost.describe(details).contains("dialog:"));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void phonesCardOpensTheChargeConfiguration() throws Exception {
        startServer();
        Intent next = tapChargeSettingRow(TopPageRun.EDY_NO);
        assertEquals(ChargeConfiguration.class.getName(), next.getComponent().getClassName());
    }
}
