package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.settings.store.ParameterStore;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Rules of the feedback input: send stays off for a blank message or a list left at its prompt (whose error
 * shows); the kinds of feedback that only the support desk handles offer its mail address; a send the service
 * refuses (no member token) shows the error and keeps the screen.
 */
@RunWith(ManifestProvidersRunner.class)
public class FeedbackRulesTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The input screen as the top page opens it, for this card (the label the request sends), agreed to. */
    static UserFeedbackInput open(String cardNo) {
        // a phone with the chip: the kinds of use offered are the chip's and the card's
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 1000);
        ParameterStore.NamedEntry entry = new ParameterStore.NamedEntry();
        entry.label = cardNo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFeedbackInput.class)
                .putExtra("TRANSITION_PARAMETER", entry);
        UserFeedbackInput input = Robolectric.buildActivity(UserFeedbackInput.class, intent).setup().get();
        ((CheckBox) input.findViewById(R.id.checkBox)).setChecked(true);
        return input;
    }

    static void write(UserFeedbackInput input, String text) {
        ((EditText) input.findViewById(R.id.feedback_text)).setText(text);
        AppHost.idle();
    }

    static DialogFragment dialog(UserFeedbackInput input) {
        return (DialogFragment) input.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
    }

    @Test
    public void aBlankMessageKeepsSendOff() {
        UserFeedbackInput input = open("2000000000000001");
        FeedbackFromTopTest.choose(input, R.id.spinner01, 1);
        FeedbackFromTopTest.choose(input, R.id.spinner02, 1);
        FeedbackFromTopTest.choose(input, R.id.spinner03, 1);

        write(input, "   ");
        assertFalse(input.findViewById(R.id.next_btn).isEnabled());
        write(input, "ok");
        assertTrue(input.findViewById(R.id.next_btn).isEnabled());
    }

    @Test
    public void aListLeftAtItsPromptKeepsSendOffAndShowsItsError() {
        UserFeedbackInput input = open("2000000000000001");
        FeedbackFromTopTest.choose(input, R.id.spinner01, 1);
        FeedbackFromTopTest.choose(input, R.id.spinner03, 1);

        write(input, "使いやすいです");

        assertFalse(input.findViewById(R.id.next_btn).isEnabled());
        View error = input.findViewById(R.id.errors_spinner02);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(input.getString(R.string.feedback_input_error_required2),
                ((TextView) error.findViewById(R.id.error_textview)).getText().toString());
    }

    @Test
    public void aSupportDeskKindOffersItsMailAddress() throws Exception {
        UserFeedbackInput input = open("2000000000000001");
        FeedbackFromTopTest.choose(input, R.id.spinner01, 1);
        // the chip's balance and history enquiry (third list of the phone's chip use)
        FeedbackFromTopTest.choose(input, R.id.spinner03, 3);

        DialogFragment offer = dialog(input);
        assertNotNull("no mail address offered", offer);
        AlertDialog shown = (AlertDialog) offer.getDialog();
        assertEquals(input.getString(R.string.feedback_spinner2_item1_2_2) + input.getString(R.string.feedback_spinner3_error_message),
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        AppHost.tap(shown.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle(); // the dialog's buttons answer through the main looper
        Intent mail = shadowOf(input).getNextStartedActivity();
        assertEquals(input.getString(R.string.feedback_contact_mail_address_for_osaifu), mail.getDataString());
    }

    @Test
    public void aRefusedSendShowsTheErrorAndKeepsTheScreen() throws Exception {
        DucState server = AppHost.startServer();
        UserFeedbackInput input = open(null); // no card, so no member token to send
        FeedbackFromTopTest.choose(input, R.id.spinner01, 1);
        FeedbackFromTopTest.choose(input, R.id.spinner02, 1);
        FeedbackFromTopTest.choose(input, R.id.spinner03, 1);
        write(input, "使いやすいです");
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(input.findViewById(R.id.next_btn));
        AppHost.idle();
        AppHost.tap(((AlertDialog) dialog(input).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));

        DialogFragment[] error = new DialogFragment[1];
        topmenu.TopPageRun.waitFor(() -> (error[0] = dialog(input)) != null && error[0].getDialog() != null
                && input.getString(R.string.dialog_common_message_probably_incorrect).equals(
                        ((TextView) error[0].getDialog().findViewById(android.R.id.message)).getText().toString()));
        assertNotNull("no error shown", error[0]);
        assertEquals(input.getString(R.string.dialog_common_message_probably_incorrect),
                ((TextView) error[0].getDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.feedback.isEmpty());
        assertNull(shadowOf(input).getNextStartedActivity());
    }
}
