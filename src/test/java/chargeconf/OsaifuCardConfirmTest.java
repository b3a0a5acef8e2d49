/*
 * Walks the phone card's charge-method set-up from the unset screen through the card confirmation
 * and the card selection to the phone card's confirmation, building each next screen from the
 * intent the previous one started. The stub card's member card starts unauthenticated, so the last
 * step takes a security code. The test then checks that the stub card holds charge method "2", has
 * the member card's token selected and is not initially locked out.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import chargeconfig.ChargeConfigModel;
import chargemethod.CardWithoutChargeMethod;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Charge-method set-up for the phone's own card: from the card confirmation's other-card link, the card selection's select button
 * of the member's card (CardClickListener) opens the phone card's confirmation (osaifu ChargeConfigInfoConfirm);
 * its register button, with the card's security code, has the code checked and sets the member's card as the
 * card's charge method at the server; ChargeConfigComplete follows.
 */
@RunWith(ManifestProvidersRunner.class)
public class OsaifuCardConfirmTest extends CardWithoutChargeMethod {

    @Test
    public void thePhoneCardGetsTheMembersCardAfterItsSecurityCode() throws Exception {
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // Unauthenticated, so the final osaifu confirmation needs the security code typed at the
        // end.
        card.memberCards.get(0).authenticated = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        signIn();
        Intent unsetIntent = new Intent(RuntimeEnvironment.getApplication(), ChargeConfigUnset.class)
                .putExtra("TRANSITION_PARAMETER", new ChargeConfigModel.UnsetTransitionData(EDY_NO));
        ChargeConfigUnset unset = Robolectric.buildActivity(ChargeConfigUnset.class, unsetIntent).setup().get();
        tap(unset, R.id.chargeSettingButton);
        // This is the card package's ChargeConfigInfoConfirm, written out in full because the
        // imported name refers to the osaifu screen asserted later.
        jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm cardConfirm = Robolectric.buildActivity(
                jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm.class,
                nextStarted(unset, 15000)).setup().get();
        tap(cardConfirm, R.id.text_select_card_button);
        ChargeConfigSelectCard select = Robolectric.buildActivity(ChargeConfigSelectCard.class,
                nextStarted(cardConfirm, 5000)).setup().get();
        RecyclerView list = select.findViewById(R.id.card_recycler_view);
        // A RecyclerView creates view holders only once it is laid out. Without this measure and
        // layout into a 1000 by 2000 box, findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        sleep(600);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_button).performClick();
        Intent confirmIntent = nextStarted(select, 5000);
        // The unqualified name is the osaifu confirmation, the phone card's own screen, not the
        // card-package one opened earlier.
        assertEquals(ChargeConfigInfoConfirm.class.getName(), confirmIntent.getComponent().getClassName());

        ChargeConfigInfoConfirm confirm = Robolectric.buildActivity(ChargeConfigInfoConfirm.class, confirmIntent).setup().get();
        ((EditText) confirm.findViewById(R.id.osaifu_confirm_security_code)).setText("123");
        tap(confirm, R.id.registButton);
        Intent complete = nextStarted(confirm, 15000);

        assertEquals(ChargeConfigComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
        assertFalse(card.initialLockOut);
    }
}
