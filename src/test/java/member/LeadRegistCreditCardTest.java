/*
 * Walks from the credit-card lead screen to the member information screen with a started server
 * and a chip holding one card. The lead is built directly with transition parameters naming the
 * card; its button opens the password step, and the correct password opens the member information
 * screen. Each step builds the next activity from the intent the previous one started, so a wrong
 * target fails at that step's class check.
 */
package member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.ServiceRegistrationPasswordInputFragment;
import jp.belvevio.edyapp.android.model.charge.CreditCardRegistParams;
import jp.belvevio.edyapp.android.view.charge.LeadRegistCreditCardInfo;
import jp.belvevio.edyapp.android.view.servreg.SelectUserInformation;
import jp.belvevio.edyapp.android.view.servreg.UserInformationPasswordInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The lead to a credit card for charging (LeadRegistCreditCardInfo, which no first-commit line opens; started with
 * the parameters its own code reads): its button opens the member-information password step for the card, and the
 * member's password opens the member's information with its credit card (SelectUserInformation).
 */
@RunWith(ManifestProvidersRunner.class)
public class LeadRegistCreditCardTest {

    /**
     * The card number and chip ID shared by the stub card list, the chip and the card record.
     */
    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    @Before
    public void setUp() throws Exception {
        // Lists the card for the stub in number:ID:flag form; tearDown clears the property so
        // later tests do not see it.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        app.database.AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so each test begins with its own.
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
    }

    @Test
    public void theLeadOpensTheMembersInformationAfterThePassword() throws Exception {
        CreditCardRegistParams.RegistTransitionParams params = new CreditCardRegistParams.RegistTransitionParams();
        // userId takes the chip ID and serialNo the card number.
        params.userId = IDM;
        params.serialNo = EDY_NO;
        LeadRegistCreditCardInfo lead = Robolectric.buildActivity(LeadRegistCreditCardInfo.class,
                new Intent(ApplicationProvider.getApplicationContext(), LeadRegistCreditCardInfo.class)
                        .putExtra("TRANSITION_PARAMETER", params)).setup().get();
        // A 600 ms pause comes before each click, as in the other screen tests.
        Thread.sleep(600);
        lead.findViewById(R.id.csrucr_btn_change).performClick();
        // nextStarted gives the intent the lead just started; the class check proves where the
        // button leads.
        Intent intent = AppHost.nextStarted(lead);
        assertEquals(UserInformationPasswordInput.class.getName(), intent.getComponent().getClassName());

        // The password goes straight into the fragment's field before the next button is clicked.
        UserInformationPasswordInput password = Robolectric.buildActivity(UserInformationPasswordInput.class, intent).setup().get();
        ((ServiceRegistrationPasswordInputFragment) password.getSupportFragmentManager()
                .findFragmentById(R.id.service_registration_password_inputfragment)).passwordField.setText("edy1234");
        Thread.sleep(600);
        password.findViewById(R.id.user_information_password_input_next_btn).performClick();
        intent = AppHost.nextStarted(password);
        // The correct password opens the member information screen.
        assertEquals(SelectUserInformation.class.getName(), intent.getComponent().getClassName());
    }
}
