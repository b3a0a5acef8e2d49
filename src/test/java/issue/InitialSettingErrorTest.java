/*
 * Opens the initial setting's error screen through its static launch method for three error types,
 * and opens the chip error screen directly, then checks the texts and where each button or back
 * press leads. open() calls launch from a bare activity, takes the intent Robolectric recorded and
 * builds the error screen from it, so the screen sees the same extras launch put in. A screen that
 * leads to the top page is expected to finish; one that opens the support page stays open.
 */
package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.android.controller.ActivityController;

import app.initerror.ErrorType;
import app.initerror.ErrorWrapper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingError;
import jp.belvevio.edyapp.android.view.initsetting.IssueFeliCaError;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * The issue's failure screen: an issue that fails (the flow calls InitialSettingError.launch with the
 * error type) explains the failure by its type and leads back to the top page only; a chip error
 * (IssueFeliCaError) points to the chip's support page.
 */
@RunWith(ManifestProvidersRunner.class)
public class InitialSettingErrorTest {

    /** Opens the screen as launch() does from a calling activity and returns it. */
    private static InitialSettingError open(ErrorType type) {
        // Robolectric records started activities instead of starting them, so the recorded intent
        // is built into the screen further down.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InitialSettingError.launch(caller, new ErrorWrapper(type));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Checks that launch targets the error screen before the screen is built from that intent.
        assertEquals(InitialSettingError.class.getName(), intent.getComponent().getClassName());
        ActivityController<InitialSettingError> controller = Robolectric.buildActivity(InitialSettingError.class, intent);
        // setup() runs create, start and resume, so the views are laid out before the tests look
        // them up.
        return controller.setup().get();
    }

    @Test
    public void failedIssueIsExplainedAndLeadsToTheTopPage() {
        // Type A shows both its title string and its message string.
        InitialSettingError screen = open(ErrorType.ERROR_TYPE_A);

        TextView title = screen.findViewById(R.id.title);
        TextView message = screen.findViewById(R.id.message);
        assertEquals(screen.getString(R.string.initial_setting_error_title_a), title.getText().toString());
        assertEquals(screen.getString(R.string.initial_setting_error_message_a), message.getText().toString());

        // The button must both start the top page and finish the screen; both are checked.
        AppHost.tap(screen.findViewById(R.id.buttonToTopPage));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void typeCShowsTheTitleOnly() {
        // Type C hides the message view, and the screen does not finish just from being shown.
        InitialSettingError screen = open(ErrorType.ERROR_TYPE_C);

        assertEquals(screen.getString(R.string.initial_setting_error_title_c),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.message).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backAlsoGoesToTheTopPage() {
        InitialSettingError screen = open(ErrorType.ERROR_TYPE_D);

        // Back is expected to act like the top-page button.
        screen.onBackPressed();
        assertEquals(TopPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chipErrorOpensTheSupportPageAndBackGoesToTheTopPage() throws InterruptedException {
        IssueFeliCaError screen = Robolectric.buildActivity(IssueFeliCaError.class).setup().get();

        Thread.sleep(600); // the app-wide double-tap guard (the previous test's tap)
        AppHost.tap(screen.findViewById(R.id.issue_felica_error_phone_back));
        // The support button opens a view intent carrying the support URL string from resources;
        // the screen stays open.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(screen.getString(R.string.issue_felica_error_support_url), browser.getDataString());
        assertFalse(screen.isFinishing());

        // Back on the chip error screen also ends on the top page and finishes the screen.
        screen.onBackPressed();
        assertEquals(TopPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
