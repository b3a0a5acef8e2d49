/*
 * Robolectric tests that open SelectChargeMethodNew with a ChargeModel.ChargeParams extra and
 * follow each charge-method button to the screen it starts. Each test checks the started Intent's
 * class and the chargeMethod of the card held in the inherited server state. The two openChoice
 * overloads build the params. memberCredentials supplies the ID token and cookie for the
 * member-card and bank paths, after signIn(). alertOf finds the dialog that asks about
 * auto-charge. Tests that set AppPrefs turn the auto-charge flag back off in a finally block.
 */
package chargemethod;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.fragment.app.Fragment;
import app.charge.AppPrefs;
import app.dialog.StandardAlertDialogFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ae.ChargeModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.ServiceRegistrationPasswordInputFragment;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import app.auth3.UserAuthorizationViewModel;
import server.duc.DucState;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethodNew;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;
import payment.model.RegistrationResult;

/**
 * Charge-method set-up from the phone chip's charge-method choice (SelectChargeMethodNew, opened by nothing in the first commit:
 * started with its TRANSITION_PARAMETER as its onCreate reads it): the service credit card, after the member's
 * password, becomes the card's charge method at the server; the member's card (the signed-in member's ID token and
 * cookie in the parameters) is confirmed and set the same way.
 */
@RunWith(ManifestProvidersRunner.class)
public class SelectChargeMethodNewJobTest extends CardWithoutChargeMethod {

    private SelectChargeMethodNew openChoice(RegistrationResult cardStatus) {
        // Passes two nulls, so payerId and payerType stay null. The tests that use this overload
        // never call signIn().
        return openChoice(cardStatus, new String[2]);
    }

