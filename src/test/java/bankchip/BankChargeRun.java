package bankchip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import chargeweb.TopPageSignIn;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * The steps of the bank charge its tests share: the card's charge method is the bank, the top page's
 * charge tile, the member's sign-in, BankCharge with the card's registered account, the amount and the charge
 * button with the sign-in the charge asks for again.
 */
public abstract class BankChargeRun extends TopPageSignIn {

    /** The amount on the charge screen when the charge button was tapped. */
    protected int amount;

    @Override
    protected String chargeMethod() {
        return "3";
    }

    /** The phone's card at the server replacement. */
    protected DucState.Card card() {
        return state.findCard("2000000000000001", "0123456789ABCDEF");
    }

    /** The charge tile of the top page, the member's sign-in, up to the bank charge screen it opens. */
    protected BankCharge openBankCharge() throws Exception {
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
        // a notice the screen may open with (a new member's lowered limit) is closed as the member does (its OK)
        DialogFragment notice = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
        if (notice != null) {
            AppHost.tap(((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            AppHost.idle();
        }
        return screen;
    }

    /** 5,000 yen more than the amount the screen starts at, and the charge button. */
    protected void charge(BankCharge screen) throws InterruptedException {
        tap(screen, R.id.charge_input_plus_5000);
        amount = ChargeInputFragment.find(screen.getSupportFragmentManager()).getChargeAmount();
        // the charge button waits for the way the member confirms the charge: the password
        tap(screen, R.id.rb_auth_pw);
        tap(screen, R.id.charge_button);
    }

    /** Waits (real time) until done, the member signing in where the charge asks for it. */
    protected void until(BankCharge screen, BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
            Intent next = shadowOf(screen).peekNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(PreLoginScreen.class.getName())) {
                signInFrom(screen, "pass1234");
            }
        }
    }

    static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(activity.findViewById(id));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
