package bankchip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.felicanetworks.mfc.ChipStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The rules the bank charge (J13) rests on: the server charges only a bank account registered for the card,
 * and refuses a member who may not charge; either way nothing is written to the chip and the screen says why.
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
        BankCharge screen = openBankCharge();
        card().chargeBlackListed = true;
        charge(screen);
        String refusal = screen.getString(R.string.message_charge_error);
        until(screen, () -> AppHost.describe(screen).contains(refusal), 30000);

        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(refusal));
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(screen.getString(R.string.btn_open_charge_setting)));
        assertEquals(1200, ChipStore.get().getBalance());
        assertEquals(0, card().chargedTotal);
    }
}
