package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.feedback.UserFeedbackComplete;
import jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Send feedback: the top page's feedback entry opens the input screen; after agreeing, choosing the
 * three lists and writing a message, send and OK post the feedback to the server replacement, which keeps
 * it, and the complete screen shows.
 */
@RunWith(ManifestProvidersRunner.class)
public class FeedbackFromTopTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void feedbackFromTheTopPageReachesTheServer() throws Exception {
        DucState server = AppHost.startServer();
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_feedback);
        Activity input = TopPageRun.next(page);
        assertEquals(UserFeedbackInput.class, input.getClass());

        ((CheckBox) input.findViewById(R.id.checkBox)).setChecked(true);
        assertEquals(View.VISIBLE, input.findViewById(R.id.feedback_main).getVisibility());
        choose(input, R.id.spinner01, 1);   // the kind of use: the phone's chip
        choose(input, R.id.spinner02, 1);   // rating 5
        choose(input, R.id.spinner03, 1);   // the app's use
        ((EditText) input.findViewById(R.id.feedback_text)).setText("チャージが簡単でした");
        AppHost.idle();
        View send = input.findViewById(R.id.next_btn);
        assertTrue("send stays off: " + AppHost.describe(input), send.isEnabled());

        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(send);
        AppHost.idle();
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) input).getSupportFragmentManager()
                .findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
        assertNotNull("no confirmation", confirm);
        // the OK label sits on the negative button
        AppHost.tap(((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));

        Activity complete = TopPageRun.next(input);
        assertEquals(UserFeedbackComplete.class, complete.getClass());
        assertEquals(1, server.feedback.size());
        String[] kept = server.feedback.get(0);
        assertEquals(TopPageRun.EDY_NO, kept[0]);
        assertEquals(input.getString(R.string.feedback_spinner2_item1_1_1), kept[1]);
        assertEquals("5", kept[2]);
        assertEquals("チャージが簡単でした", kept[3]);
    }

    /** Picks an item of one of the screen's lists, as a tap on it does (the list's listener is bound after a post). */
    static void choose(Activity screen, int spinnerId, int position) {
        AppHost.idle();
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        AppHost.idle();
    }
}
