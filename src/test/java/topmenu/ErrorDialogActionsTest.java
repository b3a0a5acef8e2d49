/*
 * Drives error dialogs on a top page opened over an issued chip and checks what their buttons do.
 * tapNegative shows a dialog through StandardAlertDialogFragment.showReplacing with the given
 * action on its negative button and taps that button; openedUrl then reads the ACTION_VIEW intent
 * the action started. The neutral-button test uses RecordingAction, which sets the static
 * neutralRan flag, so the flag is reset before the dialog is shown.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogAction;
import errordialog.ToggleErrorDialogAction;
import errordialog.TopPageErrorDialogAction;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import params.DialogParams;
import toppage.TopPageParams;

/**
 * The error-dialog buttons of the top page: the card-page button opens the card tab's web page,
 * the help button opens the help page that fits whether the card is registered, and a dialog's
 * neutral action ("another card") gets its own button.
 */
@RunWith(ManifestProvidersRunner.class)
public class ErrorDialogActionsTest {

    /** Set by the neutral action when it runs. */
    static boolean neutralRan;

    /**
     * Records in neutralRan that the neutral listener was called, which is how the test sees that
     * the button reached it.
     */
    static final class RecordingAction implements SerializableDialogAction {
        @Override
        public void onAction(FragmentActivity fragment, DialogInterface dialog) {
            neutralRan = true;
        }
    }

    private static TopPage openTopPage() {
        AppHost.chip("issued", "1234567890123456", "0123456789ABCDEF", 800);
        return AppHost.topPage();
    }

    /** Shows an error dialog whose negative button runs the action, and taps that button. */
    private static void tapNegative(TopPage page, app.dialog2.SerializableDialogButtonClickListener action) {
        DialogParams params = new DialogParams();
        params.message = "エラー";
        params.negativeLabel = "詳しく見る";
        params.negativeListener = action;
        StandardAlertDialogFragment.showReplacing(page, params);
        AppHost.idle();
        // getLatestDialog returns the most recently shown dialog, so when the help test calls this
        // twice, the second call works on the new dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // The looper is idled after the tap so the click handler and any activity start it posts
        // have run before openedUrl reads the intent.
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        AppHost.idle();
    }

    private static String openedUrl(TopPage page) {
        // getNextStartedActivity removes the oldest recorded start, so each call consumes one
        // intent; null here means the button started nothing.
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    @Test
    public void cardPageButtonOpensTheCardTabPage() {
        TopPage page = openTopPage();
        // Drops the starts recorded while the page opened, so openedUrl sees only the one the
        // button caused.
        Shadows.shadowOf(page).clearNextStartedActivities();

        tapNegative(page, new TopPageErrorDialogAction());

        assertEquals(page.getString(R.string.top_card_tab_page_url), openedUrl(page));
    }

    @Test
    public void helpButtonOpensThePageForRegisteredOrUnregisteredCards() throws InterruptedException {
        TopPage page = openTopPage();
        Shadows.shadowOf(page).clearNextStartedActivities();

        // true selects the help page for a registered card, and false below selects the one for an
        // unregistered card; each is checked against its own URL resource.
        tapNegative(page, new ToggleErrorDialogAction(true));
        assertEquals(page.getString(R.string.error_dialog_mypage_help_url), openedUrl(page));

        Thread.sleep(600);
        tapNegative(page, new ToggleErrorDialogAction(false));
        assertEquals(page.getString(R.string.error_dialog_mypage_help_url_unregistered), openedUrl(page));
    }

    @Test
    public void neutralActionGetsAButtonThatRunsIt() {
        TopPage page = openTopPage();
        neutralRan = false;
        DialogParams params = new DialogParams();
        params.title = "エラー";
        params.message = "読み取れませんでした";
        params.positiveLabel = "OK";
        params.neutralListener = new RecordingAction();

        StandardAlertDialogFragment.showDialog(page, params);
        AppHost.idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // Only a neutral listener was set, with no neutral label, so the button is expected to
        // carry the default neutral string resource.
        assertEquals(page.getString(R.string.dialog_button_neutral_default),
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        AppHost.idle();
        assertTrue(neutralRan);
    }
}
