/*
 * Walks one card through the input, confirmation and completion screens against the stub server.
 * Setup leaves the stub card with no credit card and a known auth token. Each screen is built by
 * Robolectric from the intent the one before it started. The test asserts both on each screen and
 * on the stub's card record, which shows what the service kept.
 */
package ccreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.servreg.CreditCardRegistrationState.RegistrationParameter;
import jp.belvevio.edyapp.android.model.servreg.CreditCardConfirmModel;
import jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationComplete;
import jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationConfirm;
import jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Credit-card registration from the card input screen (nothing in the first commit opens it: it
 * starts from its own start method): the typed card is checked by the service and the confirmation
 * screen opens with it (the number masked); confirming there leaves the card with the member at the service,
 * uses up the member-service auth token, and the completion screen shows the service's message.
 */
@RunWith(ManifestProvidersRunner.class)
public class CreditCardRegistrationInputTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";
    private static final String AUTH_TOKEN = "auth-servreg-1";

    /**
     * The stub's record of the member's card. The final assertions read what the service wrote
     * into it.
     */
    private DucState.Card card;

    @Before
    public void setUp() throws Exception {
        // Set before startServer so the stub holds the card. tearDown clears it because system
        // properties are JVM-wide.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        DucState state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        ApplicationShareInfo.getInstance().entries.clear();
        app.database.AppDatabaseHelper.Companion.setInstance(null);
        Context context = ApplicationProvider.getApplicationContext();
        AppHost.recordCard(EDY_NO, IDM);
        card = state.findCard(EDY_NO, IDM);
        card.creditCard = null;
        card.authToken = AUTH_TOKEN;
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        app.database.AppDatabaseHelper.Companion.setInstance(null);
    }

    /**
     * Linear search over the adapter. The first equal item is selected and the listener is invoked
     * directly so the screen reacts at once. If no item matches, it fails with the missing value;
     * a year list without "39" would stop here, not at a later assertion.
     */
    private static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (value.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + value);
    }

    @Test
    public void aTypedCardIsCheckedConfirmedAndRegistered() throws Exception {
        RegistrationParameter parameter = new RegistrationParameter();
        parameter.newRegistration = true;
        parameter.memberId = EDY_NO;
        parameter.setUserId(IDM);
        parameter.creditAuthToken = AUTH_TOKEN;
        // A fixed date so the expiry typed below compares the same way on every run.
        parameter.currentDate = "20261215";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreditCardRegistrationInput.start(from, parameter);
        Intent start = shadowOf(from).getNextStartedActivity();
        CreditCardRegistrationInput input = Robolectric.buildActivity(CreditCardRegistrationInput.class, start).setup().get();
        // Lets start-up work settle before typing.
        AppHost.idle();

        ((EditText) input.findViewById(R.id.id_et_CreditNo)).setText("4111111111111111");
        select((Spinner) input.findViewById(R.id.id_sp_Month), "12");
        select((Spinner) input.findViewById(R.id.id_sp_Year), "39");
        ((EditText) input.findViewById(R.id.id_et_Security)).setText("123");
        assertTrue("the confirm button is enabled for a complete card", input.findViewById(R.id.id_btn_goToConfirmation).isEnabled());

        // Waits past the app's double-tap guard so the tap isn't ignored.
        Thread.sleep(600);
        AppHost.tap(input.findViewById(R.id.id_btn_goToConfirmation));
        Intent next = AppHost.nextStarted(input);
        assertEquals(CreditCardRegistrationConfirm.class.getName(), next.getComponent().getClassName());
        // The confirm screen's input travels as a Serializable extra under this key. The cast
        // throws if another type is found.
        CreditCardConfirmModel.CreditCardConfirmParameter confirmed =
                (CreditCardConfirmModel.CreditCardConfirmParameter) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals("4111111111111111", confirmed.cardInfo.cardNo);
        assertEquals("12", confirmed.cardInfo.month);
        assertEquals("39", confirmed.cardInfo.year);
        assertEquals(IDM, confirmed.accountId);
        assertEquals(EDY_NO, confirmed.getAccountKey());
        assertEquals(AUTH_TOKEN, confirmed.ucode);
        // assertNotNull comes first, so the equality below can't pass as null equals null.
        assertNotNull(card.creditAuthToken);
        assertEquals("the card checked by the service", card.creditAuthToken, confirmed.creditAuthToken);

        CreditCardRegistrationConfirm confirm = Robolectric.buildActivity(CreditCardRegistrationConfirm.class, next).setup().get();
        // Sixteen digits are shown as twelve asterisks and the last four, 1111.
        assertEquals("************1111", ((TextView) confirm.findViewById(R.id.id_tv_card_no_confm)).getText().toString());
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.urcc_btn_regist));
        Intent done = AppHost.nextStarted(confirm);
        assertEquals(CreditCardRegistrationComplete.class.getName(), done.getComponent().getClassName());
        assertEquals("4111111111111111", card.creditCard.number);
        // Year "39" and month "12" are kept as a four-digit year followed by the month: 2039 then
        // 12.
        assertEquals("203912", card.creditCard.expiry);
        assertNull("the auth token is used up", card.authToken);
        // Built from the intent the confirm screen started, so the message comes from that
        // screen's parameter.
        CreditCardRegistrationComplete complete = Robolectric.buildActivity(CreditCardRegistrationComplete.class, done).setup().get();
        assertEquals("クレジットカード情報を変更しました。",
                ((TextView) complete.findViewById(R.id.id_tv_cc_comp_msg1)).getText().toString());
    }
}
