/*
 * Walks the take-over from the type select. The stage is a signed-in session, a stub server whose
 * card is already linked to member-0001 with an online balance of zero, a chip for the card, a
 * WorkManager delegate and a saved card token. The test opens the type select with a record built
 * from the card details, taps the chip option and confirms the dialog. If the screen asks, it
 * signs in again, then hands the completion intent to DepositJobTest's check. It ends by asserting
 * that the chip is no longer issued and that the server booked the take-over and now holds 2500
 * online.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.charge.CardUtils;
import app.charge.state.FlagState;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import app.model2.ExtendedRecord;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.melmebex.DepositComplete;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Device change to another phone with the chip (osaifu): the type select as the device-change explanation opens
 * it (the card's record); "osaifu" and its confirmation sign the member in, the card's take-over is
 * booked at the server, the balance goes into the online account and the e-money leaves the chip.
 */
@RunWith(ManifestProvidersRunner.class)
public class OsaifuTakeOverJobTest extends login.SignInFlow {

    private static final String EDY_NO = "2000123412347129";
    private static final String IDM = "0123456789AB7129";

    @After
    public void stopDuc() {
        AppHost.stopServer();
        // Removes the WorkManager delegate the test installed, so later tests do not get it.
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void osaifuTakeOverBooksTheCardAndSendsItsBalance() throws Exception {
        signIn();
        Context context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        DucState state = AppHost.startServer();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // The card is set as linked, with a member and a zero online balance, under the state's
        // lock, as the tests in this package read it.
        synchronized (state) {
            card.onlineLinked = true;
            card.myPageMember = "member-0001";
            card.onlineBalance = 0;
        }
        AppHost.chip("issued", EDY_NO, IDM, 2500);
        AppDatabaseHelper.Companion.setInstance(null);
        // Installs a WorkManager built from a default configuration, so the flow finds a
        // WorkManager instance when it runs under Robolectric.
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        details.recordIndex = 2500;
        details.chargeLimit = 50000;
        details.retentionLimit = 50000;
        CardUtils.saveCardToken(context, details, true);

        // the card's record as ExplainMobileChange hands it over (a balance to send)
        FlagState.FlagDetail record = new FlagState.FlagDetail();
        ExtendedRecord.populateFrom(record, details);
        record.enabled = true;
        Intent intent = new Intent(context, MobileMigrationEdyTypeSelect.class).putExtra("TRANSITION_PARAMETER", record);
        MobileMigrationEdyTypeSelect select = Robolectric.buildActivity(MobileMigrationEdyTypeSelect.class, intent).setup().get();

        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.mcets_btn_osaifu));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Started services are cleared just before confirming, so the only ones recorded
        // afterwards are those the confirmation starts.
        shadowOf(app).clearStartedServices();
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Peeking leaves the intent queued for the check below and for nextStarted. The loop
        // allows at most 200 rounds for the flow to start a screen.
        for (int i = 0; i < 200 && shadowOf(select).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        Intent peek = shadowOf(select).peekNextStartedActivity();
        // Any start other than DepositComplete is handled as the sign-in screen, and signInFrom
        // completes it with the password. If nothing has started yet, this step is skipped.
        if (peek != null && !peek.getComponent().getClassName().equals(DepositComplete.class.getName())) {
            signInFrom(select, "pass1234");
        }
        // The completion check is shared with DepositJobTest and also covers closing to the top
        // page.
        DepositJobTest.showsTheCompletionAndClosesToTheTopPage(AppHost.nextStarted(select));
        // A chip that is no longer issued shows that the e-money has left the phone. The server
        // holds the member on the take-over and 2500 as the card's online balance.
        assertFalse(ChipStore.get().isIssued());
        synchronized (state) {
            assertEquals("member-0001", state.takeOvers.get(EDY_NO).member);
            assertEquals(2500, card.onlineBalance);
        }
    }
}
