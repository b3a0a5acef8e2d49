/*
 * Checks the bank charge from an account the bank has not yet approved. The test marks the card's
 * first account with the first-time bank type and opens the top page. It taps the charge tile and
 * signs in if the confirmation does not appear in time, then accepts that confirmation. It then
 * inspects the intent that opens InternalBrowser: its connection and POST parameters must carry
 * the approving call, and nothing may have been charged. askOf polls for the app's standard dialog
 * fragment.
 */
package bankchip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.model2.StateHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.InternalBrowser;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;

/**
 * The bank charge from an account the partner bank has not yet approved (bank_type RAKUTEN_FIRST_TIME):
 * the top page's charge tile asks first; its yes fetches the approving information
 * (charge_get_rb_approving_info, RbApprovingInfoFragment) and opens the bank's approval page with it.
 */
@RunWith(ManifestProvidersRunner.class)
public class RakutenBankApprovalTest extends BankChargeRun {

    @Test
    public void anAccountNotYetApprovedOpensTheBanksApprovalPage() throws Exception {
        // Each bank account is a string array. Index 2 is set to the first-time type, and index 4
        // is read because the POST body must carry it after ID=.
        card().bankAccounts.get(0)[2] = "RAKUTEN_FIRST_TIME";
        String paymentWayId = card().bankAccounts.get(0)[4];
        TopPage page = (TopPage) AppHost.settle(TopPage.createIntent(RuntimeEnvironment.getApplication(),
                new TopPageParams.Builder(), false));
        // The charge tile is tapped only after the page stops reading the chip, or after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (page.isReadingChip() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        AppHost.idle();
        // Empties the page's started-activity queue, so only what the tap starts is seen
        // afterwards.
        shadowOf(page).clearNextStartedActivities();
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(page.findViewById(R.id.osaifu_tutorial_area));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // If no confirmation comes within 8 s, the member signs in and the wait goes on for up to
        // 20 s more.
        DialogFragment ask = askOf(page, 8000);
        if (ask == null) {
            signIn(page); // the member signs in where the charge asks for it
            ask = askOf(page, 20000);
        }
        // The confirmation's text, taken from this resource id, must be on the page.
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(page.getString(2131755556)));
        // Tapping yes fetches the approving information and then starts the browser, which may
        // take up to 20 s.
        AppHost.tap(((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent browser = AppHost.startedWithin(page, 20000);

        assertEquals(AppHost.describe(page), InternalBrowser.class.getName(), browser.getComponent().getClassName());
        StateHolder.ConnectionState connection =
                (StateHolder.ConnectionState) browser.getSerializableExtra("TRANSITION_PARAMETER");
        StateHolder.MessageHolder post =
                (StateHolder.MessageHolder) browser.getSerializableExtra("TRANSITION_PARAMETER_FOR_POST");
        // The connection's edyNumber field carries the stub server's approving address.
        assertEquals("http://127.0.0.1:18080/rb/approving", connection.edyNumber);
        // Only the prefix is compared, because the value after ENCP= is not fixed by the test.
        assertTrue(post.body, post.body.startsWith("CMD=BNK_CHG&CID=member0001&ID=" + paymentWayId + "&ENCP="));
        // The balance must stay uncharged because approval at the bank comes before any charge.
        assertEquals(0, card().chargedTotal); // nothing charged before the bank's approval
    }

    /**
     * Polls roughly every 140 ms, idling 100 ms of looper time and sleeping 40 ms, until the
     * standard dialog fragment appears. It returns null if the time runs out.
     */
    private static DialogFragment askOf(TopPage page, long millis) throws InterruptedException {
        DialogFragment ask = null;
        long end = System.currentTimeMillis() + millis;
        while (ask == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
            ask = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
        }
        return ask;
    }
}
