package ccreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
import jp.belvevio.edyapp.android.model.servreg.CreditCardConfirmModel.CreditCardConfirmParameter;
import jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationConfirm;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * Credit-card registration's rules at its confirmation screen, opened (as the card input screen opens it)
 * with the typed card for the member's Edy card: the service refuses an expired card and a card number of the
 * wrong length on "register"; the screen shows the refusal, nothing opens and no card is kept (the registration
 * itself: CreditCardRegistrationInputTest).
 */
@RunWith(ManifestProvidersRunner.class)
public class CreditCardConfirmRulesTest {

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
    public void anExpiredCardIsRefused() throws Exception {
        assertRefused(confirm("4111111111111111", "01", "20"), "有効期限が切れたクレジットカードは登録できません。");
    }

    @Test
    public void aCardNumberOfWrongLengthIsRefused() throws Exception {
        assertRefused(confirm("411111111111", "12", "39"), "クレジットカード情報が正しくありません。");
    }
}
