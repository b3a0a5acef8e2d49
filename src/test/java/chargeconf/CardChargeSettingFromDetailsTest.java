package chargeconf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import chargeconfig.ChargeConfigModel;
import chargemethod.CardWithoutChargeMethod;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Physical-card path: the top page's details link of a card held besides the phone's chip opens the details
 * page; its charge-setting row (the card has no charge method) opens ChargeConfigUnset for that card, and with the
 * member signed in on the top page the member's card becomes the card's charge method at the server.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardChargeSettingFromDetailsTest extends DetailsRow {

    @Test
    public void detailsRowOfACardSetsTheMembersCardAsItsChargeMethod() throws Exception {
        System.setProperty("duc.stub.chargeMethod", "-1");
        DucState state = startServer();
        Intent unsetIntent = tapChargeSettingRow(CARD_NO);
        assertEquals(ChargeConfigUnset.class.getName(), unsetIntent.getComponent().getClassName());
        assertEquals(CARD_NO, ((ChargeConfigModel.UnsetTransitionData)
                unsetIntent.getSerializableExtra("TRANSITION_PARAMETER")).edyNo);

        ChargeConfigUnset unset = Robolectric.buildActivity(ChargeConfigUnset.class, unsetIntent).setup().get();
        CardWithoutChargeMethod.tap(unset, R.id.chargeSettingButton);
        ChargeConfigInfoConfirm confirm = Robolectric.buildActivity(ChargeConfigInfoConfirm.class,
                AppHost.nextStarted(unset)).setup().get();
        CardWithoutChargeMethod.tap(confirm, R.id.confirm_btn);
        Intent complete = AppHost.nextStarted(confirm);

        assertEquals(ChargeConfigRakutenIdWithLockComplete.class.getName(), complete.getComponent().getClassName());
        DucState.Card card = state.cardByEdyNo(CARD_NO);
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
    }
}