    /** The choice for the card, with the signed-in member's ID token and session cookie (or nulls). */
    private SelectChargeMethodNew openChoice(RegistrationResult cardStatus, String[] credentials) {
        ChargeModel.ChargeParams params = new ChargeModel.ChargeParams();
        // Slot 0 goes to payerId and slot 1 to payerType, the order memberCredentials fills them
        // in: ID token, then cookie. The array needs at least two slots, or this line throws
        // ArrayIndexOutOfBoundsException.
        params.payerId = credentials[0];
        params.payerType = credentials[1];
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        // Starts the screen as if the card had no charge method yet.
        // bankUnderMaintenanceIsShownAndRefusedWithoutACall passes BANK_CHARGE here instead.
        params.chargeMethodType = ChargeSetting.NO_CHARGE_SETTING;
        params.cardStatus = cardStatus;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectChargeMethodNew.class)
                .putExtra("TRANSITION_PARAMETER", params);
        // Robolectric's setup() drives the activity through create, start and resume, so its views
        // exist before the returned instance is used.
        return Robolectric.buildActivity(SelectChargeMethodNew.class, intent).setup().get();
    }

    @Test
    public void serviceCardAfterTheMembersPasswordIsSetAsTheChargeMethod() throws Exception {
        // With RegistrationResult.OK the service-card button is shown. With NG_NO_MEMBER it is
        // hidden, as the next test checks.
        SelectChargeMethodNew choice = openChoice(RegistrationResult.OK);
        tap(choice, R.id.btn_schgmthd_ccard);
        Intent passwordIntent = AppHost.nextStarted(choice);
        assertEquals(ChargeConfigUserInfoPasswordInput.class.getName(), passwordIntent.getComponent().getClassName());

        ChargeConfigUserInfoPasswordInput password =
                Robolectric.buildActivity(ChargeConfigUserInfoPasswordInput.class, passwordIntent).setup().get();
        ServiceRegistrationPasswordInputFragment field = (ServiceRegistrationPasswordInputFragment)
                password.getSupportFragmentManager().findFragmentById(2131297478);
        // Types the password the server fixture holds for this card, so the server accepts it.
        field.passwordField.setText(state.findCard(EDY_NO, IDM).memberPassword);
        // Runs main-looper work queued for the next 100 ms, so handlers posted by the text change
        // run before the confirm tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(password, 2131297477);
        Intent complete = AppHost.nextStarted(password);

        assertEquals(ChargeConfigComplete.class.getName(), complete.getComponent().getClassName());
        // Reads the card again from the server state, which holds "0" once the service-card flow
        // has completed.
        assertEquals("0", state.findCard(EDY_NO, IDM).chargeMethod);
    }

    @Test
    public void serviceCardButtonShowsOnlyForARegisteredMemberCard() {
        // Checks for GONE, not INVISIBLE, so the button also takes no layout space.
        assertEquals(View.GONE, openChoice(RegistrationResult.NG_NO_MEMBER)
                .findViewById(R.id.btn_schgmthd_ccard).getVisibility());
    }

    /** The signed-in member's ID token and session cookie, as the app's sign-in hands them out. */
    private String[] memberCredentials() throws Exception {
        // A bare activity that only owns the ViewModelProvider scope for the session view model.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserAuthorizationViewModel session = new ViewModelProvider(host).get(UserAuthorizationViewModel.class);
        String[] credentials = new String[2];
        // Lambdas can only capture effectively final locals, so one-element arrays carry the
        // results out of the callbacks.
        boolean[] done = new boolean[1];
        session.fetchToken(token -> {
            // The cookie fetch is nested inside the token callback, so it starts only after the
            // token has arrived.
            session.fetchArtifactString(cookie -> {
                // String.valueOf turns a null token into the four-letter text "null" rather than a
                // null payerId.
                credentials[0] = String.valueOf(session.currentIdToken());
                credentials[1] = cookie.getData();
                done[0] = true;
                // The callbacks are Kotlin functions, so each one must return Unit.INSTANCE.
                return kotlin.Unit.INSTANCE;
            });
            return kotlin.Unit.INSTANCE;
        });
        waitFor("sign-in session", () -> done[0]);
        // Only the cookie is checked. The token slot always holds a string, even when the session
        // had no token.
        assertNotNull(credentials[1]);
        return credentials;
    }

    @Test
    public void membersCardIsConfirmedAndSetAsTheChargeMethod() throws Exception {
        // The session must be signed in before memberCredentials, or the token and cookie fetches
        // have nothing to return.
        signIn();
        String[] credentials = memberCredentials();
        SelectChargeMethodNew choice = openChoice(RegistrationResult.OK, credentials);
        tap(choice, R.id.btn_schgmthd_mcard);
        Intent confirmIntent = AppHost.nextStarted(choice);
        assertEquals(ChargeConfigInfoConfirm.class.getName(), confirmIntent.getComponent().getClassName());

        ChargeConfigInfoConfirm confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirm.class, confirmIntent).setup().get();
        // Holds the state's card object itself. The asserts after the confirm tap read the same
        // object and see the fields the server changed.
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // Before the confirm tap the card still reads "-1".
        assertEquals("-1", card.chargeMethod);
        tap(confirm, R.id.confirm_btn);
        Intent complete = AppHost.nextStarted(confirm);

        assertEquals(ChargeConfigRakutenIdWithLockComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("2", card.chargeMethod);
        // The selected card token must equal the first member card's token, the one the confirm
        // screen chose.
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
    }

    /** The alert the screen shows (null when none). */
    private static StandardAlertDialogFragment alertOf(SelectChargeMethodNew screen) {
        // Lets pending fragment transactions run, so a dialog shown after the tap is in the
        // manager before the scan.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Returns the first StandardAlertDialogFragment it finds, or null when there is none.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof StandardAlertDialogFragment) {
                return (StandardAlertDialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void cardTheServiceKnowsAsNoMemberGetsTheFailureAlertAndStaysUnset() throws Exception {
        // The choice screen still gets RegistrationResult.OK, so the button shows. Only the server
        // side refuses the card.
        state.findCard(EDY_NO, IDM).serviceRegistered = false;
        SelectChargeMethodNew choice = openChoice(RegistrationResult.OK);
        tap(choice, R.id.btn_schgmthd_ccard);
        String failure = choice.getString(R.string.message_charge_complete_data_fail);
        // Polls for up to 15 s. Each round idles the looper 100 ms and sleeps 40 ms, and the loop
        // ends once the screen text contains the failure message.
        long end = System.currentTimeMillis() + 15000;
        while (!AppHost.describe(choice).contains(failure) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(40);
        }
        // Uses the screen's text as the assertion message, so a failure shows what the screen
        // displayed instead.
        assertTrue(AppHost.describe(choice), AppHost.describe(choice).contains(failure));
        assertNull(shadowOf(choice).getNextStartedActivity());
        // A refused set-up leaves the card's method at "-1".
        assertEquals("-1", state.findCard(EDY_NO, IDM).chargeMethod);
    }

    @Test
    public void autoChargeOnAnotherMethodAsksBeforeMovingOn() throws Exception {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        // Auto-charge is on and bound to bank charge, so choosing the card is a change of method.
        // The screen must ask before starting anything.
        AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().set(ChargeSetting.BANK_CHARGE.getValue(), prefs);
        try {
            SelectChargeMethodNew choice = openChoice(RegistrationResult.OK);
            tap(choice, R.id.btn_schgmthd_ccard);
            // Nothing may be started until the question has been answered.
            assertNull(shadowOf(choice).getNextStartedActivity());
            StandardAlertDialogFragment question = alertOf(choice);
            assertNotNull(AppHost.describe(choice), question);
            sleep(600);
            // Answers the question with its positive button. Only after that does the password
            // screen start.
            AppHost.tap(((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            Intent next = AppHost.nextStarted(choice);
            assertEquals(ChargeConfigUserInfoPasswordInput.class.getName(), next.getComponent().getClassName());
        } finally {
            // Puts only the auto-charge flag back. CHARGE_TYPE keeps the value set above.
            AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, prefs);
        }
    }

    @Test
    public void bankUnderMaintenanceIsShownAndRefusedWithoutACall() throws Exception {
        // Built by hand rather than through openChoice, because the current method here is
        // BANK_CHARGE and the params carry a bank condition code.
        ChargeModel.ChargeParams params = new ChargeModel.ChargeParams();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        params.chargeMethodType = ChargeSetting.BANK_CHARGE;
        params.cardStatus = RegistrationResult.OK;
        params.bankChargeInfo = new ChargeGetChargeMethodResultBean.BankChargeInfo();
        params.bankChargeInfo.setConditionCode("NG_RPP_IN_MAINTENANCE");
        SelectChargeMethodNew choice = Robolectric.buildActivity(SelectChargeMethodNew.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectChargeMethodNew.class)
                        .putExtra("TRANSITION_PARAMETER", params)).setup().get();
        // With bank charge current and the maintenance code set, the cardNo view shows the
        // maintenance text for the current method instead of a card number.
        assertEquals(choice.getString(R.string.csrcwlErrRppMaintenanceMsg4Current),
                ((android.widget.TextView) choice.findViewById(R.id.cardNo)).getText().toString());

        tap(choice, R.id.btn_schgmthd_bank);
        // The tap shows the maintenance error and starts no activity.
        assertTrue(AppHost.describe(choice), AppHost.describe(choice).contains(choice.getString(R.string.csErrMsgRppMaintenance)));
        assertNull(shadowOf(choice).getNextStartedActivity());
    }

    @Test
    public void bankAccountOfTheSignedInMemberIsSetAsTheChargeMethod() throws Exception {
        signIn();
        String[] credentials = memberCredentials();
        ChargeModel.ChargeParams params = new ChargeModel.ChargeParams();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        // The signed-in member's token and cookie go in, as openChoice would place them, because
        // the account screen works for that member.
        params.payerId = credentials[0];
        params.payerType = credentials[1];
        params.chargeMethodType = ChargeSetting.NO_CHARGE_SETTING;
        params.cardStatus = RegistrationResult.OK;
        params.bankChargeInfo = new ChargeGetChargeMethodResultBean.BankChargeInfo();
        // Condition code "OK" leaves the bank button usable, unlike the maintenance code above.
        params.bankChargeInfo.setConditionCode("OK");
        SelectChargeMethodNew choice = Robolectric.buildActivity(SelectChargeMethodNew.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectChargeMethodNew.class)
                        .putExtra("TRANSITION_PARAMETER", params)).setup().get();
        tap(choice, R.id.btn_schgmthd_bank);
        Intent accountsIntent = AppHost.nextStarted(choice);
        assertEquals(ChargeConfigBankAccountInfo.class.getName(), accountsIntent.getComponent().getClassName());

        ChargeConfigBankAccountInfo accounts =
                Robolectric.buildActivity(ChargeConfigBankAccountInfo.class, accountsIntent).setup().get();
        ListView list = accounts.findViewById(R.id.bankAccountList);
        // The fixture card has one account, so the list must have exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        // getChildAt only returns a row the ListView has already laid out. setup() has drawn the
        // list by now.
        View row = list.getChildAt(0);
        sleep(600);
        // Tapping the row's delete_button (the id as it stands) registers that account and leads
        // on to the completion screen.
        AppHost.tap(row.findViewById(R.id.delete_button));
        Intent complete = AppHost.nextStarted(accounts);

        assertEquals(ChargeConfigComplete.class.getName(), complete.getComponent().getClassName());
        // After the bank flow the server holds "3" as the card's method.
        assertEquals("3", state.findCard(EDY_NO, IDM).chargeMethod);
    }
}
