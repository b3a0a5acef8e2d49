/*
 * Runs a whole credit card charge through the real screens against the stub server. The top page's
 * charge tile starts CreditCardCharge with the card record in its intent. Tapping +5000 and
 * entering the password then charges the chip and starts ChargeComplete, which is built from that
 * intent to check the balance it shows. The stub system properties are set before startServer, and
 * tearDown clears them after stopping the server.
 */
package charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import app.model4.AccountHistory;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.ChargeComplete;
import jp.belvevio.edyapp.android.view.charge.CreditCardCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * The charge tile of the top page reads the chip, asks the server for the charge method (credit card) and
 * opens CreditCardCharge with the card; there the amount and the member's password charge the chip, and the
 * charge completion screen (ChargeComplete) follows with the new balance.
 */
@RunWith(ManifestProvidersRunner.class)
public class CreditCardChargeJobTest {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    private DucState state;

    @Before
    public void setUp() throws Exception {
        ApplicationShareInfo.getInstance().entries.clear();
        // The card list for the stub joins the Edy number, the IDM and a true flag with colons.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.chargeMethod", "0");
        state = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /**
     * Waits 600 ms before each tap so successive taps are spaced apart, then runs 300 ms of main
     * looper time so the click's posted work runs.
     */
    static void tap(Activity activity, int id) {
        sleep(600);
        AppHost.tap(activity.findViewById(id));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * An interrupt during the sleep is restored on the thread instead of being thrown.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void chargeTileOpensCreditCardChargeAndThePasswordChargesTheChip() throws InterruptedException {
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = AppHost.topPage();

        tap(page, R.id.osaifu_tutorial_area);
        // Null means no screen started within 15 seconds, and describe(page) then puts the page
        // state into the failure message.
        Intent charge = AppHost.startedWithin(page, 15000);

        assertNotNull(AppHost.describe(page), charge);
        assertEquals(CreditCardCharge.class.getName(), charge.getComponent().getClassName());
        // The intent carries the chosen card as an AccountRecord under TRANSITION_PARAMETER, whose
        // header label is the Edy number.
        AccountHistory.AccountRecord record =
                (AccountHistory.AccountRecord) charge.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, record.header.label);

        CreditCardCharge screen = Robolectric.buildActivity(CreditCardCharge.class, charge).setup().get();
        AppHost.idle();
        tap(screen, R.id.charge_input_plus_5000);
        ((EditText) screen.findViewById(R.id.pw_edit)).setText("edy1234");
        tap(screen, R.id.charge_button);
        Intent complete = AppHost.startedWithin(screen, 20000);

        assertNotNull(AppHost.describe(screen), complete);
        assertEquals(ChargeComplete.class.getName(), complete.getComponent().getClassName());
        // 1200 + 5000 = 6200 on the chip, while the server's chargedTotal counts only the new
        // 5000.
        assertEquals(1200 + 5000, ChipStore.get().getBalance());
        assertEquals(5000, state.findCard(EDY_NO, IDM).chargedTotal);
        // the completion screen shows the balance after the charge
        ChargeComplete done = Robolectric.buildActivity(ChargeComplete.class, complete).setup().get();
        // The 6200 balance is shown with a thousands separator.
        assertEquals("6,200", ((TextView) done.findViewById(R.id.id_charge_cmp_balance_amount)).getText().toString());
    }
}
