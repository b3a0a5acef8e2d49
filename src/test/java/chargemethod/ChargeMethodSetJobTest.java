/*
 * Runs the card-based charge-setting flows under Robolectric against the server state from
 * CardWithoutChargeMethod, with the member signed in through SignInFlow. Each test opens a screen,
 * taps its button and uses nextStarted to catch the next screen's intent, which it feeds into the
 * next Robolectric activity. At the end it checks the card's charge method, selected member card
 * and lock flag in DucState. The first test starts from the top page's no-setting callback, the
 * second from the change screen for a card set to "3", and the third from a blacklisted card whose
 * set-up must be refused.
 */
package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.fragment.app.FragmentActivity;

import app.charge.CardUtils;
import app.click.topmenu.TopPageViewModel;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import app.model2.ExtendedRecord;
import app.transition.TransitionParameters;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import chargeconfig.ChargeConfigModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;

/**
 * A card without a charge method; the top page's charge flow opens ChargeConfigUnset; its charge-setting
 * button (the member signed in) fetches the card's charge information and the member's cards and opens the card
 * confirmation with the member's one card; its set-up button registers that card as the card's charge method
 * at the server, and the complete screen (first-charge lock) follows. A card charged from the bank changes to
 * the member's card the same way from the change screen (ChargeConfigRakutenIdModifySelect).
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeMethodSetJobTest extends CardWithoutChargeMethod {

    @Test
    public void unsetCardGetsTheMembersCardAsItsChargeMethod() throws Exception {
        // The flow fetches the member's cards, so the member has to be signed in first.
        signIn();
        // the top page's charge of a card without a charge method: the charge flow's answer opens ChargeConfigUnset
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The record carries the card number in label and the IDm in name, and is passed with an
        // empty result bean to the top page's no-setting callback.
        ExtendedRecord charged = new ExtendedRecord();
        charged.label = EDY_NO;
        charged.name = IDM;
        new TopPageViewModel.ChargeDialogCallback().onNoChargeSetting(top, new ChargeGetChargeMethodResultBean(), charged);
        // Only 1000 ms is allowed, because opening the unset screen needs no server call.
        Intent unsetIntent = nextStarted(top, 1000);
        assertEquals(ChargeConfigUnset.class.getName(), unsetIntent.getComponent().getClassName());

        ChargeConfigUnset unset = Robolectric.buildActivity(ChargeConfigUnset.class, unsetIntent).setup().get();
        tap(unset, R.id.chargeSettingButton);
        Intent confirmIntent = nextStarted(unset, 15000);
        assertEquals(ChargeConfigInfoConfirm.class.getName(), confirmIntent.getComponent().getClassName());

        ChargeConfigInfoConfirm confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirm.class, confirmIntent).setup().get();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // Before the set-up tap the card still has the seeded "-1".
        assertEquals("-1", card.chargeMethod);
        // the member's card as the page shows it: masked, its last four digits
        assertEquals("**** **** **** " + card.memberCards.get(0).last4(),
                ((TextView) confirm.findViewById(R.id.tv_credit_card_no)).getText().toString());
        tap(confirm, R.id.confirm_btn);
        Intent complete = nextStarted(confirm, 15000);

        assertEquals(ChargeConfigRakutenIdWithLockComplete.class.getName(), complete.getComponent().getClassName());
        // After set-up the card holds "2", the first member card's token is selected, and the
        // first-charge lock flag is set.
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
        assertTrue(card.initialLockOut);
    }

    @Test
    public void bankChargedCardChangesToTheMembersCard() throws Exception {
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // Starting at "3" with no selected token makes the change to the member's card visible.
        card.chargeMethod = "3";
        card.selectedMemberCardToken = null;
        signIn();
        // the details page's charge-setting row of a card with a setting opens the change screen
        Intent modifyIntent = new Intent(RuntimeEnvironment.getApplication(), ChargeConfigRakutenIdModifySelect.class)
                .putExtra("TRANSITION_PARAMETER", new TransitionParameters.TransitionParametersData(EDY_NO));
        ChargeConfigRakutenIdModifySelect modify =
                Robolectric.buildActivity(ChargeConfigRakutenIdModifySelect.class, modifyIntent).setup().get();
        tap(modify, R.id.changeSettingButton);
        Intent confirmIntent = nextStarted(modify, 15000);
        assertEquals(ChargeConfigInfoConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        ChargeConfigModel.ChargeConfigParam param =
                (ChargeConfigModel.ChargeConfigParam) confirmIntent.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, param.edyNo);
        // The confirmation gets the card number and every member card the server holds.
        assertEquals(card.memberCards.size(), param.cardInfoList.size());

        ChargeConfigInfoConfirm confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirm.class, confirmIntent).setup().get();
        tap(confirm, R.id.confirm_btn);
        Intent complete = nextStarted(confirm, 15000);

        assertEquals(ChargeConfigRakutenIdWithLockComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
    }

    @Test
    public void blockedMemberIsRefusedAndTheCardStaysUnset() throws Exception {
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // The blacklist flag makes the server refuse the set-up request for this card.
        card.chargeBlackListed = true;
        signIn();
        // Here the unset screen is opened directly with its own parameter type instead of through
        // the top page.
        Intent unsetIntent = new Intent(RuntimeEnvironment.getApplication(), ChargeConfigUnset.class)
                .putExtra("TRANSITION_PARAMETER", new ChargeConfigModel.UnsetTransitionData(EDY_NO));
        ChargeConfigUnset unset = Robolectric.buildActivity(ChargeConfigUnset.class, unsetIntent).setup().get();
        tap(unset, R.id.chargeSettingButton);
        ChargeConfigInfoConfirm confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirm.class, nextStarted(unset, 15000)).setup().get();
        tap(confirm, R.id.confirm_btn);
        // This is the refusal text the confirmation is expected to show.
        String refusal = "現在チャージ設定を変更できません。";
        long end = System.currentTimeMillis() + 15000;
        // Polls the screen description for the refusal text for up to 15 s of real time.
        while (!AppHost.describe(confirm).contains(refusal) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(40);
        }
        assertTrue(AppHost.describe(confirm), AppHost.describe(confirm).contains(refusal));
        // A refusal must not start any other screen.
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
        // The charge method stays at the seeded "-1".
        assertEquals("-1", card.chargeMethod);
    }
}
