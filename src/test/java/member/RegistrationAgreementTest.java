/*
 * Drives the member-information registration through Robolectric activities. The agreement screen
 * is started from a bare host activity, its checkbox enables "next", and "next" opens the input
 * screen with an empty form. The openInput helper reaches that input screen, so each input test
 * begins from a freshly agreed agreement. One test fills every field, passes through the
 * confirmation and checks that the stub server stored the card as registered with the expected
 * member fields. Two others check the inline error message of a single field.
 */
package member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.servreg.RegistrationState;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationAgreement;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationComplete;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationConfirm;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * The member-information agreement (opened by nothing in the first commit: started with its own
 * start method): "next" waits for the agreement; once agreed it opens the member-information input
 * for a new registration, whose filled form is confirmed and registered at the service.
 */
@RunWith(ManifestProvidersRunner.class)
public class RegistrationAgreementTest {

    /**
     * The host activity only serves to start the agreement; the intent it started is taken from
     * its shadow and turned into a live activity by AppHost.settle.
     */
    @Test
    public void agreeingOpensTheMemberInformationInput() throws Exception {
        RegistrationState.TransitionParameter parameter = new RegistrationState.TransitionParameter();
        // With the card-additional flag set, the agreement's text is expected to hold both the
        // card-registration lead text and the notice message set below.
        parameter.isCardAdditional = true;
        parameter.notice2Message = "カード登録のお知らせ";
        parameter.requestCode = 7;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserInformationRegistrationAgreement.start(from, parameter);
        UserInformationRegistrationAgreement agreement = (UserInformationRegistrationAgreement) AppHost.settle(
                shadowOf(from).getNextStartedActivity());
        String shown = AppHost.describe(agreement);
        assertTrue(shown, shown.contains("クレジットカードを登録するには") && shown.contains("カード登録のお知らせ"));
        // Until the checkbox is ticked, the next button must stay disabled.
        assertFalse(agreement.findViewById(R.id.ura_btn_next).isEnabled());

        ((CheckBox) agreement.findViewById(R.id.ura_cb_agree)).performClick();
        assertTrue(agreement.findViewById(R.id.ura_btn_next).isEnabled());
        // Waits 600 ms before the tap, as each tap in these tests does, to get past the double-tap
        // guard.
        Thread.sleep(600);
        agreement.findViewById(R.id.ura_btn_next).performClick();

        // The intent must target the input screen; an empty first-name field there shows the
        // screen opened for a new registration rather than an edit.
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(UserInformationRegistrationInput.class.getName(), next.getComponent().getClassName());
        Activity input = AppHost.settle(next);
        assertEquals("", ((EditText) input.findViewById(R.id.edit_first_name)).getText().toString());
        assertTrue(AppHost.describe(input), AppHost.describe(input).contains("次へ"));
    }

