/*
 * Checks which dialog errordialog.ErrorDialogs shows for three error types and which listener each
 * button reaches. Each Button_ writes its own name into the static tapped field and Typed writes
 * "another card", so after a tap the test reads tapped to learn which action ran; openTopPage
 * resets it to null. shown idles the looper and returns the latest dialog, and tap waits before
 * clicking. A fresh dialog is shown before a second button of the same error is tested.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dialog2.SerializableDialogButtonListener;
import app.dialog2.TypedDialogClickListener;
import app.error.ContextError;
import app.mypage.flow.RetryableError;
import app.mypage.flow.SessionExpiredError;
import errordialog.ErrorDialogs;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import toppage.TopPageParams;

/**
 * errordialog.ErrorDialogs: the dialog an app error gets (retry and another card for a retryable
 * failure, log in again for an ended session, the plain error dialog otherwise) and which action
 * each button runs.
 */
@RunWith(ManifestProvidersRunner.class)
public class ErrorDialogsTest {

    /**
     * Name of the last listener that ran; null means none of the listeners given to the call was
     * reached.
     */
    static String tapped;

    /**
     * The trailing underscore keeps this class apart from android.widget.Button, which the file
     * imports too.
     */
    static final class Button_ implements SerializableDialogButtonListener<FragmentActivity> {
        final String name;

        Button_(String name) {
            this.name = name;
        }

        @Override
        public void onButtonClick(FragmentActivity fragment, DialogInterface dialog) {
            tapped = name;
        }
    }

    /**
     * Stands for the another-card action; the retryable test expects the neutral button to reach
     * it.
     */
    static final class Typed implements TypedDialogClickListener<FragmentActivity>, Serializable {
        @Override
        public void onAction(FragmentActivity activity, DialogInterface dialog) {
            tapped = "another card";
        }
    }

    private static TopPage openTopPage() {
        AppHost.chip("issued", "1234567890123456", "0123456789ABCDEF", 800);
        tapped = null;
        return AppHost.topPage();
    }

    private static AlertDialog shown() {
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void tap(Button button) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(button);
        AppHost.idle();
    }

    @Test
    public void retryableFailureOffersRetryAndAnotherCard() throws InterruptedException {
        TopPage page = openTopPage();
        RetryableError error = new RetryableError(page, new Exception("会員情報を取得できませんでした"), "エラー");

        // Each Button_ is named after the role it is passed for, so the value in tapped shows
        // which argument a dialog button was wired to.
        ErrorDialogs.INSTANCE.showErrorDefault(page, error, new Button_("retry"), new Typed(),
                new Button_("confirm"), new Button_("positive"), null, true);
        AlertDialog dialog = shown();

        // The error's message is checked in the page's rendered text, via AppHost.describe, rather
        // than on the dialog object.
        assertTrue(AppHost.describe(page).contains("会員情報を取得できませんでした"));
        Button retry = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The expected retry label is read by a numeric resource id and compared with the positive
        // button's text.
        assertEquals(page.getString(2131756144), retry.getText().toString());
        tap(retry);
        assertEquals("retry", tapped);

        ErrorDialogs.INSTANCE.showErrorDefault(page, error, new Button_("retry"), new Typed(),
                new Button_("confirm"), new Button_("positive"), null, true);
        // On the new dialog the neutral button reaches Typed, not one of the Button_ listeners.
        tap(shown().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("another card", tapped);
    }

    @Test
    public void endedSessionOffersLoginAndTheHelpPage() throws InterruptedException {
        TopPage page = openTopPage();
        SessionExpiredError error = new SessionExpiredError(page, new Exception("ログインの有効期限が切れました"), "エラー");

        ErrorDialogs.INSTANCE.showErrorWithActions(page, error, new Button_("retry"), new Typed(),
                new Button_("add card"), new Button_("card list"), new Button_("login"), null);
        AlertDialog dialog = shown();
        assertEquals(page.getString(R.string.error_dialog_button_login),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // For an ended session the positive button carries the log-in label and reaches the
        // Button_ named login, the fifth listener argument.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("login", tapped);

        ErrorDialogs.INSTANCE.showErrorWithActions(page, error, new Button_("retry"), new Typed(),
                new Button_("add card"), new Button_("card list"), new Button_("login"), null);
        // The negative button is checked through the activity it starts: its data must be the help
        // page URL resource.
        tap(shown().getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(page.getString(R.string.error_dialog_mypage_help_url), next.getDataString());
    }

    @Test
    public void otherErrorsGetThePlainErrorDialog() throws InterruptedException {
        TopPage page = openTopPage();
        ContextError error = new ContextError(page, new Exception("処理を完了できませんでした"));

        ErrorDialogs.INSTANCE.showErrorDefault(page, error, new Button_("retry"), new Typed(),
                new Button_("confirm"), new Button_("positive"), null, true);
        AlertDialog dialog = shown();

        assertTrue(AppHost.describe(page).contains("処理を完了できませんでした"));
        assertEquals(page.getString(R.string.error_dialog_button_ok),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The plain dialog's OK button calls none of the listeners passed in, so tapped keeps the
        // null that openTopPage set.
        assertNull(tapped);
    }
}
