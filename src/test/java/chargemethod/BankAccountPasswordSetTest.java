/*
 * Opens the password input screen with a parameter naming the test card and member, types a
 * password and taps next. It then checks which screen is started next and the charge method stored
 * in the server's DucState. seed makes the card start at "-1", so any change is visible. The two
 * submit overloads differ only in the "FROM" extra: "SELECT" leads to the complete screen and a
 * changed method, and an empty value leads to the bank account screen with the method left as it
 * was. A wrong password is refused by the sign-in server, which counts its refusals.
 */
package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import ae.ChargeConfigModel;
import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import charge.state.ChargeState;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppPasswordInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import server.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bank charge set up with the member's password (ChargeConfigRppPasswordInput, opened as the charge-method
 * list opens it with "SELECT"): the member's password authenticates the card at the online service and the card's
 * charge method becomes the bank; a refused password leaves the charge method as it was. Opened by the charge-method
 * choice (no "FROM"), the password opens the bank account screen with the card's accounts.
 */
@RunWith(ManifestProvidersRunner.class)
public class BankAccountPasswordSetTest extends BankCardSetUp {

    /**
     * Set before the server starts, so the card's initial charge method is "-1" and each test can
     * tell whether the flow changed it.
     */
    @Override
    void seed() {
        System.setProperty("duc.stub.chargeMethod", "-1");
    }

    /**
     * This is the path the charge-method list takes.
     */
    private ChargeConfigRppPasswordInput submit(String password) throws InterruptedException {
        return submit(password, "SELECT");
    }

    /**
     * from goes into the "FROM" extra, which decides where a successful password leads.
     */
    private ChargeConfigRppPasswordInput submit(String password, String from) throws InterruptedException {
        ChargeConfigModel.TransitionParameter parameter = new ChargeConfigModel.TransitionParameter();
        parameter.setEdyNo(EDY_NO);
        parameter.setIdm(IDM);
        parameter.rakutenId = "edy.member";
        // The bank charge info holds the same member ID as the parameter.
        parameter.bankChargeInfo = new ChargeGetChargeMethodResultBean.BankChargeInfo();
        parameter.bankChargeInfo.setRakutenId("edy.member");
        Intent intent = new Intent(context, ChargeConfigRppPasswordInput.class)
                .putExtra("TRANSITION_PARAMETER", parameter).putExtra("FROM", from);
        ChargeConfigRppPasswordInput screen =
                Robolectric.buildActivity(ChargeConfigRppPasswordInput.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.rpif_et_pw)).setText(password);
        // Typing a password is expected to enable the next button. The assertion reads the button
        // field directly.
        assertTrue(screen.nextButton.isEnabled());
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(screen.nextButton);
        return screen;
    }

    @Test
    public void passwordSetsTheBankAsChargeMethodAndShowsComplete() throws Exception {
        DucState state = AppHost.startServer();
        ChargeConfigRppPasswordInput screen = submit("pass1234");
        Intent next = AppHost.nextStarted(screen);
        assertEquals(ChargeConfigComplete.class.getName(), next.getComponent().getClassName());
        // "3" is the value this flow is expected to store; before the flow it was "-1".
        assertEquals("3", state.cardByEdyNo(EDY_NO).chargeMethod);
    }

    @Test
    public void refusedPasswordKeepsTheChargeMethod() throws Exception {
        DucState state = AppHost.startServer();
        // The sign-in server refuses this password, so no charge change should follow.
        ChargeConfigRppPasswordInput screen = submit("wrong-password");
        // Same real-time poll as in the linkage test: up to 15 s, ending when the standard dialog
        // is found.
        long end = System.currentTimeMillis() + 15000;
        while (screen.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG") == null
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(AppHost.describe(screen),
                screen.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG"));
        // Exactly one refusal means the sign-in server saw this single attempt and the app made no
        // retry.
        assertEquals(1, signIn.refusals());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The refused password is cleared from the field.
        assertEquals("", ((EditText) screen.findViewById(R.id.rpif_et_pw)).getText().toString());
        // The charge method is still the seeded "-1".
        assertEquals("-1", state.cardByEdyNo(EDY_NO).chargeMethod);
    }

    @Test
    public void fromTheChargeMethodChoiceThePasswordOpensTheBankAccounts() throws Exception {
        DucState state = AppHost.startServer();
        // An empty "FROM" stands for opening from the charge-method choice rather than from the
        // list.
        ChargeConfigRppPasswordInput screen = submit("pass1234", "");
        Intent next = AppHost.nextStarted(screen);
        assertEquals(ChargeConfigBankAccountInfo.class.getName(), next.getComponent().getClassName());
        ChargeState.BankChargeState bank = (ChargeState.BankChargeState) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, bank.getEdyNo());
        // The bank account screen gets one entry for each account the server holds for the card.
        assertEquals(state.cardByEdyNo(EDY_NO).bankAccounts.size(), bank.bankChargeInfo.getBankInfoList().size());
        // This path only shows the accounts; it does not set the charge method.
        assertEquals("-1", state.cardByEdyNo(EDY_NO).chargeMethod);
    }
}
