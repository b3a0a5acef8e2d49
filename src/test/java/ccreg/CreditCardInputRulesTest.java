/*
 * Checks two rules of the credit-card input screen against the stub server. open() seeds the stub
 * card and chip, launches the screen through its own start method and builds it from the captured
 * intent. type() fills the number, both spinners and the security code. There is no @Before: setup
 * lives in open(), so the second test can set its prefix property before the server starts.
 */
package ccreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.charge.PreferenceStore;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.servreg.CreditCardRegistrationState.RegistrationParameter;
import jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Rules of the card input screen: the service's check refuses an expired card (the screen shows
 * the refusal and asks for the security code again, nothing opens); the accepted card-number prefixes
 * the service lists are kept and a card outside them can't be confirmed.
 */
@RunWith(ManifestProvidersRunner.class)
public class CreditCardInputRulesTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";
    private static final String AUTH_TOKEN = "auth-servreg-2";

    /**
     * Set by open() and read by the assertions, which check what the stub service kept.
     */
    private DucState.Card card;

    /**
     * Clears both properties even when a test set only one. Clearing an unset property does
     * nothing.
     */
    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.creditBins");
        app.database.AppDatabaseHelper.Companion.setInstance(null);
    }

    private CreditCardRegistrationInput open() throws Exception {
        // Must precede startServer so the stub has the card.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        DucState state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        ApplicationShareInfo.getInstance().entries.clear();
        app.database.AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
        card = state.findCard(EDY_NO, IDM);
        card.creditCard = null;
        card.authToken = AUTH_TOKEN;

        // A fixed currentDate keeps the date the screen is given the same on every run.
        RegistrationParameter parameter = new RegistrationParameter();
        parameter.newRegistration = true;
        parameter.memberId = EDY_NO;
        parameter.setUserId(IDM);
        parameter.creditAuthToken = AUTH_TOKEN;
        parameter.currentDate = "20261215";
        // A bare Activity stands as the caller. start() records the intent it starts, and the
        // screen is built from that intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreditCardRegistrationInput.start(from, parameter);
        Intent start = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CreditCardRegistrationInput.class, start).setup().get();
    }

    /**
     * Each pair is a spinner id and its parsed value. Parsing fails fast on a non-numeric month or
     * year. The string compared is picked by id.
     */
    private static void type(CreditCardRegistrationInput input, String number, String month, String year, String code) {
        ((EditText) input.findViewById(R.id.id_et_CreditNo)).setText(number);
        for (int[] spinner : new int[][]{{R.id.id_sp_Month, Integer.parseInt(month)}, {R.id.id_sp_Year, Integer.parseInt(year)}}) {
            Spinner view = input.findViewById(spinner[0]);
            String value = spinner[0] == R.id.id_sp_Month ? month : year;
            // Every item equal to the value is selected, and the last match wins. If nothing
            // matches, nothing is selected and nothing is thrown.
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                if (value.equals(view.getAdapter().getItem(i))) {
                    view.setSelection(i);
                    // Calls the listener directly so the screen's selection handling runs at once,
                    // not on a later layout pass.
                    view.getOnItemSelectedListener().onItemSelected(view, null, i, i);
                }
            }
        }
        ((EditText) input.findViewById(R.id.id_et_Security)).setText(code);
    }

    @Test
    public void anExpiredCardIsRefusedByTheServiceCheck() throws Exception {
        CreditCardRegistrationInput input = open();
        // Lets the screen finish its start-up work before fields are typed.
        AppHost.idle();
        // Month 01 of year 26 is earlier than the month of the fixed currentDate.
        type(input, "4111111111111111", "01", "26", "123");
        Thread.sleep(600);
        AppHost.tap(input.findViewById(R.id.id_btn_goToConfirmation));

        String refusal = "有効期限が切れたクレジットカードは登録できません。";
        // Polls in real time until the refusal appears. The assertTrue that follows repeats the
        // check with the screen dump as its message.
        TopPageRun.waitFor(() -> AppHost.describe(input).contains(refusal));
        assertTrue(AppHost.describe(input), AppHost.describe(input).contains(refusal));
        assertEquals("the security code is asked again", "",
                ((EditText) input.findViewById(R.id.id_et_Security)).getText().toString());
        assertNull(shadowOf(input).getNextStartedActivity());
        // Both stay null, so the service issued no credit token and kept no card.
        assertNull(card.creditAuthToken);
        assertNull(card.creditCard);
    }

    @Test
    public void aCardOutsideTheServicesPrefixesCantBeConfirmed() throws Exception {
        // Each listed prefix is a leading digit string a card number may start with.
        System.setProperty("duc.stub.creditBins", "35,4980");
        CreditCardRegistrationInput input = open();
        Context context = ApplicationProvider.getApplicationContext();
        PreferenceStore store = PreferenceStore.getInstance(context);
        // Waits until the service's list has been stored, that is, until the value is no longer
        // empty.
        TopPageRun.waitFor(() -> !"".equals(PreferenceStore.PrefKey.CREDIT_CARD_BIN_CODE_LIST.getManipulator().get(store)));
        // The stored order differs from the order given, and the equality depends on it exactly.
        assertEquals("4980,35", PreferenceStore.PrefKey.CREDIT_CARD_BIN_CODE_LIST.getManipulator().get(store));

        // 4111… starts with neither 35 nor 4980, so the button stays off and the prefix error
        // shows. 4980111111111119 starts with 4980, so typing it over the first card enables the
        // button.
        type(input, "4111111111111111", "12", "39", "123");
        assertFalse(input.findViewById(R.id.id_btn_goToConfirmation).isEnabled());
        assertTrue(AppHost.describe(input), AppHost.describe(input).contains(input.getString(R.string.cr_err_msg_card_bin_code_err)));

        type(input, "4980111111111119", "12", "39", "123");
        assertTrue(input.findViewById(R.id.id_btn_goToConfirmation).isEnabled());
    }
}
