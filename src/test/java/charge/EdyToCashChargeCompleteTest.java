/*
 * Opens EdyToCashChargeComplete directly from an intent holding a StatusRecord of amount and
 * outcome. The tests check the message texts and whether the advice text is visible. They also
 * check that leaving the screen starts TopPage: the success case leaves through the top page
 * button and the refused case through the back key.
 */
package charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.aspect.DoubleTapAspect;
import app.model4.StatusHistory;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * The cash balance charge's end: the complete screen shows the amount and the outcome the web view passed
 * (StatusRecord(amount, success)), the refused charge with its advice; both close to the top page.
 */
@RunWith(ManifestProvidersRunner.class)
public class EdyToCashChargeCompleteTest {

    private static EdyToCashChargeComplete open(int amount, boolean success) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EdyToCashChargeComplete.class);
        // The screen reads its amount and outcome from the record put under TRANSITION_PARAMETER.
        intent.putExtra("TRANSITION_PARAMETER", new StatusHistory.StatusRecord(amount, success));
        return Robolectric.buildActivity(EdyToCashChargeComplete.class, intent).setup().get();
    }

    @Test
    public void successShowsAmountAndClosesToTop() {
        EdyToCashChargeComplete screen = open(3000, true);
        assertEquals(screen.getString(R.string.text_edy_to_cash_charge_success),
                ((TextView) screen.findViewById(R.id.message_label)).getText().toString());
        // The info line is the formatted string filled in with the amount, 3000 here.
        assertEquals(screen.getString(R.string.txt_edy_to_cash_charge_info, 3000),
                ((TextView) screen.findViewById(R.id.message_info)).getText().toString());
        // The advice text is hidden on success, and it is visible in the refused case below.
        assertEquals(View.GONE, screen.findViewById(R.id.action_text_view).getVisibility());

        DoubleTapAspect.lastClickTime = 0L;
        AppHost.tap(screen.findViewById(R.id.top_page_button));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        // The button both starts TopPage and finishes this screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedChargeShowsAdvice() {
        EdyToCashChargeComplete screen = open(5000, false);
        assertEquals(screen.getString(R.string.text_edy_to_cash_charge_error),
                ((TextView) screen.findViewById(R.id.message_label)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.action_text_view).getVisibility());

        // Back leads to TopPage as well.
        screen.onBackPressed();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
    }
}
