package bankchip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import chargeweb.TopPageSignIn;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.charge.ChargeComplete;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import toppage.TopPageParams;

/**
 * J13: the top page's charge tile (the card's charge method is the bank) has the member sign in and opens
 * BankCharge; the amount and the charge button check the member's identity status, ask the member's sign-in
 * again, charge the registered account at the server and write the value to the chip; ChargeComplete shows
 * the new balance.
 */
@RunWith(jp.belvevio.edyapp.testing.ManifestProvidersRunner.class)
public class BankChargeJobTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        return "3";
    }

    @Test
    public void j13_bankChargeWritesTheAmountToTheChipAndShowsTheNewBalance() throws Exception {
        TopPage page = (TopPage) AppHost.settle(TopPage.createIntent(RuntimeEnvironment.getApplication(),
                new TopPageParams.Builder(), false));
        long end = System.currentTimeMillis() + 10000;
        while (page.isReadingChip() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        AppHost.idle();
        shadowOf(page).clearNextStartedActivities();
        tap(page, R.id.osaifu_tutorial_area);
        Intent bank = signInAndNext(page);
        assertEquals(BankCharge.class.getName(), bank.getComponent().getClassName());

        BankCharge screen = Robolectric.buildActivity(BankCharge.class, bank).setup().get();
        AppHost.idle();
        tap(screen, R.id.charge_input_plus_5000);
        int amount = ChargeInputFragment.find(screen.getSupportFragmentManager()).getChargeAmount();
        tap(screen, R.id.charge_button);
        // the charge asks the member to sign in again before the account is charged
        Intent complete = afterSignIns(screen, 30000);

        System.out.println("BANKCHIP sign-ins " + signIns);
        assertNotNull(AppHost.describe(screen), complete);
        assertEquals(ChargeComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals(1200 + amount, ChipStore.get().getBalance());
        assertEquals(amount, state.findCard("2000000000000001", "0123456789ABCDEF").chargedTotal);
        ChargeComplete done = Robolectric.buildActivity(ChargeComplete.class, complete).setup().get();
        assertEquals(String.format("%,d", 1200 + amount),
                ((TextView) done.findViewById(R.id.id_charge_cmp_balance_amount)).getText().toString());
    }

    static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(600); // the app-wide double-tap guard
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The screen the charge screen starts next, the member signing in where the charge asks for it. */
    Intent afterSignIns(BankCharge screen, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
            Intent next = shadowOf(screen).peekNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(PreLoginScreen.class.getName())) {
                signIns++;
                signInFrom(screen, "pass1234");
            } else if (next != null) {
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        return null;
    }

    int signIns;
}
