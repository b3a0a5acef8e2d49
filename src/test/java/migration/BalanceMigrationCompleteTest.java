/*
 * Checks the balance migration's completion screen, started through BalanceMigrationComplete.start
 * from a bare host and built from the intent the host's shadow recorded. In the first test, a
 * confirmed credit-card charge state makes the security-code panel visible with the transaction
 * text. Tapping "later" then raises an alert with the skip message. The second test runs the
 * take-over handler and polls the stub server until the migrated card's auto charge is on, then
 * checks its amount.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.charge.state.ChargeStateHolder;
import app.database.AppDatabaseHelper;
import app.melmebex.BalanceMigrationCompleteTakeOverHandler;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;
import server.duc.DucState;

/**
 * The device change's completion for a credit card, whose first-commit code names its layout by raw number (the number named
 * another layout): the security-code panel with the transaction shows, and the attention when the member puts
 * the code off.
 */
@RunWith(ManifestProvidersRunner.class)
public class BalanceMigrationCompleteTest {

    @Test
    public void aCreditCardCompletionShowsTheSecurityCodePanelAndItsAttention() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeStateHolder.ChargeState state = new ChargeStateHolder.ChargeState();
        // A confirmed state with this credit-card payment method is the case in which the
        // security-code panel is expected to show.
        state.paymentMethod = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
        state.confirmed = true;
        // The transaction id is free text; the screen must show it exactly as given.
        state.transactionId = "カード末尾 1234";
        BalanceMigrationComplete.start(host, state);
        BalanceMigrationComplete complete = Robolectric.buildActivity(BalanceMigrationComplete.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, complete.findViewById(R.id.balance_migration_complete_cvv_panel).getVisibility());
        assertEquals("カード末尾 1234",
                ((TextView) complete.findViewById(R.id.balance_migration_complete_transaction_id)).getText().toString());
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.balance_migration_complete_later_button));
        // Idles the main looper so the dialog raised by the tap exists before getLatestDialog
        // reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog attention = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(attention);
        assertEquals(complete.getString(R.string.cvv_skip_message),
                shadowOf(attention).getMessage().toString());
    }

    @Test
    public void theAutoChargeTakeOverSetsTheMigratedCardsAutoCharge() throws Exception {
        // The stub's charge method is set before the server starts.
        System.setProperty("duc.stub.chargeMethod", "3"); // bank
        DucState duc = AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard("2000000000000001", "0123456789ABCDEF");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeStateHolder.ChargeState state = new ChargeStateHolder.ChargeState();
        state.paymentMethod = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
        state.setEdyNo("2000000000000001");
        state.setIdm("0123456789ABCDEF");
        // Threshold, charge amount and limit make up the take-over setting; afterwards only the
        // charge amount, 5000, is checked on the server's card.
        state.chargeSetting = new EdyOnlineSettingTakeOverInfoResultBean.AcChargeSettingInfo();
        state.chargeSetting.setThreshold(2000);
        state.chargeSetting.setChargeAmount(5000);
        state.chargeSetting.setLimitAmount(20000);
        BalanceMigrationComplete.start(host, state);
        BalanceMigrationComplete complete = Robolectric.buildActivity(BalanceMigrationComplete.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Calls the handler with a data value and no error, as a successful take-over answer; that
        // is what the test relies on to send the auto-charge setting.
        new BalanceMigrationCompleteTakeOverHandler(complete, complete).invoke(new RawDataWithError<>("cookie", null));
        DucState.Card card = duc.findCard("2000000000000001", "0123456789ABCDEF");
        // Polls at most 100 times with 50 ms between checks, about 5 seconds, until the server
        // card's auto charge turns on.
        for (int i = 0; i < 100 && !card.autoChargeEnabled; i++) {
            Thread.sleep(50);
        }
        AppHost.stopServer();
        System.clearProperty("duc.stub.chargeMethod");
        AppDatabaseHelper.Companion.setInstance(null);
        // The server card must carry the 5000 charge amount from the take-over setting.
        assertEquals(5000, card.autoChargeAmount);
    }
}
