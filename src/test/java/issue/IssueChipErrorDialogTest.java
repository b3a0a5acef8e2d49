/*
 * Shows ErrorDialogHelper's error dialog on a bare FragmentActivity host for three result codes,
 * and checks the message, the positive button and what that button does. Each expected message is
 * felica_error_format filled with the code's string and the code itself. The Heard listener
 * records into the static DISMISSED list; the second test clears the list before showing the
 * dialog and reads it after the tap.
 */
package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.SerializableDialogDismissListener;
import app.felica.ErrorDialogHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.initsetting.IssueFeliCaError;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * The issue's chip-error rule (IssueFlow → ErrorDialogHelper): a failed chip write is told by its result
 * code; only the "chip not ready" code (4001) offers the way to IssueFeliCaError, the others only
 * close; the flow's dismiss listener hears the dialog close.
 */
@RunWith(ManifestProvidersRunner.class)
public class IssueChipErrorDialogTest {

    /** Stands in for IssueProcessWait, the screen the issue runs on. */
    public static final class Host extends FragmentActivity {
        /**
         * The theme is set before super.onCreate so that dialogs built on this host take the app's
         * theme.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Static so that Heard, a static class, can record into it; only
     * otherChipErrorsOnlyCloseAndTellTheFlow clears and reads it.
     */
    static final List<String> DISMISSED = new ArrayList<>();

    static final class Heard implements SerializableDialogDismissListener {
        @Override
        public void onDismiss(FragmentActivity fragment, DialogInterface dialog) {
            DISMISSED.add("dismissed");
        }
    }

    /**
     * idle() lets the dialog fragment be shown before the latest dialog is taken; without it,
     * getLatestDialog could miss this dialog.
     */
    private static AlertDialog show(Host host, int code) {
        ErrorDialogHelper.showErrorDialog(code, host, new Heard());
        AppHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the text of the platform message view inside the alert dialog.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void chipNotReadyLeadsToTheChipErrorScreen() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlertDialog dialog = show(host, 4001);

        // For 4001, the expected message is the format filled with felica_error_4001 and the
        // number 4001.
        assertEquals(host.getString(R.string.felica_error_format, host.getString(R.string.felica_error_4001), 4001),
                message(dialog));
        assertEquals(host.getString(R.string.felica_error_detail_button),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs queued work so that the start of the next screen is recorded before it is read.
        AppHost.idle();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(IssueFeliCaError.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otherChipErrorsOnlyCloseAndTellTheFlow() {
        DISMISSED.clear();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlertDialog dialog = show(host, 9301);

        assertEquals(host.getString(R.string.felica_error_format, host.getString(R.string.felica_error_9301), 9301),
                message(dialog));
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();

        // No screen is started, and the listener has heard exactly one dismiss.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(List.of("dismissed"), DISMISSED);
    }

    @Test
    public void unknownCodeIsShownWithTheGeneralMessage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // 7777 is expected to fall back to felica_error_other, with the code still in the text.
        String shown = message(show(host, 7777));

        assertTrue(shown, shown.startsWith(host.getString(R.string.felica_error_other)));
        assertTrue(shown, shown.contains("7777"));
    }
}