    /** The input for a new registration, opened from the agreement as a user agrees. */
    private static UserInformationRegistrationInput openInput() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty transition parameter carries no card-additional flag and no notice, which is
        // enough to reach the input.
        UserInformationRegistrationAgreement.start(from, new RegistrationState.TransitionParameter());
        Activity agreement = AppHost.settle(shadowOf(from).getNextStartedActivity());
        AppHost.tap(agreement.findViewById(R.id.ura_cb_agree));
        Thread.sleep(600);
        AppHost.tap(agreement.findViewById(R.id.ura_btn_next));
        return (UserInformationRegistrationInput) AppHost.settle(shadowOf(agreement).getNextStartedActivity());
    }

    /**
     * The error tests read the message right after this call, with no tap on next, so they rely on
     * the field checking its text as it changes.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aNewMembersFilledFormIsRegisteredAtTheService() throws Exception {
        // The stub server takes its cards from this colon-separated property. The card is then
        // forced unregistered with no member info, so only this registration can fill it.
        System.setProperty("duc.stub.cards", "2000123412341234:0123456789ABCDEF:true");
        DucState.Card card = AppHost.startServer().findCard("2000123412341234", "0123456789ABCDEF");
        card.serviceRegistered = false;
        card.memberInfo.clear();
        // Drops any database helper left by an earlier test before the card is recorded; the
        // finally block drops it again.
        app.database.AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard("2000123412341234", "0123456789ABCDEF");
        try {
            UserInformationRegistrationInput input = openInput();
            type(input, R.id.edit_last_name, "スズキ");
            type(input, R.id.edit_first_name, "ハナコ");
            Thread.sleep(600);
            // The woman radio button is expected to reach the service as sex=2.
            AppHost.tap(input.findViewById(R.id.radio_gender_woman));
            ((Spinner) input.findViewById(R.id.spinner_birth_year)).setSelection(91);
            ((Spinner) input.findViewById(R.id.spinner_birth_month)).setSelection(4);
            ((Spinner) input.findViewById(R.id.spinner_birth_day)).setSelection(5);
            type(input, R.id.edit_zip_code, "1580094");
            type(input, R.id.edit_tel_number, "09033334444");
            type(input, R.id.edit_mail_address, "hanako@example.com");
            Thread.sleep(600);
            AppHost.tap(input.findViewById(R.id.button_next));
            // The confirmation is built by hand from the intent the input started, rather than
            // through AppHost.settle.
            Intent intent = AppHost.nextStarted(input);
            assertEquals(UserInformationRegistrationConfirm.class.getName(), intent.getComponent().getClassName());
            Activity confirm = Robolectric.buildActivity(UserInformationRegistrationConfirm.class, intent).setup().get();
            Thread.sleep(600);
            // Confirming sends the registration to the stub server. The complete screen starting
            // and card.serviceRegistered turning true show that the call reached this card.
            AppHost.tap(confirm.findViewById(R.id.user_information_confirm_button));
            intent = AppHost.nextStarted(confirm);
            assertEquals(UserInformationRegistrationComplete.class.getName(), intent.getComponent().getClassName());
            assertTrue(card.serviceRegistered);
            // Spinner positions arrive as values: year position 91 becomes birth_year=1990, and
            // month and day positions 4 and 5 become the zero-padded 04 and 05. No permission
            // control is touched, and navi_permission arrives as 0.
            assertEquals("{last_name=スズキ, first_name=ハナコ, sex=2, birth_year=1990, birth_month=04, birth_day=05, "
                    + "zip_num=1580094, tel_num=09033334444, email=hanako@example.com, navi_permission=0}", card.memberInfo.toString());
        } finally {
            // Runs even when an assertion fails, so the server, the property and the database
            // helper do not carry into the next test.
            AppHost.stopServer();
            System.clearProperty("duc.stub.cards");
            app.database.AppDatabaseHelper.Companion.setInstance(null);
        }
    }

    /**
     * Latin letters in the last-name field must show that field's error at once.
     */
    @Test
    public void aNameNotInKatakanaShowsItsMessage() throws Exception {
        UserInformationRegistrationInput input = openInput();
        type(input, R.id.edit_last_name, "suzuki");
        // text_error is looked up inside the last-name error layout because each field's error
        // layout reuses that id.
        TextView message = input.findViewById(R.id.layout_last_name_error).findViewById(R.id.text_error);
        assertTrue(AppHost.describe(input), message != null && message.isShown());
        assertEquals("姓（カナ）は全角カタカナで入力してください。", message.getText().toString());
    }

    /**
     * "yui.t@" uses only allowed characters but has nothing after the @, so the format message is
     * expected rather than a character message.
     */
    @Test
    public void aMalformedMailAddressOfAllowedCharactersShowsTheFormatMessage() throws Exception {
        UserInformationRegistrationInput input = openInput();
        type(input, R.id.edit_mail_address, "yui.t@");
        TextView message = input.findViewById(R.id.layout_mail_error).findViewById(R.id.text_error);
        assertEquals("メールアドレスの形式が正しくありません。", message.getText().toString());
    }
}
