/*
 * Runs the member-ID card charge-setting screens one at a time against the stub server in state,
 * building each screen from a hand-made TRANSITION_PARAMETER intent. A test taps the screen's
 * button, waits up to 15,000 ms for the next started activity, builds that activity from the
 * captured intent and continues. It then checks the stub card: on success the charge method is "2"
 * and the first member card's token is selected, and after a refusal it stays "-1". A member card
 * not yet authenticated is set with a security code and ends on the with-lock complete screen,
 * while an already checked card ends on the registered complete screen.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.auth2.ClientIdProviderKt;
import app.model2.EdyCardRef;
import chargeconfig.ChargeConfigModel;
import chargemethod.CardWithoutChargeMethod;
import edy.app.lib.core.charge.card.UuCardApi;
import edy.app.lib.core.model.charge.config.card.RakutenIdSelectModel;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirmNew;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdCreditInput;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdInput;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredInput;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdSelect;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;
import server.duc.DucState;

/**
 * The card's older member-ID charge setting (nothing in the first commit opens its screens: each starts
 * with the intent its own code reads): the member's ID and password (or the known member's password, or the
 * member's session on this device) sign the member in, the member's card opens in the card confirmation
 * (ChargeConfigInfoConfirmNew), and its set-up makes the card the charge method at the server, after its
 * security code where the card asks for one.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberIdCardChargeSettingTest extends CardWithoutChargeMethod {

    @Test
    public void memberIdAndPasswordSetTheMembersCardAfterItsSecurityCode() throws Exception {
        // Marking the member card unauthenticated makes the confirmation below require the
        // security code typed into it.
        DucState.Card card = state.findCard(EDY_NO, IDM);
        card.memberCards.get(0).authenticated = false;
        ChargeConfigRakutenIdInput input = openInput();
        typeMember(input, "pass1234");
        tap(input, R.id.next_btn);
        Intent confirmIntent = nextStarted(input, 15000);
        assertEquals(ChargeConfigInfoConfirmNew.class.getName(), confirmIntent.getComponent().getClassName());

        ChargeConfigInfoConfirmNew confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirmNew.class, confirmIntent).setup().get();
        ((EditText) confirm.findViewById(R.id.id_et_card_Security)).setText("123");
        tap(confirm, R.id.card_id_btn_setup);
        Intent complete = nextStarted(confirm, 15000);

        assertEquals(ChargeConfigRakutenIdWithLockComplete.class.getName(), complete.getComponent().getClassName());
        // The security code step also marks the member card authenticated at the stub, as the last
        // assertion checks.
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
        assertTrue(card.memberCards.get(0).authenticated);
    }

    @Test
    public void wrongPasswordIsRefusedAndClearedWithoutGoingOn() throws Exception {
        ChargeConfigRakutenIdInput input = openInput();
        typeMember(input, "wrong999");
        tap(input, R.id.next_btn);
        // The refusal text comes from the app's own string resource, so the loop matches whatever
        // the screen actually shows.
        String refusal = app.getString(R.string.blDialogIdPwErrorMessage);
        // Polls until the refusal shows or 15,000 ms pass. Each round runs main-looper tasks over
        // 100 ms of looper time, then sleeps 40 ms so background replies can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (!AppHost.describe(input).contains(refusal) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(40);
        }
        // describe serves as the failure message, so a timeout shows what the screen held instead
        // of the refusal.
        assertTrue(AppHost.describe(input), AppHost.describe(input).contains(refusal));
        assertNull(shadowOf(input).getNextStartedActivity());
        // The password field must be emptied, and the stub card must still have no charge method
        // set.
        assertEquals("", ((EditText) input.findViewById(R.id.cirip_et_pw)).getText().toString());
        assertEquals("-1", state.findCard(EDY_NO, IDM).chargeMethod);
    }

    @Test
    public void knownMemberLogsInWithTheSessionAndSetsTheCheckedCard() throws Exception {
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // Signs the member in on the device first, so the select screen's login button goes on
        // with that session and no typed password.
        signIn();
        Intent start = new Intent(app, ChargeConfigRakutenIdSelect.class)
                .putExtra("TRANSITION_PARAMETER", new RakutenIdSelectModel.Parameter(EDY_NO, "edy.member", "会員 太郎"));
        ChargeConfigRakutenIdSelect select = Robolectric.buildActivity(ChargeConfigRakutenIdSelect.class, start).setup().get();
        tap(select, R.id.csidsel_btn_login);
        Intent confirmIntent = nextStarted(select, 15000);
        assertEquals(ChargeConfigInfoConfirmNew.class.getName(), confirmIntent.getComponent().getClassName());

        // the card was checked before: no security code, the set-up goes straight on
        ChargeConfigInfoConfirmNew confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirmNew.class, confirmIntent).setup().get();
        tap(confirm, R.id.card_id_btn_setup);
        Intent complete = nextStarted(confirm, 15000);

        // Unlike the first test, this ends on the registered complete screen rather than the
        // with-lock one.
        assertEquals(ChargeConfigRakutenIdRegisteredComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
    }

    @Test
    public void knownMembersPasswordOpensTheConfirmationWithTheMembersCard() throws Exception {
        DucState.Card card = state.findCard(EDY_NO, IDM);
        Intent start = new Intent(app, ChargeConfigRakutenIdRegisteredInput.class)
                .putExtra("TRANSITION_PARAMETER", new RakutenIdSelectModel.Parameter(EDY_NO, "edy.member", "会員 太郎"));
        ChargeConfigRakutenIdRegisteredInput input =
                Robolectric.buildActivity(ChargeConfigRakutenIdRegisteredInput.class, start).setup().get();
        ((EditText) input.findViewById(R.id.rpif_et_pw)).setText("pass1234");
        tap(input, R.id.next_btn);
        Intent confirmIntent = nextStarted(input, 15000);
        assertEquals(ChargeConfigInfoConfirmNew.class.getName(), confirmIntent.getComponent().getClassName());

        ChargeConfigInfoConfirmNew confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirmNew.class, confirmIntent).setup().get();
        // The confirmation must show the member card masked except for its last four digits, which
        // are taken from the stub card.
        assertEquals("****-****-****-" + card.memberCards.get(0).last4(),
                ((TextView) confirm.findViewById(R.id.card_cardNo)).getText().toString());
    }

    @Test
    public void securityCodeScreenChecksTheCardAndSetsIt() throws Exception {
        DucState.Card card = state.findCard(EDY_NO, IDM);
        card.memberCards.get(0).authenticated = false;
        // The ID token that ChargeConfigParam carries comes from the stub's sign-in endpoint, the
        // service name plus "/token", using the test member's ID and password.
        String idToken = PasswordChargeApi.signIn(app.getString(R.string.service_name) + "/token",
                ClientIdProviderKt.ClientIdProvider(), "edy.member", "pass1234");
        ChargeConfigModel.ChargeConfigParam param = new ChargeConfigModel.ChargeConfigParam(EDY_NO, "edy.member",
                UuCardApi.registeredCard(card.memberCards.get(0).token), ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, null,
                idToken);
        Intent start = new Intent(app, ChargeConfigRakutenIdCreditInput.class).putExtra("TRANSITION_PARAMETER", param);
        ChargeConfigRakutenIdCreditInput input =
                Robolectric.buildActivity(ChargeConfigRakutenIdCreditInput.class, start).setup().get();
        ((EditText) input.findViewById(R.id.input_security_code)).setText("123");
        tap(input, R.id.credit_input_setting_btn);
        Intent complete = nextStarted(input, 15000);

        assertEquals(ChargeConfigRakutenIdWithLockComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("2", card.chargeMethod);
        assertTrue(card.memberCards.get(0).authenticated);
    }

    /**
     * Starts the member-ID input with only an EdyCardRef for the test card.
     */
    private ChargeConfigRakutenIdInput openInput() {
        Intent start = new Intent(app, ChargeConfigRakutenIdInput.class)
                .putExtra("TRANSITION_PARAMETER", new EdyCardRef(EDY_NO));
        return Robolectric.buildActivity(ChargeConfigRakutenIdInput.class, start).setup().get();
    }

    /**
     * Types the test member's ID and the given password and checks the agreement box. Idling then
     * runs the screen's posted reactions to these changes before the caller taps next.
     */
    private static void typeMember(ChargeConfigRakutenIdInput input, String password) {
        ((EditText) input.findViewById(R.id.cirip_et_id)).setText("edy.member");
        ((EditText) input.findViewById(R.id.cirip_et_pw)).setText(password);
        ((CompoundButton) input.findViewById(R.id.agreement_cb)).setChecked(true);
        AppHost.idle();
    }
}
