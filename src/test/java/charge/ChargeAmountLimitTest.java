package charge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.lifecycle.SavedStateHandle;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputViewModel;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputViewModel.ChargeResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The charge amount rules of the charge input screen (ChargeInputViewModel.addCharge): an amount
 * button adds to the amount, which is clamped to the one-time limit and to the limit the chip's
 * balance leaves; the new balance shown is the chip balance plus the amount.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeAmountLimitTest {

    private ChargeInputViewModel model;

    @Before
    public void setUp() {
        model = new ChargeInputViewModel((Application) RuntimeEnvironment.getApplication(), new SavedStateHandle());
        model.setBalanceStep(12000);   // balance on the chip
        model.setOnceLimit(50000);     // one charge at most
        model.setTotalLimit(38000);    // what the chip can still take (50,000 - 12,000)
    }

    @Test
    public void amountWithinLimitsIsAddedAndShownOnTheNewBalance() {
        model.addCharge(10000);
        model.addCharge(5000);

        assertEquals(ChargeResult.CHARGE_OK, model.getChargeResult().getValue());
        assertEquals(Integer.valueOf(15000), model.getChargeAmount().getValue());
        assertEquals(Integer.valueOf(27000), model.getEdyBalance().getValue());
    }

    @Test
    public void amountOverWhatTheChipTakesIsClampedToTheTotalLimit() {
        model.addCharge(30000);
        model.addCharge(10000);

        assertEquals(ChargeResult.TOTAL_LIMIT_OVER, model.getChargeResult().getValue());
        assertEquals(Integer.valueOf(38000), model.getChargeAmount().getValue());
        assertEquals(Integer.valueOf(50000), model.getEdyBalance().getValue());
    }

    @Test
    public void amountOverTheOneTimeLimitIsClampedToBothLimits() {
        model.setTotalLimit(60000);
        model.addCharge(45000);
        model.addCharge(10000);

        assertEquals(ChargeResult.ONCE_LIMIT_OVER, model.getChargeResult().getValue());
        assertEquals(Integer.valueOf(50000), model.getChargeAmount().getValue());

        model.setTotalLimit(20000);
        model.addCharge(10000);
        assertEquals(ChargeResult.ONCE_LIMIT_OVER, model.getChargeResult().getValue());
        assertEquals(Integer.valueOf(20000), model.getChargeAmount().getValue());
        assertEquals(Integer.valueOf(32000), model.getEdyBalance().getValue());
    }
}
