/*
 * Opens each shared error screen with Robolectric from a hand-built intent, then checks the texts
 * it shows and where its button leads. open sets the activity up and idles the app, so the layout
 * is filled before it is read. tap waits out the double-tap window before tapping. intent
 * addresses a screen in the running application. CommonError and SystemErrorMaintenanceActivity
 * read a TRANSITION_PARAMETER extra and CommonDucApiError reads PARAM_KEY_WEBAPI_RESULT; tests
 * that omit the extra check the default text or layout.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.model2.StringPair;
import app.model3.UsageDetailRequest;
import java.util.List;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.error.CommonDucApiError;
import jp.belvevio.edyapp.android.common.error.CommonError;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;
import jp.belvevio.edyapp.android.view.start.NoNfcError;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The shared error screens show the error they are given, and lead back to the top page. */
@RunWith(ManifestProvidersRunner.class)
public class ErrorScreensTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create, resume and visible in turn; AppHost.idle then
        // drains the work those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        AppHost.idle();
        return controller.get();
    }

    /** Taps the view as a user does: not within the app's double-tap window (500 ms) of the previous tap. */
    private static void tap(Activity screen, int id) throws InterruptedException {
        // 600 ms clears the 500 ms window with 100 ms to spare.
        Thread.sleep(600);
        AppHost.tap(screen.findViewById(id));
        // Idling lets the click's posted navigation run before the caller inspects the started
        // activities.
        AppHost.idle();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void commonErrorShowsTitleAndCodeThenGoesToTopPage() throws Exception {
        // The pair carries the title first and the error code second.
        Intent in = intent(CommonError.class).putExtra("TRANSITION_PARAMETER", new StringPair("カードを読めませんでした", "E0123"));
        CommonError screen = open(CommonError.class, in);
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("カードを読めませんでした"));
        // The code is shown formatted through common_error_code, not raw.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.common_error_code, "E0123")));

        tap(screen, R.id.button_back_top_page);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        // The screen finishes itself as it opens the top page.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void commonErrorWithoutPairShowsDefaultTitleAndNoCode() {
        // With no extra, the title falls back to error_title and the message line is hidden.
        CommonError screen = open(CommonError.class, intent(CommonError.class));
        TextView title = screen.findViewById(R.id.textview_dialog_complete_title);
        assertEquals(screen.getString(R.string.error_title), title.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.textview_dialog_complete_message).getVisibility());
    }

    @Test
    public void ducApiErrorShowsLabelAndResultCode() {
        UsageDetailRequest result = new UsageDetailRequest();
        result.label = "残高を取得できませんでした";
        result.code = "19800003000";
        CommonDucApiError screen = open(CommonDucApiError.class,
                intent(CommonDucApiError.class).putExtra("PARAM_KEY_WEBAPI_RESULT", result));
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("残高を取得できませんでした"));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.common_error_code, "19800003000")));
    }

    @Test
    public void ducApiErrorWithoutResultShowsDefaultMessage() {
        CommonDucApiError screen = open(CommonDucApiError.class, intent(CommonDucApiError.class));
        TextView message = screen.findViewById(R.id.textview_dialog_complete_message);
        // With no result, the message is common_error_code filled with error_message instead of a
        // code.
        assertEquals(screen.getString(R.string.common_error_code, screen.getString(R.string.error_message)),
                message.getText().toString());
    }

    @Test
    public void maintenanceAlternateLayoutShowsTextLinkAndMessages() {
        SystemErrorMaintenanceActivity screen = open(SystemErrorMaintenanceActivity.class,
                intent(SystemErrorMaintenanceActivity.class).putExtra("TRANSITION_PARAMETER", true));
        assertEquals(View.GONE, screen.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_text).getVisibility());
        assertEquals("お知らせを見る", ((TextView) screen.findViewById(R.id.back_text)).getText().toString());
        assertEquals("海外からはご利用いただけません", ((TextView) screen.findViewById(R.id.maintenance_dialog_title)).getText().toString());
        assertEquals(screen.getString(R.string.maintenance_message),
                ((TextView) screen.findViewById(R.id.maintenance_dialog_description)).getText().toString());
    }

    @Test
    public void maintenanceBackButtonGoesToTopPage() throws Exception {
        SystemErrorMaintenanceActivity screen = open(SystemErrorMaintenanceActivity.class,
                intent(SystemErrorMaintenanceActivity.class));
        // Without the extra, the layout with the back button is used.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.back_text).getVisibility());
        tap(screen, R.id.back_button);
        assertEquals(TopPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNfcErrorShowsMessageAndFinishes() throws Exception {
        NoNfcError screen = open(NoNfcError.class, intent(NoNfcError.class));
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.no_nfc_message)));
        // The screen stays open until its button is tapped.
        assertFalse(screen.isFinishing());
        tap(screen, R.id.no_nfc_finish_button);
        assertTrue(screen.isFinishing());
    }
}
