/*
 * Drives the online-account link screens under Robolectric against the server started by AppHost
 * and the sign-in server from BankCardSetUp, then checks both the activity the app starts next and
 * the card record in the returned DucState. seed runs inside the base set-up before the server
 * starts, so the card begins unlinked and with no member page. linkWith builds the link screen,
 * fills the ID and password, ticks the agreement and taps next. Each test then waits either for
 * the started intent or for the standard error dialog.
 */
package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import charge.state.ChargeState;
import felica.model.CardDetails;
import jp.belvevio.app.core.model.view.charge.conf.RppEdyLinkageModel;
import jp.belvevio.app.core.model.view.charge.conf.RppEdyLinkageRakutenIdSelectModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppEdyLinkage;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppEdyLinkageRakutenIdSelect;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import server.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bank account set-up through the online-account link (ChargeConfigRppEdyLinkage, started as its own
 * launch method starts it, or the member choice ChargeConfigRppEdyLinkageRakutenIdSelect from its intent): the
 * member's ID and password link the card to the member's online account, and the bank account screen opens with
 * the card's bank charge information.
 */
@RunWith(ManifestProvidersRunner.class)
public class BankAccountLinkageTest extends BankCardSetUp {

    /**
     * BankCardSetUp.setUp calls this after the card list property is set and before the chip and
     * server are prepared. tearDown clears both keys again.
     */
    @Override
    void seed() {
        System.setProperty("duc.stub.onlineLinked", "false");
        System.setProperty("duc.stub.myPage", "false");
    }

    /** The link screen as its launch method starts it, with the member's ID and password typed and the terms agreed. */
    private ChargeConfigRppEdyLinkage linkWith(String password) throws InterruptedException {
        // The parameter carries the card number and IDm the test card was registered with; the
        // screen reads it under the "TRANSITION_PARAMETER" key.
        RppEdyLinkageModel.TransitionParameter parameter = new RppEdyLinkageModel.TransitionParameter();
        parameter.setEdyNo(EDY_NO);
        parameter.setIdm(IDM);
        Intent intent = new Intent(context, ChargeConfigRppEdyLinkage.class).putExtra("TRANSITION_PARAMETER", parameter);
        // setup() takes the activity through create, start and resume, so its views can be found
        // and typed into right away.
        ChargeConfigRppEdyLinkage screen = Robolectric.buildActivity(ChargeConfigRppEdyLinkage.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.cirip_et_id)).setText("edy.member");
        ((EditText) screen.findViewById(R.id.cirip_et_pw)).setText(password);
        ((CheckBox) screen.findViewById(R.id.rid_cb_agree)).setChecked(true);
        // Runs the main looper's queued tasks, so anything the inputs posted has run before the
        // next button's enabled state is checked.
        AppHost.idle();
        // The message is the screen's description, so a failure shows what the screen held instead
        // of a bare false.
        assertTrue(AppHost.describe(screen), screen.findViewById(R.id.id_btn_rid_next).isEnabled());
        Thread.sleep(600); // the app-wide double-tap guard
        // The tap only starts the link request. The caller waits for its outcome, because the
        // answer arrives from network threads.
        AppHost.tap(screen.findViewById(R.id.id_btn_rid_next));
        return screen;
    }

    @Test
    public void idAndPasswordLinkTheCardAndOpenTheBankAccountScreen() throws Exception {
        // The returned state is the server's live record, read after the flow to see what the link
        // changed.
        DucState state = AppHost.startServer();
        ChargeConfigRppEdyLinkage screen = linkWith("pass1234");

        Intent next = AppHost.nextStarted(screen);
        assertEquals(ChargeConfigBankAccountInfo.class.getName(), next.getComponent().getClassName());
        // The cast fails with ClassCastException if the next screen was given a parameter of
        // another type.
        ChargeState.BankChargeState bank = (ChargeState.BankChargeState) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, bank.getEdyNo());
        assertNotNull(bank.bankChargeInfo);
        DucState.Card card = state.cardByEdyNo(EDY_NO);
        // The server records both the link and the member the login was bound to.
        assertTrue(card.onlineLinked);
        assertEquals("member-0001", card.myPageMember);
    }

    @Test
    public void memberChoiceLinksWithItsMemberOrOpensTheLinkScreen() throws Exception {
        DucState state = AppHost.startServer();
        RppEdyLinkageRakutenIdSelectModel.TransitionParameter parameter =
                new RppEdyLinkageRakutenIdSelectModel.TransitionParameter();
        parameter.setEdyNo(EDY_NO);
        parameter.setIdm(IDM);
        parameter.userName = "Edy Member";
        parameter.loginId = "edy.member";
        parameter.loginPassword = "pass1234";
        Intent intent = new Intent(context, ChargeConfigRppEdyLinkageRakutenIdSelect.class)
                .putExtra("TRANSITION_PARAMETER", parameter);

        // The first instance covers the link-other button, which opens the link screen and passes
        // on the same card number.
        ChargeConfigRppEdyLinkageRakutenIdSelect other =
                Robolectric.buildActivity(ChargeConfigRppEdyLinkageRakutenIdSelect.class, intent).setup().get();
        AppHost.tap(other.findViewById(R.id.cc_rpplinkage_idsel_link_other));
        Intent linkScreen = AppHost.nextStarted(other);
        assertEquals(ChargeConfigRppEdyLinkage.class.getName(), linkScreen.getComponent().getClassName());
        assertEquals(EDY_NO, ((RppEdyLinkageModel.TransitionParameter)
                linkScreen.getSerializableExtra("TRANSITION_PARAMETER")).getEdyNo());

        // A second instance from the same intent covers the login button separately from the
        // first.
        ChargeConfigRppEdyLinkageRakutenIdSelect screen =
                Robolectric.buildActivity(ChargeConfigRppEdyLinkageRakutenIdSelect.class, intent).setup().get();
        Thread.sleep(600); // the app-wide double-tap guard
        // No field is typed, so the only credentials available are the login ID and password
        // carried in the parameter.
        AppHost.tap(screen.findViewById(R.id.cc_rpplinkage_idsel_btn_login));
        Intent next = AppHost.nextStarted(screen);
        assertEquals(ChargeConfigBankAccountInfo.class.getName(), next.getComponent().getClassName());
        assertTrue(state.cardByEdyNo(EDY_NO).onlineLinked);
        assertEquals("member-0001", state.cardByEdyNo(EDY_NO).myPageMember);
    }

    @Test
    public void cardOfAnotherMembersAccountIsRefused() throws Exception {
        DucState state = AppHost.startServer();
        DucState.Card card = state.cardByEdyNo(EDY_NO);
        // The card is already linked to another member, so linking it with this login has to be
        // refused.
        card.onlineLinked = true;
        card.myPageMember = "member-0002";
        ChargeConfigRppEdyLinkage screen = linkWith("pass1234");
        // Polls for up to 15 s of real time, idling the main looper 50 ms and sleeping 20 ms per
        // round so the network answer can arrive; it stops as soon as the dialog tag appears.
        long end = System.currentTimeMillis() + 15000;
        while (screen.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG") == null
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(AppHost.describe(screen),
                screen.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG"));
        // A refusal must not move on to any other screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After the refusal the password field is emptied.
        assertEquals("", ((EditText) screen.findViewById(R.id.cirip_et_pw)).getText().toString());
        // The other member's binding stays as it was set above.
        assertEquals("member-0002", card.myPageMember);
    }
}
