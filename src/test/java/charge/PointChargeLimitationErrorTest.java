/*
 * Opens the point-charge limitation error screen under Robolectric with a limitation parameter in
 * its intent, then checks the message it shows and where its button leads. The open helper first
 * registers the card in the shared entries map under its Edy number. It then puts that number and
 * the error type into the parameter and builds the activity through setup. tearDown clears the
 * map, so each test starts with no entries. The tests vary whether the card is a phone chip and
 * which error type applies, and compare the shown text with string resources.
 */
package charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.edy.errors.ApplicationShareInfo;
import entry.AppEntry;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.PointChargeLimitationError;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.LimitationErrorParameter;

/**
 * A point charge refused by its limits. Nothing in the first commit opens the screen; it starts from its
 * intent (TRANSITION_PARAMETER), says why for the card it was opened for, and its button returns to the top page.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointChargeLimitationErrorTest {

    /**
     * One value serves as both the entries key and the parameter's card number, so both point at
     * the same card.
     */
    private static final String EDY_NO = "2000000000000001";

    @After
    public void tearDown() {
        // The shared entries map belongs to a singleton that outlives each test; without this
        // clear, a card registered by one test would still be there in the next.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    private static PointChargeLimitationError open(boolean phoneChip, LimitationErrorParameter.ErrorType type) {
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        // The boolean goes into the AppEntry with the card details; the tests expect it to switch
        // the wording, e.g. BEGINNER_CANNOT_EXCHANGE gives pcle_charge_other when true and
        // pcle_card_charge_other when false.
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new AppEntry(details, phoneChip));
        LimitationErrorParameter parameter = new LimitationErrorParameter();
        parameter.cardNumber = EDY_NO;
        parameter.errorType = type;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PointChargeLimitationError.class)
                .putExtra("TRANSITION_PARAMETER", parameter);
        // setup runs the activity through create, start and resume, so the message is already set
        // when the tests read it.
        return Robolectric.buildActivity(PointChargeLimitationError.class, intent).setup().get();
    }

    private static String message(PointChargeLimitationError screen) {
        return ((TextView) screen.findViewById(R.id.pcle_message)).getText().toString();
    }

    @Test
    public void refusedPointChargeSaysWhyAndReturnsToTheTopPage() throws Exception {
        PointChargeLimitationError screen = open(true, LimitationErrorParameter.ErrorType.BEGINNER_CANNOT_EXCHANGE);
        assertEquals(screen.getString(R.string.pcle_charge_other), message(screen));

        // Waits before the tap so it lands outside the app's guard against quick repeated taps;
        // other tests reset the guard's last click time instead.
        Thread.sleep(600);
        AppHost.tap(screen.findViewById(R.id.goto_top_btn));
        // The started intent must name the top page, and the screen must also be finishing, so it
        // does not stay behind the top page.
        Intent top = AppHost.nextStarted(screen);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void messageFollowsTheCardAndTheReason() {
        // Three cases: a plain card with the beginner reason, and a phone chip with each of the
        // two linkage reasons, each case on a freshly opened screen.
        assertEquals(screenText(false, LimitationErrorParameter.ErrorType.BEGINNER_CANNOT_EXCHANGE),
                ApplicationProvider.getApplicationContext().getString(R.string.pcle_card_charge_other));
        assertEquals(screenText(true, LimitationErrorParameter.ErrorType.LINKAGE_REPLACEMENT_LIMITATION),
                ApplicationProvider.getApplicationContext().getString(R.string.pcle_replacement_id));
        assertEquals(screenText(true, LimitationErrorParameter.ErrorType.LINKAGE_COUNT_LIMIT),
                ApplicationProvider.getApplicationContext().getString(R.string.pcle_multiple_id));
    }

    private static String screenText(boolean phoneChip, LimitationErrorParameter.ErrorType type) {
        return message(open(phoneChip, type));
    }
}
