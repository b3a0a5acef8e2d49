/*
 * Opens the card's two gifts through GiftReceiveOnScreenTest with 1000 on the chip and starts the
 * collective receive. It then taps the negative button of the dialog held by the progress fragment
 * and waits until the refreshed list holds one gift.
 */
package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * Collective gift receive: its progress dialog's stop button ends the run after the gift under way; the gifts
 * not yet received stay waiting on the card's list (the button was set in the alert's fields, which the
 * progress dialog never shows).
 */
@RunWith(ManifestProvidersRunner.class)
public class CollectiveReceiveStopTest {

    @After
    public void tearDown() {
        // Delegates to GiftReceiveOnScreenTest so that the server, the sign-in service, the system
        // property and the card entries set up by openCardsGifts are all undone.
        new GiftReceiveOnScreenTest().tearDown();
    }

    @Test
    public void stopEndsTheRunAfterTheGiftUnderWay() throws Exception {
        GiftChargeListDetail detail = GiftReceiveOnScreenTest.openCardsGifts(1000);
        Thread.sleep(600);
        AppHost.tap(detail.findViewById(R.id.btn_exec));
        AppHost.idle();
        Thread.sleep(600);
        // Raw view id, tapped the same way after btn_exec in GiftReceiveOnScreenTest.
        AppHost.tap(detail.findViewById(2131296791));
        ShadowLooper.idleMainLooper();
        DialogFragment progress = (DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG");
        // Looks the button up on the dialog itself; a null here means the progress dialog shows no
        // stop button.
        Button stop = ((AlertDialog) progress.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull("no stop button on the receive's progress", stop);
        AppHost.tap(stop);

        TopPageRun.waitFor(() -> {
            ListView shown = detail.findViewById(R.id.list_of_gift);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() == 1;
        });
        ListView left = detail.findViewById(R.id.list_of_gift);
        assertNotNull(AppHost.describe(detail), left);
        assertEquals(AppHost.describe(detail), 1, left.getAdapter().getCount());
        // Only the first gift went through: 1000 + 500 = 1500, while the 1000 gift stays listed.
        assertEquals(1500, ChipStore.get().getBalance());
    }
}
