/*
 * Hosts the auto-charge amount input fragment in a plain FragmentActivity and checks the amounts
 * its spinner offers and how isValid treats the placeholder item. setUp attaches the fragment with
 * commitNow so its view exists before populateAmountSpinner fills the spinner for a limit of
 * 30000. It then idles the looper and only after that looks up the spinner.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;
import jp.belvevio.edyapp.android.view.autocharge.fragment.AutoChargeAmountInputFragment;
import jp.belvevio.edyapp.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** The auto-charge amount input: the amounts offered up to the limit, and an amount must be chosen. */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeAmountValidationTest {

    private AutoChargeAmountInputFragment fragment;
    private Spinner spinner;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added, so its views inflate under the app's
        // theme.
        activity.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        fragment = new AutoChargeAmountInputFragment();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        fragment.populateAmountSpinner(true, 30000);
        AppHost.idle();
        spinner = fragment.getView().findViewById(R.id.spinner);
    }

    @Test
    public void amountsStepByThousandThenFiveThousandUpToLimit() {
        // With a limit of 30000: the placeholder -1 sits at position 0, then 1000 to 10000 in
        // thousand steps at positions 1–10, then 15000, 20000, 25000 and 30000 at positions 11–14,
        // for 15 items.
        assertEquals(15, spinner.getCount());
        assertEquals(-1, spinner.getItemAtPosition(0));
        assertEquals(10000, spinner.getItemAtPosition(10));
        assertEquals(15000, spinner.getItemAtPosition(11));
        assertEquals(30000, spinner.getItemAtPosition(14));
    }

    @Test
    public void notSetIsRefusedWithMessage() {
        // Position 0 holds the -1 placeholder, which stands for no amount chosen.
        spinner.setSelection(0);
        assertFalse(fragment.isValid(true));
        ValidationErrorView error = fragment.getView().findViewById(R.id.error_spinner);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("金額を設定してください", error.messageView.getText().toString());
    }

    @Test
    public void chosenAmountPassesAndClearsMessage() {
        spinner.setSelection(0);
        // Raises the error first, so the test proves that a valid choice hides it again.
        fragment.isValid(true);
        spinner.setSelection(5);
        // Idles the main looper so the posted selection callbacks run before validating.
        AppHost.idle();
        assertTrue(fragment.isValid(true));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.error_spinner).getVisibility());
    }

    @Test
    public void limitUnderFifteenThousandOffersThousandStepsOnly() {
        // With 12000 no five-thousand step fits and no step is added between 10000 and the limit,
        // leaving the placeholder plus 1000–10000: 11 items.
        fragment.populateAmountSpinner(true, 12000);
        assertEquals(11, spinner.getCount());
        assertEquals(10000, spinner.getItemAtPosition(10));
    }
}
