package bankchip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.felicanetworks.mfc.ChipStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.dialog.StandardAlertDialogFragment;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The rules the bank charge rests on: the server charges only a bank account registered for the card,
 * and refuses a member who may not charge (nothing is written to the chip and the screen says why); a charge
 * the server booked but never wrote to the chip goes onto it first (the transaction check and recovery).
 */
@RunWith(ManifestProvidersRunner.class)
public class BankChargeRulesTest extends BankChargeRun {

    @Test
    public void anAccountNoLongerRegisteredIsNotChargedAndTheServersReasonIsShown() throws Exception {
        BankCharge screen = openBankCharge();
        card().bankAccounts.clear(); // removed meanwhile (another phone, the member's page)
        charge(screen);
        until(screen, () -> AppHost.describe(screen).contains("銀行口座が登録されていません"), 30000);

        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains("銀行口座が登録されていません"));
        assertEquals(1200, ChipStore.get().getBalance());
        assertEquals(0, card().chargedTotal);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aMemberRefusedByTheServerIsSentToTheChargeSettings() throws Exception {
        BankCharge screen = refusedCharge();

        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(screen.getString(R.string.message_charge_error)));
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(screen.getString(R.string.btn_open_charge_setting)));
        assertEquals(1200, ChipStore.get().getBalance());
        assertEquals(0, card().chargedTotal);
    }

    @Test
    public void aMemberRefusedByTheServerIsShownTheRefusalOnce() throws Exception {
        BankCharge screen = refusedCharge();
        AppHost.idle();

        assertEquals(AppHost.describe(screen), 1, screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StandardAlertDialogFragment).count());
    }

    @Test
    public void aChargeBookedWhoseChipWriteNeverRanGoesOntoTheChipBeforeAnotherCharge() throws Exception {
        BankCharge screen = openBankCharge();
        card().gifts.clear(); // nothing else held at the centre for the card
        state.openCharge(card(), 3000); // charged at the server; the phone lost the chip write session
        charge(screen);
        String recovered = screen.getString(R.string.f_balance_atm_balance_fetch_completed);
        until(screen, () -> AppHost.describe(screen).contains(recovered), 30000);

        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(recovered));
        assertEquals(1200 + 3000, ChipStore.get().getBalance());
        assertEquals(3000, card().chargedTotal); // the new amount was not charged
    }

    /** A charge of a member whom the server refuses, until the refusal shows. */
    private BankCharge refusedCharge() throws Exception {
        BankCharge screen = openBankCharge();
        card().chargeBlackListed = true;
        charge(screen);
        String refusal = screen.getString(R.string.message_charge_error);
        until(screen, () -> AppHost.describe(screen).contains(refusal), 30000);
        return screen;
    }
}
