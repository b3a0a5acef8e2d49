package ccreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import server.duc.DucState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.logic.creditcard.model.CreditCardInfo;
import jp.belvevio.edyapp.android.model.servreg.RegistrationModel2.CreditCardConfirmParameter;
import jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationComplete;
import jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationConfirm;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * J37 credit-card registration: the confirmation screen, opened (as the card input screen opens it)
 * with the typed card for the member's Edy card, registers the card at the service on "register";
 * the service then holds the card and the completion screen shows the service's message.
 */
@RunWith(ManifestProvidersRunner.class)
public class CreditCardRegistrationTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";
    /** The member-service auth token the password step (member_service/auth) gave. */
    private static final String AUTH_TOKEN = "auth-ccreg-1";

    private DucState state;
    private DucState.Card card;

    @Before
    public void setUp() throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        state = AppHost.startServer();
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
    }

    /** The confirmation screen for a card typed as number, month and two-digit year. */
    private static CreditCardRegistrationConfirm confirm(String number, String month, String year) {
        CreditCardInfo typed = new CreditCardInfo();
        typed.cardNo = number;
        typed.month = month;
        typed.year = year;
        CreditCardConfirmParameter param = new CreditCardConfirmParameter();
        param.cardInfo = typed;
        param.accountId = IDM;
        param.setAccountKey(EDY_NO);
        param.ucode = AUTH_TOKEN;
        Activity input = Robolectric.buildActivity(Activity.class).setup().get();
        CreditCardRegistrationConfirm.start(input, param);
        Intent intent = shadowOf(input).getNextStartedActivity();
        assertEquals(CreditCardRegistrationConfirm.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreditCardRegistrationConfirm.class, intent).setup().get();
    }

    private static void register(CreditCardRegistrationConfirm confirm) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.urcc_btn_regist));
    }

    @Test
    public void j37_registeringACreditCardLeavesItWithTheMember() throws Exception {
        CreditCardRegistrationConfirm confirm = confirm("4111111111111111", "12", "39");
        assertEquals("************1111", ((TextView) confirm.findViewById(R.id.id_tv_card_no_confm)).getText().toString());

        register(confirm);
        Intent intent = AppHost.nextStarted(confirm);
        assertEquals(CreditCardRegistrationComplete.class.getName(), intent.getComponent().getClassName());

        assertNotNull(card.creditCard);
        assertEquals("4111111111111111", card.creditCard.number);
        assertEquals("203912", card.creditCard.expiry);
        assertNull("the auth token is used up", card.authToken);

        CreditCardRegistrationComplete complete = Robolectric.buildActivity(CreditCardRegistrationComplete.class, intent).setup().get();
        assertEquals("クレジットカード情報を変更しました。",
                ((TextView) complete.findViewById(R.id.id_tv_cc_comp_msg1)).getText().toString());
    }

    /** Waits (real time) until the screen or its dialog shows the text. */
    private static void waitForText(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (AppHost.describe(activity).contains(text)) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no \"" + text + "\"\n" + AppHost.describe(activity));
    }

    /** The service's refusal is shown on the confirmation screen; no card is kept, nothing opens. */
    private void assertRefused(CreditCardRegistrationConfirm confirm, String message) throws InterruptedException {
        register(confirm);
        waitForText(confirm, message);
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertNull(card.creditCard);
        assertEquals("a refused request leaves the auth token", AUTH_TOKEN, card.authToken);
    }

    @Test
    public void j37_anExpiredCardIsRefused() throws Exception {
        assertRefused(confirm("4111111111111111", "01", "20"), "有効期限が切れたクレジットカードは登録できません。");
    }

    @Test
    public void j37_aCardNumberOfWrongLengthIsRefused() throws Exception {
        assertRefused(confirm("411111111111", "12", "39"), "クレジットカード情報が正しくありません。");
    }
}
