package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.model4.TransferHistory;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * J13: the top page's charge tile, for a card whose charge method is the bank, has the member sign in; the
 * page's sign-in result resumes the bank charge (TopPageViewModel.BankChargeHandler): the member checks and
 * the identity-check status at the server, then BankCharge opens with the card and its registered account.
 */
@RunWith(ManifestProvidersRunner.class)
public class BankChargeFromTopPageTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        return "3";
    }

    @Test
    public void j13_chargeTileSignsInAndOpensBankChargeWithTheRegisteredAccount() throws Exception {
        TopPage page = openTopPage();
        sleep(600);
        page.findViewById(R.id.osaifu_tutorial_area).performClick();
        Intent bank = signInAndNext(page);

        assertNotNull(bank);
        assertEquals(BankCharge.class.getName(), bank.getComponent().getClassName());
        TransferHistory.TransferRecord record =
                (TransferHistory.TransferRecord) bank.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, record.header.label);
        assertEquals(state.findCard(EDY_NO, IDM).bankAccounts.get(0)[4], record.detail.getPaymentWayId());
    }
}
