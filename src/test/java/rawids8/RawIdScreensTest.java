package rawids8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.charge.state.ChargeStateHolder;

import charge.state.ChargeMethodState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * Screens whose first-commit code names its layout and views by raw number: the charge-method
 * selection (its onCreate looked the info button up by a number no view had), the balance
 * transfer's registration example popup and the device change's completion for a credit card
 * (its layout number named another layout) now open and show their texts.
 */
@RunWith(ManifestProvidersRunner.class)
public class RawIdScreensTest {

    @Test
    public void rawNumberedScreensAndPopupsShowTheirTexts() throws Exception {
        // the charge-method selection as its callers open it, a member without a charge method
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeMethodState.ChargeMethodDetail detail = new ChargeMethodState.ChargeMethodDetail();
        detail.cardInfo = ChargeSetting.NONE;
        SelectChargeMethod.launchForResult(host, detail);
        Intent opened = shadowOf(host).getNextStartedActivity();
        SelectChargeMethod select = Robolectric.buildActivity(SelectChargeMethod.class, opened).setup().get();
        assertEquals(View.VISIBLE, select.findViewById(R.id.empty_info_layout).getVisibility());

        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.select_charge_method_info_button));
        Dialog info = popup(select);
        assertTrue(texts(info.getWindow().getDecorView())
                .contains(select.getString(R.string.charge_method_info_no_card)));
        Thread.sleep(600);
        AppHost.tap(info.findViewById(R.id.select_charge_method_info_close));
        ShadowLooper.idleMainLooper();
        assertFalse(info.isShowing());

        // the balance transfer's explanation: the registration example popup
        CbtExplain explain = Robolectric.buildActivity(CbtExplain.class, new Intent()).setup().get();
        Thread.sleep(600);
        AppHost.tap(explain.findViewById(R.id.CbtExplainShowCreditCardRegistrationExample));
        Dialog example = popup(explain);
        assertTrue(texts(example.getWindow().getDecorView())
                .contains(explain.getString(R.string.cbt_registration_example)));
        assertNotNull(example.findViewById(R.id.cbt_registration_example_close));

        // the device change's completion for a credit card: the security-code panel and the
        // attention shown when the member puts the code off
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

    private static Dialog popup(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("POPUP_DIALOG_FRAGMENT_TAG");
        assertNotNull("popup shown", fragment);
        Dialog dialog = fragment.getDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
