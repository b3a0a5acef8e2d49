/*
 * Exercises the two progress updaters on a bare horizontal ProgressDialog, and
 * ProgressDialogFragment on a plain FragmentActivity. The step updater is fed a rising value, a
 * falling value and an overlarge one; the value updater is fed a message, a lower value and a
 * negative one. Each fragment test shows a dialog and idles the main looper so that the dialog is
 * added. It then shows again or posts a caution, and reads back the fragment's arguments or the
 * activity's description.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import app.dialog.ProgressDialogFragment;
import app.dialog3.TransferConfirmStep;
import app.steps.ProgressStepUpdater;
import app.steps.ProgressValueUpdater;
import params.ConfirmDialogParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The progress bar of ErrorHandler's chip dialogs: the step updater only advances, the value updater follows the value; a dialog shown again keeps its progress settings; the steps post their own messages. */
@RunWith(ManifestProvidersRunner.class)
public class ProgressUpdatersTest {

    /**
     * Built fresh before each test, so progress from one test never carries into the next.
     */
    private ProgressDialog dialog;

    @Before
    public void setUp() {
        dialog = new ProgressDialog(ApplicationProvider.getApplicationContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Expected values below stay within 0..100: 250 from the step updater ends at 100, and -5
        // from the value updater ends at 0.
        dialog.setMax(100);
    }

    @Test
    public void stepUpdaterAdvancesOnlyAndStaysInRange() {
        ProgressStepUpdater updater = new ProgressStepUpdater();
        updater.onProgress(dialog, 30);
        assertEquals(30, dialog.getProgress());
        // a late, lower step leaves the bar where it is
        updater.onProgress(dialog, 10);
        assertEquals(30, dialog.getProgress());
        updater.onProgress(dialog, 250);
        assertEquals(100, dialog.getProgress());
    }

    @Test
    public void valueUpdaterFollowsValueAndMessage() {
        ProgressValueUpdater updater = new ProgressValueUpdater();
        updater.onProgress(dialog, 80, "再接続しています…");
        assertEquals(80, dialog.getProgress());
        // before the dialog is shown, ProgressDialog keeps the message in its own field
        assertEquals("再接続しています…", String.valueOf((Object) ReflectionHelpers.getField(dialog, "mMessage")));
        updater.onProgress(dialog, 20);
        assertEquals(20, dialog.getProgress());
        // A negative value is raised to 0 rather than passed through.
        updater.onProgress(dialog, -5);
        assertEquals(0, dialog.getProgress());
    }

    @Test
    public void showingAgainKeepsTheShownProgressSettings() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfirmDialogParams first = new ConfirmDialogParams();
        first.max = 100;
        ProgressDialogFragment.show(activity, first);
        // Idling commits the first fragment, so it is already present under its tag when the
        // second show is called.
        ShadowLooper.idleMainLooper();
        ConfirmDialogParams second = new ConfirmDialogParams();
        second.max = 5;
        ProgressDialogFragment.show(activity, second);
        // The arguments still hold the first params (max 100), not the second's 5.
        ConfirmDialogParams kept = (ConfirmDialogParams) activity.getSupportFragmentManager()
                .findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG").getArguments().getSerializable("DIALOG_INFO");
        assertEquals(100, kept.max);
    }

    @Test
    public void transferCautionNamesTheProcessingStep() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfirmDialogParams params = new ConfirmDialogParams();
        // The dialog is shown with a value updater before TransferConfirmStep posts its caution
        // over it.
        params.updater = new ProgressValueUpdater();
        ProgressDialogFragment.show(activity, params);
        ShadowLooper.idleMainLooper();
        new TransferConfirmStep().showCaution(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("処理中です。アプリを終了しないでください。"));
    }
}
