/*
 * Hosts ChargeInputFragment in a minimal activity with a fixed ChargeRequest, then taps through
 * it, reading on-screen texts after each step. Worked numbers: balance 12,000 and once-limit
 * 25,000. The listener callbacks are no-ops so the fragment has something to call.
 */
package charge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import app.aspect.DoubleTapAspect;
import app.model4.ChargeRequest;
import java.util.List;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The charge input of a credit card charge, shown the way CreditCardCharge shows it: amount
 * buttons raise the amount and the balance after charge, the once-limit caps the amount, the charge
 * button needs an amount and a password, reset clears the amount.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeInputFragmentTest {

    /**
     * Builds its own content and shows the fragment from onCreate, so setup() yields a ready
     * screen.
     */
    public static class Host extends FragmentActivity implements ChargeInputFragment.ChargeInputListener {
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            FrameLayout f = new FrameLayout(this);
            f.setId(R.id.con);
            setContentView(f);
            ChargeRequest r = new ChargeRequest(null);
            r.type = ChargeRequest.ChargeType.SERVICE_CREDIT_CARD_CHARGE;
            r.creditCardType = "VISA";
            r.creditCardLabel = "VISA 1234";
            r.serviceName = "Bank";
            // Balance 12,000 and once-limit 25,000 drive every number asserted below.
            r.edyBalance = 12000;
            r.onceLimit = 25000;
            r.balanceLimit = 50000;
            ChargeInputFragment.show(this, r);
        }
        public void onSlideOutEnd() {}
        public void onFinishInput() {}
        public void onAuthCancelled(FragmentActivity p) {}
        public void onAuthError(FragmentActivity p) {}
    }

    /**
     * Sleeps and also zeroes the guard's last click time, so back-to-back taps aren't taken as
     * double taps. It then idles so the UI settles before texts are read.
     */
    private static void tap(FragmentActivity a, int id) throws InterruptedException {
        Thread.sleep(600);
        DoubleTapAspect.lastClickTime = 0L;
        AppHost.tap(a.findViewById(id));
        AppHost.idle();
    }

    /**
     * Collects the texts under the window's decor view. Amounts appear with thousands separators.
     */
    private static List<String> texts(FragmentActivity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    @Test
    public void amountPasswordLimitAndReset() throws Exception {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        AppHost.idle();
        assertTrue(texts(h).contains("12,000"));
        assertFalse(h.findViewById(R.id.charge_button).isEnabled());

        tap(h, R.id.charge_input_plus_5000);
        assertTrue(texts(h).contains("5,000"));
        // 12,000 + 5,000 = 17,000 shown as the balance after charge.
        assertTrue(texts(h).contains("17,000"));

        // Choosing password auth and typing a password, with an amount already set, enables the
        // charge button.
        tap(h, R.id.rb_auth_pw);
        ((EditText) h.findViewById(R.id.pw_edit)).setText("abcdef12");
        AppHost.idle();
        assertTrue(h.findViewById(R.id.charge_button).isEnabled());

        for (int i = 0; i < 3; i++) {
            tap(h, R.id.charge_input_plus_10000);
        }
        // 5,000 + 30,000 is held at the once-limit of 25,000
        assertTrue(texts(h).contains("25,000"));
        // The balance after charge is 12,000 + 25,000 = 37,000.
        assertTrue(texts(h).contains("37,000"));

        // Reset clears the amount, which returns the balance to 12,000 and disables the button
        // again.
        tap(h, R.id.charge_input_reset);
        assertTrue(texts(h).contains("12,000"));
        assertFalse(h.findViewById(R.id.charge_button).isEnabled());
    }
}
