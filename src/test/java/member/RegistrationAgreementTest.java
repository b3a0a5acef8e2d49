package member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.servreg.RegistrationState;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationAgreement;
import jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * J37 the member-information agreement (opened by nothing in the first commit: started with its own
 * start method): "next" waits for the agreement; once agreed it opens the member-information input
 * for a new registration.
 */
@RunWith(ManifestProvidersRunner.class)
public class RegistrationAgreementTest {

    @Test
    public void j37_agreeingOpensTheMemberInformationInput() throws Exception {
        RegistrationState.TransitionParameter parameter = new RegistrationState.TransitionParameter();
        parameter.isCardAdditional = true;
        parameter.notice2Message = "カード登録のお知らせ";
        parameter.requestCode = 7;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserInformationRegistrationAgreement.start(from, parameter);
        UserInformationRegistrationAgreement agreement = (UserInformationRegistrationAgreement) AppHost.settle(
                shadowOf(from).getNextStartedActivity());
        String shown = AppHost.describe(agreement);
        assertTrue(shown, shown.contains("クレジットカードを登録するには") && shown.contains("カード登録のお知らせ"));
        assertFalse(agreement.findViewById(R.id.ura_btn_next).isEnabled());

        ((CheckBox) agreement.findViewById(R.id.ura_cb_agree)).performClick();
        assertTrue(agreement.findViewById(R.id.ura_btn_next).isEnabled());
        Thread.sleep(600);
        agreement.findViewById(R.id.ura_btn_next).performClick();

        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(UserInformationRegistrationInput.class.getName(), next.getComponent().getClassName());
        Activity input = AppHost.settle(next);
        assertEquals("", ((EditText) input.findViewById(R.id.edit_first_name)).getText().toString());
        assertTrue(AppHost.describe(input), AppHost.describe(input).contains("次へ"));
    }
}
