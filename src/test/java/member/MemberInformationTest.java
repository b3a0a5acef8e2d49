/*
 * Runs the member-information screens against a started server whose state object is kept, so each
 * test can inspect the stored card after driving the UI. Helpers open the settings hub for the
 * card, move to the member-service menu and then to the password screen, where a typed password is
 * sent; tests continue from whichever screen that leaves. Successful paths are followed intent by
 * intent, building each next activity from the one just started, while refusals are found by
 * polling for an alert dialog, then asserting that nothing was started and the stored data is
 * unchanged.
 */
package member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.ServiceRegistrationPasswordInputFragment;
import jp.belvevio.edyapp.android.view.servreg.CreditCardDeleteComplete;
import jp.belvevio.edyapp.android.view.servreg.SelectUserInformation;
import jp.belvevio.edyapp.android.view.servreg.UserInformationPasswordInput;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationComplete;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationConfirm;
import jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteComplete;
import jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteConfirm;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationInput;
import jp.belvevio.edyapp.android.view.setting.ServiceRegistrationSettings;
import jp.belvevio.edyapp.android.view.setting.SettingActivity;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import qe.SettingModel;
import server.duc.DucState;

/**
 * Member information: from the settings hub's member-information entry, the member gives the
 * member-service password, chooses to change the information, changes the telephone number and
 * confirms; the service keeps the new number and the completion screen opens.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberInformationTest {

    /**
     * The card number and chip ID used by the stub card list, the chip, the card record and the
     * settings transition.
     */
    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    /**
     * The server's state, returned when it starts, through which tests read the card's member
     * information, credit card, auth token and registration.
     */
    private DucState state;

    @Before
    public void setUp() throws Exception {
        // Lists the card for the stub; tearDown clears the property again.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        // Empties entries the shared info singleton may hold from earlier tests.
        ApplicationShareInfo.getInstance().entries.clear();
        app.database.AppDatabaseHelper.Companion.setInstance(null);
        Context context = ApplicationProvider.getApplicationContext();
        AppHost.recordCard(EDY_NO, IDM);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
    }

    /**
     * Every tap waits 600 ms first, then taps through AppHost.
     */
    private static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(activity.findViewById(id));
    }

    /** The settings hub's member-information entry, opened for the chip's card. */
    private static ServiceRegistrationSettings openMemberSettings() throws InterruptedException {
        // The transition names the card the hub works on.
        SettingModel.Transition transition = new SettingModel.Transition();
        transition.setEdyNo(EDY_NO);
        transition.setIdm(IDM);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), SettingActivity.class)
                        .putExtra("TRANSITION_PARAMETER", transition)).setup().get();
        tap(settings, R.id.s_bt_servreg);
        Intent intent = AppHost.nextStarted(settings);
        assertEquals(ServiceRegistrationSettings.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ServiceRegistrationSettings.class, intent).setup().get();
    }

    /** The password screen from the member-information entry, the password typed and sent. */
    private static UserInformationPasswordInput givePassword(String typed) throws InterruptedException {
        // Goes hub, member-service menu, password screen; the caller reads the next intent itself,
        // because a wrong password starts none.
        ServiceRegistrationSettings menu = openMemberSettings();
        tap(menu, R.id.setting_servregSelect_button);
        Intent intent = AppHost.nextStarted(menu);
        assertEquals(UserInformationPasswordInput.class.getName(), intent.getComponent().getClassName());

        UserInformationPasswordInput password = Robolectric.buildActivity(UserInformationPasswordInput.class, intent).setup().get();
        ServiceRegistrationPasswordInputFragment field = (ServiceRegistrationPasswordInputFragment)
                password.getSupportFragmentManager().findFragmentById(R.id.service_registration_password_inputfragment);
        field.passwordField.setText(typed);
        tap(password, R.id.user_information_password_input_next_btn);
        return password;
    }

    @Test
    public void changingTheMemberInformationChangesItAtTheService() throws Exception {
        UserInformationPasswordInput password = givePassword("edy1234");
        // The correct password starts the information selection screen.
        Intent intent = AppHost.nextStarted(password);
        assertEquals(SelectUserInformation.class.getName(), intent.getComponent().getClassName());

        SelectUserInformation select = Robolectric.buildActivity(SelectUserInformation.class, intent).setup().get();
        tap(select, R.id.servreg_select_info_change_button);
        intent = AppHost.nextStarted(select);
        assertEquals(UserInformationRegistrationInput.class.getName(), intent.getComponent().getClassName());

        UserInformationRegistrationInput input = Robolectric.buildActivity(UserInformationRegistrationInput.class, intent).setup().get();
        // Runs the main looper for 100 ms so the form is filled with the stored data before it is
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // 0312345678 is the number stored for the card before the change.
        assertEquals("0312345678", ((EditText) input.findViewById(R.id.edit_tel_number)).getText().toString());
        // "次へ" is offered only while the input is valid: not with the number emptied
        ((EditText) input.findViewById(R.id.edit_tel_number)).setText("");
        assertFalse(input.findViewById(R.id.button_next).isEnabled());
        ((EditText) input.findViewById(R.id.edit_tel_number)).setText("09011112222");
        // An eleven-digit number enables the button again.
        assertTrue(input.findViewById(R.id.button_next).isEnabled());
        tap(input, R.id.button_next);
        intent = AppHost.nextStarted(input);
        assertEquals(UserInformationRegistrationConfirm.class.getName(), intent.getComponent().getClassName());

        UserInformationRegistrationConfirm confirm = Robolectric.buildActivity(UserInformationRegistrationConfirm.class, intent).setup().get();
        // Confirming sends the change; the completion screen opening shows it was accepted.
        tap(confirm, R.id.user_information_confirm_button);
        intent = AppHost.nextStarted(confirm);
        assertEquals(UserInformationRegistrationComplete.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(UserInformationRegistrationComplete.class, intent).setup().get());

        DucState.Card card = state.findCard(EDY_NO, IDM);
        // The new number is stored while the last name is still the earlier one.
        assertEquals("09011112222", card.memberInfo.get("tel_num"));
        assertEquals("ヤマダ", card.memberInfo.get("last_name"));
    }

    // ---- rules ------------------------------------------------------------------------------

    @Test
    public void aWrongPasswordIsRefusedAndTheInformationIsNotShown() throws Exception {
        UserInformationPasswordInput password = givePassword("wrong99");
        // Polls at most 100 rounds, idling the looper 50 ms and sleeping 20 ms each, until the
        // alert dialog shows in the screen's description; the assertion after the loop prints that
        // description if it never did.
        for (int i = 0; i < 100 && !AppHost.describe(password).contains("StandardAlertDialogFragment"); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(AppHost.describe(password), AppHost.describe(password).contains("StandardAlertDialogFragment"));
        // No screen started and no auth token on the card, so the refused password left nothing
        // behind.
        assertNull(shadowOf(password).getNextStartedActivity());
        assertNull(state.findCard(EDY_NO, IDM).authToken);
    }

    @Test
    public void theServiceRefusesAChangeWithAnAddressItCannotSendTo() throws Exception {
        UserInformationPasswordInput password = givePassword("edy1234");
        SelectUserInformation select = Robolectric.buildActivity(SelectUserInformation.class, AppHost.nextStarted(password)).setup().get();
        tap(select, R.id.servreg_select_info_change_button);
        UserInformationRegistrationInput input = Robolectric.buildActivity(UserInformationRegistrationInput.class, AppHost.nextStarted(select)).setup().get();
        ((EditText) input.findViewById(R.id.edit_mail_address)).setText("taro@localhost");
        tap(input, R.id.button_next);
        for (int i = 0; i < 100 && !AppHost.describe(input).contains("StandardAlertDialogFragment"); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(AppHost.describe(input), AppHost.describe(input).contains("StandardAlertDialogFragment"));
        assertNull(shadowOf(input).getNextStartedActivity());
        // The stored address stays the earlier one.
        assertEquals("taro@example.com", state.findCard(EDY_NO, IDM).memberInfo.get("email"));
    }

    @Test
    public void deletingTheMemberInformationEndsTheRegistrationAtTheService() throws Exception {
        ServiceRegistrationSettings menu = openMemberSettings();
        // The menu's cancel button leads to the delete confirmation.
        tap(menu, R.id.setting_servregCancel_button);
        Intent intent = AppHost.nextStarted(menu);
        assertEquals(UserInformationDeleteConfirm.class.getName(), intent.getComponent().getClassName());
        UserInformationDeleteConfirm confirm = Robolectric.buildActivity(UserInformationDeleteConfirm.class, intent).setup().get();
        // the screen asks the service whether the card's holder is a member before it offers the delete
        for (int i = 0; i < 100 && !confirm.findViewById(R.id.user_information_delete_confirm_button).isEnabled(); i++) {
            // Same bound as the dialog waits: at most 100 rounds of 50 ms idle and 20 ms sleep.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        tap(confirm, R.id.user_information_delete_confirm_button);
        intent = AppHost.nextStarted(confirm);
        assertEquals(UserInformationDeleteComplete.class.getName(), intent.getComponent().getClassName());
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // Deleting ends the registration and empties the member information.
        assertFalse(card.serviceRegistered);
        assertTrue(card.memberInfo.isEmpty());
    }

    @Test
    public void removingTheRegisteredCreditCardRemovesItAtTheService() throws Exception {
        // The card starts with a registered credit card, so its removal below can be seen.
        assertNotNull(state.findCard(EDY_NO, IDM).creditCard);
        UserInformationPasswordInput password = givePassword("edy1234");
        SelectUserInformation select = Robolectric.buildActivity(SelectUserInformation.class, AppHost.nextStarted(password)).setup().get();
        // The credit-card delete button starts its completion screen directly, as the next intent
        // shows.
        tap(select, R.id.servreg_select_info_delete_credit_button);
        Intent intent = AppHost.nextStarted(select);
        assertEquals(CreditCardDeleteComplete.class.getName(), intent.getComponent().getClassName());
        DucState.Card card = state.findCard(EDY_NO, IDM);
        assertNull(card.creditCard);
        // The telephone number is unchanged, so removing the card left the member information as
        // it was.
        assertEquals("0312345678", card.memberInfo.get("tel_num"));
    }
}
