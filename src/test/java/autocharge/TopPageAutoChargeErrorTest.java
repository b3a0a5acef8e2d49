package autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.autocharge.AutoChargeRunner;
import app.charge.AppPrefs;
import app.charge.AppUtils;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The auto-charge run's error reaching the member: a background auto-charge run that stopped (the member's registration needs
 * checking) keeps its error; the top page shows it when opened (TopPageErrors), once, and its button opens the
 * registration status.
 */
@RunWith(ManifestProvidersRunner.class)
public class TopPageAutoChargeErrorTest {

    @After
    public void tearDown() {
        AppPrefs.PrefKey.AC_ERROR_MESSAGE.getManipulator().set(null,
                AppPrefs.getInstance(ApplicationProvider.getApplicationContext()));
    }

    @Test
    public void theKeptErrorShowsOnTheTopPageAndLeadsToTheRegistrationStatus() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // what the run keeps when the member's registration stops it
        AutoChargeRunner.Companion.showRegistrationRequiredDialog(app);

        TopPage page = TopPageRun.open();
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog on " + AppHost.describe(page), dialog);
        assertEquals(app.getString(R.string.charge_learn_exception_webview_blockedcard_message_001),
                String.valueOf(shadowOf(dialog).getMessage()));
        // shown once: the kept error is gone
        assertTrue(AppUtils.isEmpty((String) AppPrefs.PrefKey.AC_ERROR_MESSAGE.getManipulator().read(AppPrefs.getInstance(app))));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ServiceRegistrationStatus.class.getName(), next.getComponent().getClassName());
    }
}
