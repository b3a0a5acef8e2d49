package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.felicanetworks.mfc.ChipStore;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.charge.state.SessionState;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.melmebex.ReceiptSettings;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptMethodSelect;
import jp.belvevio.edyapp.android.view.melmebex.RppEdyLinkage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Device change on the new phone, by the member's online account (outside the initial setting): the
 * receipt-method choice (ReceiptMethodSelect.start) asks the server whether the new card is linked;
 * it is not, no shared account is on the phone, and the member-ID link screen opens; the member's ID
 * and password link the card to the member's online account, whose balance (the value the old phone
 * left there) opens the amount confirmation; confirmed, it moves onto the new chip.
 */
@RunWith(ManifestProvidersRunner.class)
public class OnlineReceiptJobTest extends ReceiptConfirmFlow {

    static final String EDY_NO = "2000000000100308";
    static final String IDM = "0123456789ABC308";

    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.onlineLinked");
        System.clearProperty("duc.stub.onlineBalance");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    /** The server with the new phone's card, not yet linked; the member's online account holds 9000. */
    static DucState newPhone() throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.onlineLinked", "false");
        System.setProperty("duc.stub.onlineBalance", "9000");
        DucState state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 0);
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        details.chargeLimit = 50000;
        details.retentionLimit = 50000;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));
        return state;
    }

    /** From the receipt-method choice to the link screen, the member's ID and password typed and the terms agreed. */
    static RppEdyLinkage linkScreen(String password) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ReceiptSettings.ReceiptSettingsBuilder params = new ReceiptSettings.ReceiptSettingsBuilder();
        params.accountId = EDY_NO;
        params.accountName = IDM;
        ReceiptMethodSelect.start(caller, params);
        ReceiptMethodSelect method = Robolectric.buildActivity(ReceiptMethodSelect.class, AppHost.nextStarted(caller)).setup().get();
        Thread.sleep(600);
        AppHost.tap(method.findViewById(R.id.mcds_btn_rid));
        Intent toLink = AppHost.nextStarted(method);
        assertEquals(RppEdyLinkage.class.getName(), toLink.getComponent().getClassName());

        RppEdyLinkage link = Robolectric.buildActivity(RppEdyLinkage.class, toLink).setup().get();
        ((EditText) link.findViewById(R.id.cirip_et_id)).setText("edy.member");
        ((EditText) link.findViewById(R.id.cirip_et_pw)).setText(password);
        ((CheckBox) link.findViewById(R.id.cirip_cb_agree)).setChecked(true);
        AppHost.idle();
        assertTrue(AppHost.describe(link), link.findViewById(R.id.cirip_id_btn_next).isEnabled());
        Thread.sleep(600);
        AppHost.tap(link.findViewById(R.id.cirip_id_btn_next));
        return link;
    }

    @Test
    public void theMembersOnlineValueArrivesOnTheNewChip() throws Exception {
        signIn();
        DucState state = newPhone();

        RppEdyLinkage link = linkScreen("pass1234");
        Intent toAmount = AppHost.nextStarted(link);
        assertEquals(ReceiptAmountConfirm.class.getName(), toAmount.getComponent().getClassName());
        SessionState.SessionDetail card = (SessionState.SessionDetail) toAmount.getSerializableExtra("TRANSITION_PARAMETER");
        SessionState.SessionTimes online = (SessionState.SessionTimes) toAmount.getSerializableExtra("TRANSITION_PARAMETER_RPP");
        assertEquals(EDY_NO, card.getCardNumber());
        assertEquals(9000, online.startTime);
        DucState.Card server = state.cardByEdyNo(EDY_NO);
        synchronized (state) {
            assertTrue(server.onlineLinked);
            assertEquals("member-0001", server.myPageMember);
        }

        Intent done = confirmReceipt(toAmount);
        assertEquals(ReceiptComplete.class.getName(), done.getComponent().getClassName());
        assertEquals(9000, ChipStore.get().getBalance());
        synchronized (state) {
            assertEquals(0, server.onlineBalance);
        }
    }
}
