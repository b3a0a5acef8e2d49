/*
 * Drives the two account-link screens in Robolectric against local servers and checks that both
 * end on the same result, which one shared helper asserts. setUp fixes the card, its two balances
 * and its unlinked state through duc.stub system properties and the chip helper before the sign-in
 * and app servers start, and tearDown undoes each of these. Each test builds a screen from a
 * TRANSITION_PARAMETER intent, fills it in or taps it after a 600 ms pause, and passes the next
 * started intent to assertMoveOpened. That helper checks the intent's extras, the server state and
 * the screen the intent opens.
 */
package onlinelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.database.AppDatabaseHelper;
import app.model.store.HistoryRecord;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.rpp.EdyLinkIdSelectModel;
import jp.belvevio.edyapp.android.model.rpp.EdyLinkModel;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLink;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkRakutenIdSelect;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import server.signin.SignInServer;

/**
 * The online-account link screens (opened by nothing in the first commit: started with the
 * intent they read): with the member's ID and password (RppEdyLink), or with the member found on the
 * device (RppEdyLinkRakutenIdSelect), the card is linked to the member's online account and the move
 * between the chip and the account opens with the account's balance and the link's token.
 */
@RunWith(ManifestProvidersRunner.class)
public class OnlineLinkScreensTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Context context;
    private SignInServer signIn;
    private DucState state;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // Card number, IDm and a flag are joined by colons, and the same card is put on the chip
        // and into the database below.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.onlineLinked", "false");
        // The 4200 online balance and the chip's 3000 from the next line are the two balances
        // assertMoveOpened expects.
        System.setProperty("duc.stub.onlineBalance", "4200");
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        // Drops any database helper kept from an earlier test before recordCard stores the card,
        // and tearDown drops it again.
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
        signIn = SignInServer.start(SignInServer.DEFAULT_PORT);
        state = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        signIn.stop();
        AppDatabaseHelper.Companion.setInstance(null);
        // System properties are JVM-wide, so each one set in setUp is cleared here; otherwise it
        // would reach the next test class.
        for (String key : new String[] {"cards", "onlineLinked", "onlineBalance"}) {
            System.clearProperty("duc.stub." + key);
        }
    }

    /**
     * Shared end check for both link paths: the next screen must be RppUpDownInput, whose
     * HistoryEntry carries the card number, both balances and a non-empty title.
     */
    private void assertMoveOpened(Intent next) {
        assertEquals(RppUpDownInput.class.getName(), next.getComponent().getClassName());
        HistoryRecord.HistoryEntry entry = (HistoryRecord.HistoryEntry) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, entry.label);
        assertEquals(4200L, entry.getOnlineBalance());
        assertEquals(3000L, entry.getFelicaBalance());
        assertTrue(entry.title != null && !entry.title.isEmpty());
        // onlineLinked starts false in setUp, so this passes only once the link call has changed
        // the server's card.
        assertTrue(state.cardByEdyNo(EDY_NO).onlineLinked);
        RppUpDownInput move = Robolectric.buildActivity(RppUpDownInput.class, next).setup().get();
        // The screen's description is the failure message, so if the toggle label is missing, the
        // failure shows what the screen displayed instead.
        assertTrue(AppHost.describe(move), AppHost.describe(move).contains("入金・出金を切り替える"));
    }

    @Test
    public void idAndPasswordLinkTheCardAndOpenTheMove() throws Exception {
        EdyLinkModel.TransitionParameter parameter = new EdyLinkModel.TransitionParameter();
        parameter.edyNo = EDY_NO;
        parameter.idm = IDM;
        parameter.felicaBalance = 3000;
        RppEdyLink link = Robolectric.buildActivity(RppEdyLink.class,
                new Intent(context, RppEdyLink.class).putExtra("TRANSITION_PARAMETER", parameter)).setup().get();
        ((EditText) link.findViewById(R.id.cirip_et_id)).setText("edy.member");
        ((EditText) link.findViewById(R.id.cirip_et_pw)).setText("pass1234");
        ((CheckBox) link.findViewById(R.id.rid_cb_agree)).setChecked(true);
        // Runs pending main-thread work so that the next button's enabled state reflects the typed
        // ID, the password and the ticked agreement.
        AppHost.idle();
        assertTrue(AppHost.describe(link), link.findViewById(R.id.id_btn_rid_next).isEnabled());
        // Waits 600 ms before the click, the same pause the point-charge tests give for the
        // app-wide double-tap guard.
        Thread.sleep(600);
        link.findViewById(R.id.id_btn_rid_next).performClick();

        assertMoveOpened(AppHost.nextStarted(link));
        assertTrue(link.isFinishing());
    }

    @Test
    public void theDevicesMemberLinksTheCardOrAnotherIdIsTyped() throws Exception {
        EdyLinkIdSelectModel.TransitionParameter parameter = new EdyLinkIdSelectModel.TransitionParameter();
        parameter.edyNo = EDY_NO;
        parameter.idm = IDM;
        parameter.felicaBalance = 3000;
        parameter.userName = "Edy Member";
        parameter.rakutenId = "edy.member";
        parameter.password = "pass1234";
        Intent intent = new Intent(context, RppEdyLinkRakutenIdSelect.class).putExtra("TRANSITION_PARAMETER", parameter);

        // Each branch runs on its own screen built from the same intent; this one taps the option
        // to type another ID, which must open RppEdyLink with the same card number.
        RppEdyLinkRakutenIdSelect other = Robolectric.buildActivity(RppEdyLinkRakutenIdSelect.class, intent).setup().get();
        Thread.sleep(600);
        other.findViewById(R.id.rpp_idsel_link_other).performClick();
        Intent typed = AppHost.nextStarted(other);
        assertEquals(RppEdyLink.class.getName(), typed.getComponent().getClassName());
        assertEquals(EDY_NO, ((EdyLinkModel.TransitionParameter) typed.getSerializableExtra("TRANSITION_PARAMETER")).edyNo);

        RppEdyLinkRakutenIdSelect select = Robolectric.buildActivity(RppEdyLinkRakutenIdSelect.class, intent).setup().get();
        // The login button's text is btn_login_with_username formatted with the parameter's
        // userName, and tapping it links with the stored ID and password without any typing.
        assertEquals(select.getString(R.string.btn_login_with_username, "Edy Member"),
                ((TextView) select.findViewById(R.id.rpp_idsel_btn_login)).getText().toString());
        Thread.sleep(600);
        select.findViewById(R.id.rpp_idsel_btn_login).performClick();
        assertMoveOpened(AppHost.nextStarted(select));
    }
}
