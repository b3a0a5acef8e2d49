package bankchip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.felicanetworks.mfc.ChipStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.charge.ChargeComplete;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The top page's charge tile (the card's charge method is the bank) has the member sign in and opens
 * BankCharge; the amount and the charge button check the member's identity status, ask the member's sign-in
 * again, charge the registered account at the server and write the value to the chip; ChargeComplete shows
 * the new balance.
 */
@RunWith(ManifestProvidersRunner.class)
public class BankChargeJobTest extends BankChargeRun {

    @Test
    public void bankChargeWritesTheAmountToTheChipAndShowsTheNewBalance() throws Exception {
        BankCharge screen = openBankCharge();
        charge(screen);
        until(screen, () -> shadowOf(screen).peekNextStartedActivity() != null
                && shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()
                        .equals(ChargeComplete.class.getName()), 30000);
        Intent complete = shadowOf(screen).getNextStartedActivity();

        assertNotNull(AppHost.describe(screen), complete);
        assertEquals(ChargeComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals(1200 + amount, ChipStore.get().getBalance());
        assertEquals(amount, card().chargedTotal);
        ChargeComplete done = Robolectric.buildActivity(ChargeComplete.class, complete).setup().get();
        assertEquals(String.format("%,d", 1200 + amount),
                ((TextView) done.findViewById(R.id.id_charge_cmp_balance_amount)).getText().toString());
    }
}
