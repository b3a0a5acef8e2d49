/*
 * Builds the auto-charge setting-complete and cancel-complete screens and checks the texts they
 * show and that their button goes to the top page. settingComplete passes a response body holding
 * the charge method and the done flag as the transition parameter. texts gathers every view text
 * under the decor view, so a message is found wherever it sits in the layout.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.aspect.DoubleTapAspect;

import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancelComplete;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import model.ResponseHolder;
import payment.model.ChargeSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** Auto-charge set / cancel ends: the auto-charge set / cancelled screens tell the result for the charge method and lead back to the top. */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeCompleteScreensTest {

    /**
     * For the credit-card method, done chooses between the completed and the unapproved wording;
     * the bank method has a wording of its own.
     */
    private static AutoChargeSettingComplete settingComplete(ChargeSetting method, boolean done) {
        ResponseHolder.ResponseBody body = new ResponseHolder.ResponseBody();
        body.info = method;
        body.done = done;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AutoChargeSettingComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", body);
        return Robolectric.buildActivity(AutoChargeSettingComplete.class, intent).setup().get();
    }

    /**
     * Reads from the decor view so that the whole window's texts are collected, not just one view.
     */
    private static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    @Test
    public void settingCompleteTellsTheMethodsResultAndReturnsToTop() {
        AutoChargeSettingComplete card = settingComplete(ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, true);
        assertTrue(texts(card).contains(card.getString(R.string.label_auto_charge_setting_complete2)));

        AutoChargeSettingComplete unapproved = settingComplete(ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, false);
        assertTrue(texts(unapproved).contains(
                unapproved.getString(R.string.label_auto_charge_setting_complete_unapproved)));

        AutoChargeSettingComplete bank = settingComplete(ChargeSetting.BANK_CHARGE, true);
        assertTrue(texts(bank).contains(bank.getString(R.string.label_auto_charge_setting_complete3)));

        // Resets the double-tap aspect's last click time so this tap counts; only the bank screen
        // is used for the navigation check.
        DoubleTapAspect.lastClickTime = 0L;
        AppHost.tap(bank.findViewById(R.id.asc_btn_apptop));
        AppHost.idle();
        // The screen must both start the top page and finish itself.
        assertEquals(TopPage.class.getName(), shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bank.isFinishing());
    }

    @Test
    public void cancelCompleteReturnsToTop() {
        AutoChargeCancelComplete screen = Robolectric.buildActivity(AutoChargeCancelComplete.class).setup().get();
        // The cancelled message must appear among the window's texts before the button is tried.
        assertTrue(texts(screen).contains(screen.getString(R.string.autocharge_cancel_complete_message)));
        DoubleTapAspect.lastClickTime = 0L;
        AppHost.tap(screen.findViewById(R.id.top));
        AppHost.idle();
        assertEquals(TopPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
