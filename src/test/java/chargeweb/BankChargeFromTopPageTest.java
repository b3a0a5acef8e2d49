package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.model4.TransferHistory;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The top page's charge tile, for a card whose charge method is the bank, has the member sign in; the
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
    public void chargeTileSignsInAndOpensBankChargeWithTheRegisteredAccount() throws Exception {
        TopPage page = AppHost.topPage();
        sleep(600);
        AppHost.tap(page.findViewById(R.id.osaifu_tutorial_area));
        Intent bank = signInAndNext(page);

        assertNotNull(bank);
        assertEquals(BankCharge.class.getName(), bank.getComponent().getClassName());
        TransferHistory.TransferRecord record =
                (TransferHistory.TransferRecord) bank.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, record.header.label);
        assertEquals(state.findCard(EDY_NO, IDM).bankAccounts.get(0)[4], record.detail.getPaymentWayId());
    }

    /** A member who has not passed the identity check (eKYC) at the service is told so; no bank charge opens. */
    @Test
    public void memberWithoutIdentityCheckGetsTheNoticeInsteadOfTheCharge() throws Exception {
        state.findCard(EDY_NO, IDM).ekycStatus = "0";
        TopPage page = AppHost.topPage();
        sleep(600);
        AppHost.tap(page.findViewById(R.id.osaifu_tutorial_area));
        signIn(page);

        long end = System.currentTimeMillis() + 20000;
        while (page.getSupportFragmentManager().findFragmentByTag("EKYC_NO_CMP_DIALOG_FRAGMENT_TAG") == null
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(40);
        }
        assertNotNull(AppHost.describe(page),
                page.getSupportFragmentManager().findFragmentByTag("EKYC_NO_CMP_DIALOG_FRAGMENT_TAG"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
