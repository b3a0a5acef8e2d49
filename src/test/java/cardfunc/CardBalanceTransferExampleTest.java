package cardfunc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import chargemethod.ChargeMethodInfoPopupTest;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The balance transfer's explanation, whose first-commit code names its popup's layout and views by raw number: its registration
 * example link shows the example in a popup with its close button.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardBalanceTransferExampleTest {

    @Test
    public void theExplanationShowsTheRegistrationExample() throws Exception {
        CbtExplain explain = Robolectric.buildActivity(CbtExplain.class, new Intent()).setup().get();
        Thread.sleep(600);
        AppHost.tap(explain.findViewById(R.id.CbtExplainShowCreditCardRegistrationExample));
        Dialog example = ChargeMethodInfoPopupTest.popup(explain);
        assertTrue(ChargeMethodInfoPopupTest.texts(example.getWindow().getDecorView())
                .contains(explain.getString(R.string.cbt_registration_example)));
        assertNotNull(example.findViewById(R.id.cbt_registration_example_close));
    }
}
