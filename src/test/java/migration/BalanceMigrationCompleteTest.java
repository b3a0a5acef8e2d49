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
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;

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
        state.paymentMethod = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
        state.confirmed = true;
        state.transactionId = "カード末尾 1234";
        BalanceMigrationComplete.start(host, state);
        BalanceMigrationComplete complete = Robolectric.buildActivity(BalanceMigrationComplete.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, complete.findViewById(R.id.balance_migration_complete_cvv_panel).getVisibility());
        assertEquals("カード末尾 1234",
                ((TextView) complete.findViewById(R.id.balance_migration_complete_transaction_id)).getText().toString());
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.balance_migration_complete_later_button));
        ShadowLooper.idleMainLooper();
        AlertDialog attention = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(attention);
        assertEquals(complete.getString(R.string.cvv_skip_message),
                shadowOf(attention).getMessage().toString());
    }
}
