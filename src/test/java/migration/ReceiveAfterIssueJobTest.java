package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.charge.PreferenceStore;
import app.charge.state.SessionState;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import initsettingmodel.InitialSettingModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.initsetting.ConfirmMobileMigrationOrNot;
import jp.belvevio.edyapp.android.view.initsetting.IssueComplete;
import com.felicanetworks.mfc.ChipStore;

import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptMethodSelect;
import jp.belvevio.edyapp.android.view.melmebex.ServiceReceiptAuth;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Device change on the new phone, from the issue completion screen (IssueComplete.start): going on without a
 * member ID and answering that a device change is under way opens the receipt-method choice; the
 * receipt by phone number and password names the value the old phone left with the server; its amount
 * confirmation, confirmed by the signed-in member, moves that value onto the new chip and the
 * completion screen opens; the server holds nothing for the phone number any more.
 */
@RunWith(ManifestProvidersRunner.class)
public class ReceiveAfterIssueJobTest extends ReceiptConfirmFlow {

    private static final String EDY_NO = "2000000000100006";
    private static final String IDM = "0123456789ABCD16";
    private static final String TEL = "09012340006";

    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.deposits");
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.onlineLinked");
        ApplicationShareInfo.getInstance().entries.clear();
        // the next test records its cards in a database of its own
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void theValueHeldForTheOldPhoneArrivesOnTheNewChip() throws Exception {
        signIn();
        System.setProperty("duc.stub.deposits", TEL + ":pass0006:9000");
        // the new phone's card: known to the server, not linked to an online account
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.onlineLinked", "false");
        DucState state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 0);
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        // the chip's limits as the start's read records them
        details.chargeLimit = 50000;
        details.retentionLimit = 50000;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        PreferenceStore.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator().set(Boolean.TRUE, prefs);

        // the card just issued on the new phone, its chip empty
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InitialSettingModel.TransitionParameter issued = new InitialSettingModel.TransitionParameter();
        issued.accountId = EDY_NO;
        issued.accountName = IDM;
        issued.balance = 0;
        IssueComplete.start(caller, issued);
        IssueComplete complete = Robolectric.buildActivity(IssueComplete.class, AppHost.nextStarted(caller)).setup().get();

        // no member ID now: the question, answered yes
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.icSkipLink));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent toConfirm = AppHost.nextStarted(complete);
        assertEquals(ConfirmMobileMigrationOrNot.class.getName(), toConfirm.getComponent().getClassName());

        // a device change is under way
        ConfirmMobileMigrationOrNot confirm = Robolectric.buildActivity(ConfirmMobileMigrationOrNot.class, toConfirm).setup().get();
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.cmmon_btn_operated));
        Intent toMethod = AppHost.nextStarted(confirm);
        assertEquals(ReceiptMethodSelect.class.getName(), toMethod.getComponent().getClassName());
        assertEquals(Boolean.FALSE, PreferenceStore.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator().get(prefs));

        // received by phone number and password
        ReceiptMethodSelect method = Robolectric.buildActivity(ReceiptMethodSelect.class, toMethod).setup().get();
        Thread.sleep(600);
        AppHost.tap(method.findViewById(R.id.mcds_btn_othr));
        Intent toAuth = AppHost.nextStarted(method);
        assertEquals(ServiceReceiptAuth.class.getName(), toAuth.getComponent().getClassName());
        ReceiptAuthModel.Params authParams = (ReceiptAuthModel.Params) toAuth.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, authParams.accountId);
        assertEquals(0, authParams.balance);

        ServiceReceiptAuth auth = Robolectric.buildActivity(ServiceReceiptAuth.class, toAuth).setup().get();
        ((EditText) auth.findViewById(R.id.mcdiu_et_tel)).setText(TEL);
        ((EditText) auth.findViewById(R.id.mcdiu_inc_pwarea).findViewById(R.id.ciudp_et_pw)).setText("pass0006");
        Thread.sleep(600);
        // both fields filled in: the send button is on
        assertTrue(auth.findViewById(R.id.mcdiu_inc_pwarea).findViewById(R.id.ciudp_btn_next).isEnabled());
        AppHost.tap(auth.findViewById(R.id.mcdiu_inc_pwarea).findViewById(R.id.ciudp_btn_next));
        Intent toAmount = AppHost.nextStarted(auth);

        assertEquals(ReceiptAmountConfirm.class.getName(), toAmount.getComponent().getClassName());
        SessionState.SessionDetail card = (SessionState.SessionDetail) toAmount.getSerializableExtra("TRANSITION_PARAMETER");
        SessionState.SessionTimes held = (SessionState.SessionTimes) toAmount.getSerializableExtra("TRANSITION_PARAMETER_RPP");
        assertEquals(EDY_NO, card.getCardNumber());
        synchronized (state) {
            assertEquals(state.deposits.get(TEL).authToken, card.caption);
        }
        assertEquals(9000, held.startTime);

        // received
        Intent done = confirmReceipt(toAmount);
        assertEquals(ReceiptComplete.class.getName(), done.getComponent().getClassName());
        assertEquals(9000, ChipStore.get().getBalance());
        synchronized (state) {
            assertEquals(null, state.deposits.get(TEL));
        }
    }
}
